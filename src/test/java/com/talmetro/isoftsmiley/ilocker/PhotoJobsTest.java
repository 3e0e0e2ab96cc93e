/*
 * Walks each photo lock's design screen through picking photos, choosing shapes and tapping Done,
 * then sets the PIN on the screen Done opens and checks what lands in preferences. Photos come
 * through PhotoPicker with generated PNG files, while pickShape, done and enterPinTwice carry the
 * other user steps, and idle runs posted main-looper work between them. setUp makes AsyncTask
 * background work run at once on the calling thread, so re-masking after a shape change has
 * finished by the time its stored value is read. The last two tests cover a pick delivered across
 * recreation and a picture whose reads fail.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.DesignGridPhotoPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.DesignLovePasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.DesignPPasscodePasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.DesignPhotoPatternPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordGridPhotoActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordLoveActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordPPasscodeActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordPhotoPatternActivity;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo set-up jobs, run through their screens as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    @Before
    public void setUp() {
        // The shape change re-masks in an AsyncTask: run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Reads a stored string, null when the key is absent.
     */
    private static String pref(String key) {
        return Utils.getPref(RuntimeEnvironment.getApplication(), key, null);
    }

    private static int prefInt(String key) {
        // Reads a stored int, 0 when absent; the tests compare it with drawable resource ids.
        return Utils.getPref(RuntimeEnvironment.getApplication(), key, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Done and checks the screen says why and goes nowhere. */
    private static void assertDoneRefused(Activity design, int done, String toast) {
        // Clears earlier toasts and started activities first, so only this tap can satisfy the two
        // checks below.
        ShadowToast.reset();
        shadowOf(design).clearNextStartedActivities();
        design.findViewById(done).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(design).getNextStartedActivity());
    }

    /** Opens the shape list with its edit button and taps the shape at that position. */
    private static void pickShape(Activity design, int edit, int list, int position) {
        design.findViewById(edit).performClick();
        // Idling lets the list lay out, so a holder exists at the position; the second idle runs
        // what the shape tap posted.
        idle();
        RecyclerView shapes = design.findViewById(list);
        shapes.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imgViewPatternShape).performClick();
        idle();
    }

    /** Taps Done and starts the screen it opened. */
    private static <T extends Activity> T done(Activity design, int done, Class<T> next) {
        design.findViewById(done).performClick();
        // Done must start the given screen and finish the design screen; the started intent then
        // builds that screen, so it sees the extras Done set.
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(design.isFinishing());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Types the PIN twice on the keypad. */
    private static void enterPinTwice(Activity pin, String digits) {
        // The same digits go in twice, once to enter and once to confirm; the PIN screen must
        // finish once both match.
        for (int round = 0; round < 2; round++) {
            for (char c : digits.toCharArray()) {
                // The digit character indexes the keypad ids, '0' to '9' giving positions 0 to 9.
                pin.findViewById(AppConst.arrKeypadButtons[c - '0']).performClick();
            }
        }
        assertTrue(pin.isFinishing());
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int tileColor(int i) {
        // Gives each tile index its own colour; tile 3 gives rgb(75, 140, 100), and up to index 9
        // every channel stays within 0 to 255 (index 9 gives 225, 20, 220).
        return Color.rgb(25 * i, 200 - 20 * i, 40 + 20 * i);
    }

    /** Gives every tile its own photo, then a new shape that re-masks them all. */
    private static void photoPerTileThenShape(Activity design, int[] tiles, String key,
                                              int edit, int list) throws Exception {
        String[] masked = new String[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            // Each tile's photo must be stored under the key plus its index, such as
            // set_love_code_3.
            PhotoPicker.pick(design, design.findViewById(tiles[i]), PhotoPicker.pngFile("tile" + i + ".png", tileColor(i), 30, 30));
            masked[i] = pref(key + i);
            assertNotNull(masked[i]);
        }
        // Shape position 1 replaces the default, and every tile's stored value must change,
        // because each photo is masked again.
        pickShape(design, edit, list, 1);
        for (int i = 0; i < tiles.length; i++) {
            assertNotEquals(masked[i], pref(key + i));
        }
    }

    /** Every tile of the PIN screen shows its own photo. */
    private static void assertTilesShown(Activity pin, Integer[] images) {
        for (int i = 0; i < images.length; i++) {
            // Each shown image's centre must be its own tile's colour, so photos stayed on their
            // tiles through the shape change and Done.
            assertEquals(tileColor(i), centre(bitmapOf(((ImageView) pin.findViewById(images[i])).getDrawable())));
        }
    }

    @Test
    public void gridPhotoIsSetWithShapeAndPin() throws Exception {
        DesignGridPhotoPasswordActivity design = Robolectric.buildActivity(DesignGridPhotoPasswordActivity.class).setup().get();
        // Done with no photo is refused with a toast.
        assertDoneRefused(design, R.id.imgPinDone, "Need to add image first!");

        PhotoPicker.pick(design, design.findViewById(R.id.linPasscodeView), PhotoPicker.pngFile("grid.png", Color.RED, 40, 40));
        // The value stored before the shape change, kept to show that the shape re-masks it.
        String square = pref("set_code_");
        pickShape(design, R.id.imgPinEdit, R.id.rcyviewPinShape, 1);
        // Shape position 1 on this list is the round grid shape.
        assertEquals(R.drawable.shape_photo_grid_round, prefInt("set_code_shape"));
        assertNotEquals(square, pref("set_code_"));

        PasswordGridPhotoActivity pin = done(design, R.id.imgPinDone, PasswordGridPhotoActivity.class);
        // The PIN screen shows the photo as its background: red at the centre and fully
        // transparent at corner (0, 0), where the round mask cuts it away.
        Bitmap photo = bitmapOf(pin.findViewById(R.id.linPasscodeView).getBackground());
        assertEquals(Color.RED, centre(photo));
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
        enterPinTwice(pin, "1357");
        assertEquals("1357", pref("is_GridPhoto"));
    }

    @Test
    public void heartOfPhotosIsSetWithShapeAndPin() throws Exception {
        DesignLovePasswordActivity design = Robolectric.buildActivity(DesignLovePasswordActivity.class).setup().get();
        // Ten tiles, one for each digit from 0 to 9.
        int[] tiles = {R.id.relLoveCode_0, R.id.relLoveCode_1, R.id.relLoveCode_2, R.id.relLoveCode_3, R.id.relLoveCode_4,
                R.id.relLoveCode_5, R.id.relLoveCode_6, R.id.relLoveCode_7, R.id.relLoveCode_8, R.id.relLoveCode_9};
        photoPerTileThenShape(design, tiles, "set_love_code_", R.id.imgLoveEdit, R.id.rcyviewLoveShape);
        // Position 1 of this list is stored as photo_shape_3.
        assertEquals(R.drawable.photo_shape_3, prefInt("set_love_code_shape"));

        PasswordLoveActivity pin = done(design, R.id.imgLoveDone, PasswordLoveActivity.class);
        assertTilesShown(pin, AppConst.arrImgLoveCode);
        enterPinTwice(pin, "9024");
        assertEquals("9024", pref("is_Love"));
    }

    @Test
    public void photoPasscodeIsSetWithShapeAndPin() throws Exception {
        DesignPPasscodePasswordActivity design = Robolectric.buildActivity(DesignPPasscodePasswordActivity.class).setup().get();
        // Nine tiles, relCode_0 to relCode_8.
        int[] tiles = {R.id.relCode_0, R.id.relCode_1, R.id.relCode_2, R.id.relCode_3, R.id.relCode_4,
                R.id.relCode_5, R.id.relCode_6, R.id.relCode_7, R.id.relCode_8};
        photoPerTileThenShape(design, tiles, "set_ppasscode_", R.id.imgPPasscodeEdit, R.id.rcyviewPPasscodeShape);
        assertEquals(R.drawable.photo_shape_3, prefInt("set_ppasscode_shape"));

        PasswordPPasscodeActivity pin = done(design, R.id.imgPPasscodeDone, PasswordPPasscodeActivity.class);
        assertTilesShown(pin, AppConst.arrImgPPasscode);
        enterPinTwice(pin, "8061");
        assertEquals("8061", pref("is_Photo_Passcode"));
    }

    @Test
    public void photoPatternNeedsBothPhotosAndTakesAShapeEach() throws Exception {
        DesignPhotoPatternPasswordActivity design = Robolectric.buildActivity(DesignPhotoPatternPasswordActivity.class).setup().get();
        // Done is refused while no photo is set, and again while only the normal one is.
        assertDoneRefused(design, R.id.imgPPDone, "Need to add images first!");
        PhotoPicker.pick(design, design.findViewById(R.id.imgPhotoPatternNormal), PhotoPicker.pngFile("normal.png", Color.BLUE, 30, 30));
        assertDoneRefused(design, R.id.imgPPDone, "Need to add images first!");
        PhotoPicker.pick(design, design.findViewById(R.id.imgPhotoPatternLight), PhotoPicker.pngFile("light.png", Color.YELLOW, 30, 30));

        // Values before any shape change, used to see which photo each pick alters.
        String normal = pref("set_pp_normal_shaped");
        String light = pref("set_pp_light_shaped");
        pickShape(design, R.id.imgPPEditNormal, R.id.rcyviewPPShape, 1);
        design.findViewById(R.id.imgPPShapeDone).performClick();
        // A shape picked in the normal photo's editor changes only that photo; the light one
        // changes only when its own editor picks position 2.
        assertNotEquals(normal, pref("set_pp_normal_shaped"));
        assertEquals(light, pref("set_pp_light_shaped"));
        pickShape(design, R.id.imgPPEditLight, R.id.rcyviewPPShape, 2);
        assertNotEquals(light, pref("set_pp_light_shaped"));
        assertEquals(R.drawable.photo_shape_3, prefInt("set_pp_shape_normal"));
        assertEquals(R.drawable.photo_shape_4, prefInt("set_pp_shape_light"));

        // With both photos set, Done opens the photo pattern screen.
        done(design, R.id.imgPPDone, PasswordPhotoPatternActivity.class);
    }

    /** Each photo screen keeps the slot tapped before the gallery opened when it is recreated. */
    @Test
    public void aPhotoPickedWhileTheScreenIsRecreatedIsKept() throws Exception {
        // Each row holds the screen class, the view tapped to open the gallery, and the key the
        // picked photo must be stored under.
        Object[][] screens = {
                {DesignLovePasswordActivity.class, R.id.relLoveCode_4, "set_love_code_4"},
                {DesignPPasscodePasswordActivity.class, R.id.relCode_4, "set_ppasscode_4"},
                {DesignPhotoPatternPasswordActivity.class, R.id.imgPhotoPatternLight, "set_pp_light_shaped"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screen[0]).setup();
            // The gallery opens before recreation, so the rebuilt screen must still know which
            // slot the result is for.
            Intent gallery = PhotoPicker.openGallery(controller.get(), controller.get().findViewById((Integer) screen[1]));
            // Destroys and rebuilds the activity as on a configuration change, passing its saved
            // state along.
            controller.recreate();
            // The result goes to the new instance, which must store it under the slot's key.
            PhotoPicker.deliver(controller.get(), gallery, PhotoPicker.pngFile("kept.png", Color.GREEN, 30, 30));
            assertNotNull((String) screen[2], pref((String) screen[2]));
        }
    }

    /** A picture whose reading fails is dropped by every photo screen, which stops reading it. */
    @Test
    public void anUnreadablePictureIsDroppedWithoutRetrying() {
        Uri broken = Uri.parse("content://media/external/images/media/404");
        // Every read fails until the hundredth, which reports the end of the picture.
        final AtomicInteger reads = new AtomicInteger();
        // The shadow resolver hands this stream to any screen that opens the broken URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                // Counting reads shows how often a screen tried, and ending the stream at the
                // hundredth read stops a reader that keeps retrying.
                if (reads.incrementAndGet() >= 100) {
                    return -1;
                }
                throw new IOException("unreadable");
            }
        });
        // All four photo design screens, each with the view that opens its gallery and the key its
        // photo would be stored under.
        Object[][] screens = {
                {DesignGridPhotoPasswordActivity.class, R.id.linPasscodeView, "set_code_"},
                {DesignLovePasswordActivity.class, R.id.relLoveCode_0, "set_love_code_0"},
                {DesignPPasscodePasswordActivity.class, R.id.relCode_0, "set_ppasscode_0"},
                {DesignPhotoPatternPasswordActivity.class, R.id.imgPhotoPatternNormal, "set_pp_normal_shaped"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity design = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            Intent gallery = PhotoPicker.openGallery(design, design.findViewById((Integer) screen[1]));
            // Reset after the gallery opens, so only reads of the delivered result are counted for
            // this screen.
            reads.set(0);
            // Delivers a successful gallery result whose data is the broken picture.
            shadowOf(design).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(broken));
            // Fewer than 100 reads means the screen gave up before reaching the stream's end, and
            // nothing may be stored for the slot.
            assertTrue(screen[0] + " read " + reads, reads.get() < 100);
            assertNull((String) screen[2], pref((String) screen[2]));
        }
    }
}
