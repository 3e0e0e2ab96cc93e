/*
 * Drives the pattern-setting screens and their pattern views with synthetic touches on real
 * activities, using native graphics so that drawn pixels can be read. Dots 1 to 9 sit at the cell
 * centres of a 3x3 grid laid over the view; x, y, touch and draw turn dot numbers into motion
 * events, and shownAt renders the view and samples a dot's colour. Before each test a keypad code
 * of 1234 is stored, so the tests can see whether saving a pattern clears the other type or leaves
 * it alone. A pattern is stored only when drawn twice the same way with at least four dots.
 */
package com.talmetro.isoftsmiley.ilocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.DesignPatternPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.DesignPhotoPatternPasswordActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordPatternActivity;
import com.talmetro.isoftsmiley.ilocker.activity.PasswordPhotoPatternActivity;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The pattern views, driven by touches on the real pattern screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with a keypad code, so a saved pattern shows as that code turned empty
        // and a refused one leaves it at 1234.
        Utils.setPref(context, "is_Keypad", "1234");
    }

    /** Gives the view a size if the layout left it without one. */
    private static void sized(View view) {
        // Only a view without a size gets 300x300 at the top-left; one the layout has already
        // placed is left as it is.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
    }

    private static float x(View view, int dot) {
        // The column is (dot - 1) mod 3; dot 6 in a 300-wide view gives (2 + 0.5) * 100 = 250.
        return ((dot - 1) % 3 + 0.5f) * view.getWidth() / 3f;
    }

    private static float y(View view, int dot) {
        // The row is (dot - 1) div 3; dot 6 in a 300-high view gives (1 + 0.5) * 100 = 150.
        return ((dot - 1) / 3 + 0.5f) * view.getHeight() / 3f;
    }

    private static void touch(View view, int action, int dot) {
        // Down time and event time share the current uptime, as for a fresh gesture.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x(view, dot), y(view, dot), 0);
        view.dispatchTouchEvent(event);
        // Once dispatched, the event goes back to the pool.
        event.recycle();
    }

    /** Presses the first dot, drags through the others in order and lifts on the last. */
    private static void draw(View view, int... dots) {
        sized(view);
        // After the press, a move is sent for every dot including the first, and the lift lands on
        // the last dot.
        touch(view, MotionEvent.ACTION_DOWN, dots[0]);
        for (int dot : dots) {
            touch(view, MotionEvent.ACTION_MOVE, dot);
        }
        touch(view, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    /** The colour the view shows at the centre of a dot. */
    private static int shownAt(View view, int dot) {
        // Renders the view into a bitmap of its own size and reads the pixel at the dot's centre,
        // truncated to whole pixels.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel((int) x(view, dot), (int) y(view, dot));
    }

    private int centreOf(int drawable) {
        // Decodes the resource and samples its middle pixel, for comparison with what the view
        // draws on a pressed dot.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private String pref(String key) {
        // Null is the default, so an absent key reads null while an erased one can read empty.
        return Utils.getPref(context, key, null);
    }

    @Test
    public void patternDrawnTwiceIsStoredAndOtherTypesErased() {
        PasswordPatternActivity activity = Robolectric.buildActivity(PasswordPatternActivity.class).setup().get();
        View view = activity.findViewById(R.id.lock_9_view);
        // The first drawing is only held for confirmation; nothing is stored until a second
        // drawing matches it.
        draw(view, 1, 2, 3, 6, 9);
        assertNull(pref("is_Pattern"));
        draw(view, 1, 2, 3, 6, 9);
        assertEquals("12369", pref("is_Pattern"));
        // Saving the pattern empties the keypad code, and the screen then finishes.
        assertEquals("", pref("is_Keypad"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeDotPatternIsRefused() {
        PasswordPatternActivity activity = Robolectric.buildActivity(PasswordPatternActivity.class).setup().get();
        View view = activity.findViewById(R.id.lock_9_view);
        // Three dots are one short of the four required; drawing them again also stores nothing
        // and keeps the keypad code.
        draw(view, 1, 5, 9);
        assertEquals("Connect at least 4 dots. Try again.", ShadowToast.getTextOfLatestToast());
        draw(view, 1, 5, 9);
        assertNull(pref("is_Pattern"));
        assertEquals("1234", pref("is_Keypad"));
    }

    @Test
    public void differentConfirmationStoresNothing() {
        PasswordPatternActivity activity = Robolectric.buildActivity(PasswordPatternActivity.class).setup().get();
        View view = activity.findViewById(R.id.lock_9_view);
        draw(view, 1, 2, 3, 6, 9);
        // A different second pattern is refused with a toast and changes no stored value.
        draw(view, 7, 8, 9, 6, 3);
        assertEquals("Pattern not matched. Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(pref("is_Pattern"));
        assertEquals("1234", pref("is_Keypad"));
    }

    @Test
    public void photoPatternDrawnTwiceIsStored() {
        // Two solid 20x20 bitmaps, red for the normal picture and blue for the pressed one, are
        // stored as base64 for the photo pattern view to load.
        Bitmap normal = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        normal.eraseColor(Color.RED);
        Bitmap light = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.BLUE);
        Utils.setPref(context, "set_pp_normal_shaped", DesignPhotoPatternPasswordActivity.encodeTobase64(normal));
        Utils.setPref(context, "set_pp_light_shaped", DesignPhotoPatternPasswordActivity.encodeTobase64(light));

        PasswordPhotoPatternActivity activity = Robolectric.buildActivity(PasswordPhotoPatternActivity.class).setup().get();
        View view = activity.findViewById(R.id.lock_9_view_pp);
        sized(view);
        // Dot 5 shows the normal picture at rest and the light one while pressed; the cancel ends
        // that press so the drawings that follow start afresh.
        assertEquals(Color.RED, shownAt(view, 5));
        touch(view, MotionEvent.ACTION_DOWN, 5);
        assertEquals(Color.BLUE, shownAt(view, 5));
        touch(view, MotionEvent.ACTION_CANCEL, 5);

        // 2589 has four dots, the fewest accepted.
        draw(view, 2, 5, 8, 9);
        draw(view, 2, 5, 8, 9);
        assertEquals("2589", pref("is_Photo_Pattern"));
        assertEquals("", pref("is_Keypad"));
    }

    @Test
    public void pickedShapeChangesTheDots() {
        DesignPatternPasswordActivity activity = Robolectric.buildActivity(DesignPatternPasswordActivity.class).setup().get();
        View view = activity.findViewById(R.id.lock_9_view);
        sized(view);
        // Dot 1 is held down while sampling, so the colour must be the hover image's centre.
        touch(view, MotionEvent.ACTION_DOWN, 1);
        int before = shownAt(view, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        assertEquals(centreOf(R.drawable.shape_pattern_1_hover), before);

        // Opening the shape list and tapping position 1 must store the second shape's normal and
        // hover images.
        activity.findViewById(R.id.imgPatternEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shapes = activity.findViewById(R.id.rcyviewPatternShape);
        shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgViewPatternShape).performClick();
        assertEquals(R.drawable.shape_pattern_2_ori, Utils.getPref(context, "set_shape_ori", 0));
        assertEquals(R.drawable.shape_pattern_2_hover, Utils.getPref(context, "set_shape_hover", 0));

        // sized is called again so the view has a size before the next touch; the pressed dot must
        // then show the new hover image, which differs from the first.
        sized(view);
        touch(view, MotionEvent.ACTION_DOWN, 1);
        int after = shownAt(view, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        assertEquals(centreOf(R.drawable.shape_pattern_2_hover), after);
        assertNotEquals(before, after);
    }
}
