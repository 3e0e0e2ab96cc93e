/*
 * Runs the set-up screens under Robolectric the way a user would, then checks what each one leaves
 * in the prefs that LockScreenActivity later reads. These are the stored password type and code,
 * the emoji chosen for each slot, the keypad shape, the wallpaper, and the lock style photo, blur
 * and position. The helpers keep the tests short: tap clicks views by id, next takes the next
 * started intent, checks its target and builds that screen from it, and resOf tells which drawable
 * resource a view shows. Photos go through PhotoPicker, the same gallery-and-crop chain a user
 * takes.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.DesignEmojiPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.DesignKeypadPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.LockStylePreviewActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordEmojiActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordKeypadActivity;
import com.talmetro.isoftsmiley.ilocker.activity.SelectPasswordStyleActivity;
import com.talmetro.isoftsmiley.ilocker.activity.SelectWallpaperActivity;
import com.talmetro.isoftsmiley.ilocker.adapter.EmojiSelAdapter;
import com.talmetro.isoftsmiley.ilocker.service.LockScreenService;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The set-up jobs run through their screens: password style list, emoji, keypad, wallpaper, lock style. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

    /**
     * Every password type key; after "no password" each must read as the empty string.
     */
    private static final String[] TYPES = {"is_emoji", "is_Keypad", "is_Photo_Pattern", "is_Photo_Passcode",
            "is_Pattern", "is_GridPhoto", "is_Love"};

    private static String pref(String key) {
        // The String cast picks the String overload of getPref, so a missing key reads as null
        // while an erased one reads as the empty string stored for it.
        return Utils.getPref(RuntimeEnvironment.getApplication(), key, (String) null);
    }

    private static int resOf(Drawable drawable) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, which
        // lets a test tell which shape or emoji a view shows.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tap(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent carries its extras into the new screen, and setup takes
        // it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean visible(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void storedTypeIsMarkedLocksAndNoPasswordErasesAll() {
        // Two types are stored at once; the test expects the list to mark only the keypad.
        Utils.setPref(RuntimeEnvironment.getApplication(), "is_Keypad", "1234");
        Utils.setPref(RuntimeEnvironment.getApplication(), "is_Love", "9");
        SelectPasswordStyleActivity list = Robolectric.buildActivity(SelectPasswordStyleActivity.class).setup().get();
        assertTrue(visible(list, R.id.imgViewSelectKeypad));
        assertFalse(visible(list, R.id.imgViewSelectLove));
        assertFalse(visible(list, R.id.imgViewSelectNoPassword));
        // Opening the list with a type stored starts LockScreenService and sets lock_status to
        // "ONN".
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        assertEquals("ONN", pref("lock_status"));

        tap(list, R.id.relSelectNoPassword);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button sends its click through a handler, so the main looper must run
        // before the erase shows in the prefs and the marks.
        shadowOf(Looper.getMainLooper()).idle();
        for (String type : TYPES) {
            // The key is the failure message, so a type left stored names itself. Erasing stores
            // the empty string rather than removing the key.
            assertEquals(type, "", pref(type));
        }
        assertTrue(visible(list, R.id.imgViewSelectNoPassword));
        assertFalse(visible(list, R.id.imgViewSelectKeypad));
    }

    @Test
    public void noPasswordWithNoneStoredDoesNothing() {
        SelectPasswordStyleActivity list = Robolectric.buildActivity(SelectPasswordStyleActivity.class).setup().get();
        // With no type stored, opening the list starts no service, and "no password" shows no
        // dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        tap(list, R.id.relSelectNoPassword);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emojiPickedAndPinSetTwice() {
        DesignEmojiPasswordActivity design = Robolectric.buildActivity(DesignEmojiPasswordActivity.class).setup().get();
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            // On opening, each slot i is mapped to emoji i.
            assertEquals(i, Utils.getPref(design, "set_emoji_code_" + i, -1));
        }
        ImageView slot3 = (ImageView) design.findViewById(R.id.img_code_em_3);
        slot3.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(R.id.gv_emoji);
        assertTrue(grid.getAdapter() instanceof EmojiSelAdapter);
        assertEquals(AppConst.arrEmoji.length, grid.getAdapter().getCount());
        // Picks emoji 15 for slot 3. Only that slot's mapping changes, so slot 4 keeps 4.
        grid.performItemClick(grid.getAdapter().getView(15, null, grid), 15, 15);
        assertFalse(picker.isShowing());
        assertEquals(R.drawable.btn_emo_15, resOf(slot3.getDrawable()));
        assertEquals(15, Utils.getPref(design, "set_emoji_code_3", -1));
        assertEquals(4, Utils.getPref(design, "set_emoji_code_4", -1));

        // A keypad code stored beforehand shows that saving the emoji code clears the other type.
        Utils.setPref(design, "is_Keypad", "1111");
        tap(design, R.id.imgEmojiDone);
        assertTrue(design.isFinishing());
        PasswordEmojiActivity pin = next(design, PasswordEmojiActivity.class);
        // The PIN screen shows the emoji chosen on the design screen, read through the slot
        // mapping.
        assertEquals(R.drawable.btn_emo_15, resOf(pin.findViewById(R.id.img_code_em_3).getBackground()));
        // Digits are slot indices, not emoji numbers: slots 3, 1, 4, 1 store "3141", even though
        // slot 3 now shows emoji 15.
        int[] code = {R.id.img_code_em_3, R.id.img_code_em_1, R.id.img_code_em_4, R.id.img_code_em_1};
        tap(pin, code);
        assertEquals("Re-Enter Passcode", ((TextView) pin.findViewById(R.id.activity_emoji_login_access_code)).getText().toString());
        // A second entry that differs shakes the key table, stores nothing and keeps the screen
        // open. The later matching entry still sets the code, so the first entry is kept.
        tap(pin, R.id.img_code_em_3, R.id.img_code_em_1, R.id.img_code_em_4, R.id.img_code_em_2);
        assertNotNull(pin.findViewById(R.id.activity_emoji_login_pad_table_layout).getAnimation());
        assertNull(pref("is_emoji"));
        assertFalse(pin.isFinishing());
        tap(pin, code);
        assertEquals("3141", pref("is_emoji"));
        assertEquals("", pref("is_Keypad"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void keypadShapeKeptAndPinSetTwice() {
        DesignKeypadPasswordActivity design = Robolectric.buildActivity(DesignKeypadPasswordActivity.class).setup().get();
        // The third shape, at position 2 in the shape list below.
        int shape = AppConst.arrPatternShapeOri[2];
        tap(design, R.id.imgKeypadEdit);
        // Running the main looper lets the shape list lay out; without that,
        // findViewHolderForAdapterPosition would have no holder to return.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shapes = (RecyclerView) design.findViewById(R.id.rcyviewKeypadShape);
        shapes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgViewPatternShape).performClick();
        // The chosen shape goes on the keys at once and into set_keypad_shape, which the PIN
        // screen and the lock screen read.
        assertEquals(shape, resOf(design.findViewById(R.id.keypad_seven_button).getBackground()));
        assertEquals(shape, Utils.getPref(design, "set_keypad_shape", 0));

        tap(design, R.id.imgKeypadDone);
        PasswordKeypadActivity pin = next(design, PasswordKeypadActivity.class);
        assertEquals(shape, resOf(pin.findViewById(R.id.enter_value_5).getBackground()));
        // Two digits then erase: the first dot must be empty again, so erase clears the whole
        // entry, not just the last digit.
        tap(pin, R.id.enter_value_9, R.id.enter_value_9, R.id.enter_value_erase);
        assertEquals(R.drawable.pin_code_round_empty, resOf(pin.findViewById(R.id.pin_code_round1).getBackground()));
        int[] code = {R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4};
        // The first entry, then the same again to confirm; only after both is the code stored and
        // the screen finished.
        tap(pin, code);
        tap(pin, code);
        assertEquals("1234", pref("is_Keypad"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void galleryWallpaperStoredAndStylePreviewOpened() throws Exception {
        // The stored style position must be passed on to the preview that opens after the pick.
        Utils.setPref(RuntimeEnvironment.getApplication(), Utils.PRF_Set_Style_Position, 4);
        SelectWallpaperActivity wallpaper = Robolectric.buildActivity(SelectWallpaperActivity.class).setup().get();
        PhotoPicker.pick(wallpaper, wallpaper.findViewById(R.id.relSelectGallery),
                PhotoPicker.pngFile("wall.png", Color.BLUE, 40, 20));

        String stored = pref("set_bit_wallpaper_gallery");
        // The gallery wallpaper is stored twice: under its own key, and under
        // set_bit_wallpaper_all, which the lock screen draws.
        assertEquals(stored, pref("set_bit_wallpaper_all"));
        Bitmap wall = SelectWallpaperActivity.decodeBase64(stored);
        // Width 20 from a 40x20 file: the test expects the square of side min(40, 20) = 20.
        assertEquals(20, wall.getWidth());
        assertEquals(Color.BLUE, wall.getPixel(10, 10));
        Bitmap thumbnail = bitmapOf((ImageView) wallpaper.findViewById(R.id.imgViewSelectGallery));
        // The gallery tile shows the same cropped wallpaper.
        assertEquals(20, thumbnail.getWidth());
        assertEquals(Color.BLUE, thumbnail.getPixel(10, 10));
        Intent preview = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(LockStylePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(4, preview.getIntExtra("position", -1));
    }

    /** Masking needs real drawing (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockStylePhotoMaskedBlurSetAndConfirmed() throws Exception {
        // Position 3 is a style with a photo slot.
        LockStylePreviewActivity preview = Robolectric.buildActivity(LockStylePreviewActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        ImageView slot = (ImageView) preview.findViewById(R.id.imgSlideStyle);
        assertTrue(slot.getVisibility() == View.VISIBLE);
        PhotoPicker.pick(preview, slot, PhotoPicker.pngFile("style.png", Color.RED, 30, 30));

        // The masked photo is stored under a key ending in the style position.
        Bitmap masked = LockStylePreviewActivity.decodeBase64(pref("lock_style_photo_with_masking3"));
        // style_mask_3 is opaque at its centre (the overlay is clear there) and clear at the corner.
        assertEquals(Color.RED, masked.getPixel(120, 80));
        assertEquals(Color.TRANSPARENT, masked.getPixel(0, 0));
        // The slot shows the same bitmap that was stored.
        assertTrue(masked.sameAs(bitmapOf(slot)));

        ((SeekBar) preview.findViewById(R.id.seekBarStyleBlur)).setProgress(7);
        // Confirming stores blur progress 7 as the float lock_wallpaper_blur_radious, which the
        // lock screen reads.
        tap(preview, R.id.imgLockStyleYes);
        // lock_style_photo holds the key of the photo, not the photo itself; the lock screen reads
        // the key, then the photo stored under it.
        assertEquals("lock_style_photo_with_masking3", pref("lock_style_photo"));
        assertEquals(7f, Utils.getPref(preview, "lock_wallpaper_blur_radious", 0f), 0f);
        assertEquals(3, Utils.getPref(preview, Utils.PRF_Set_Style_Position, -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void styleZeroHasNoPhotoSlot() {
        // A photo key left by an earlier style must be dropped when style 0 is confirmed.
        Utils.setPref(RuntimeEnvironment.getApplication(), "lock_style_photo", "lock_style_photo_with_masking5");
        LockStylePreviewActivity preview = Robolectric.buildActivity(LockStylePreviewActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.imgSlideStyle).getVisibility());
        tap(preview, R.id.imgLockStyleYes);
        // With the key gone, the lock screen shows no style photo.
        assertNull(pref("lock_style_photo"));
        assertEquals(0, Utils.getPref(preview, Utils.PRF_Set_Style_Position, -1));
    }

    @Test
    public void stylePreviewClockStopsWhenTheScreenCloses() throws Exception {
        ActivityController<LockStylePreviewActivity> controller = Robolectric.buildActivity(LockStylePreviewActivity.class,
                new Intent().putExtra("position", 0)).setup();
        // The clock thread is private, so reflection reads it.
        Field field = LockStylePreviewActivity.class.getDeclaredField("myThread");
        field.setAccessible(true);
        Thread clock = (Thread) field.get(controller.get());
        assertTrue(clock.isAlive());
        controller.pause().stop().destroy();
        // The join times out after 5 seconds, so a thread that never stops fails the test instead
        // of hanging it.
        clock.join(5000);
        assertFalse(clock.isAlive());
    }

    /** Every opaque pixel of the drawn box gets rgb(x, y, 0), so a trimmed pixel tells where it came from. */
    private static Bitmap box(int left, int top, int right, int bottom) {
        // A new ARGB_8888 bitmap is fully transparent, so only the box is opaque. Coordinates stay
        // below 256, so each fits a colour channel.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                bitmap.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        return bitmap;
    }

    @Test
    public void trimBitmapKeepsExactlyTheOpaqueBox() {
        LockStylePreviewActivity preview = Robolectric.buildActivity(LockStylePreviewActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        // Columns 10 to 89 and rows 20 to 79, inclusive, give 80 x 60; the corners must map back
        // to source (10, 20) and (89, 79).
        Bitmap inner = preview.TrimBitmap(box(10, 20, 89, 79));
        assertEquals(80, inner.getWidth());
        assertEquals(60, inner.getHeight());
        assertEquals(Color.rgb(10, 20, 0), inner.getPixel(0, 0));
        assertEquals(Color.rgb(89, 79, 0), inner.getPixel(79, 59));

        // A box touching the left and top edges checks that column 0 and row 0 are kept.
        Bitmap edge = preview.TrimBitmap(box(0, 0, 29, 9));
        assertEquals(30, edge.getWidth());
        assertEquals(10, edge.getHeight());
        assertEquals(Color.rgb(0, 0, 0), edge.getPixel(0, 0));

        // A single opaque pixel trims to 1 x 1.
        Bitmap dot = preview.TrimBitmap(box(50, 50, 50, 50));
        assertEquals(1, dot.getWidth());
        assertEquals(1, dot.getHeight());
        assertEquals(Color.rgb(50, 50, 0), dot.getPixel(0, 0));
    }
}
