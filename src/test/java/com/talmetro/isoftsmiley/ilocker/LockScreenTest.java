/*
 * Drives the lock screen under Robolectric as a user would: each test stores a lock type and its
 * code in preferences, builds LockScreenActivity, moves its pager to the second page, then taps
 * keys or drags a pattern and judges an unlock by whether the activity is finishing. The helpers
 * lockOnPageTwo, press and draw carry the set-up and the input. Input and broadcast steps idle the
 * main looper so that posted work has run before each assertion. Preferences live in the shared
 * application, so each lockOnPageTwo call clears the stored password before storing the next type.
 * The last test follows boot, screen-off and phone-state broadcasts through the activities and the
 * service they start.
 */
package com.talmetro.isoftsmiley.ilocker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.activity.LockScreenActivity;
import com.talmetro.isoftsmiley.ilocker.activity.LockStylePreviewActivity;
import com.talmetro.isoftsmiley.ilocker.adapter.CustomViewPager;
import com.talmetro.isoftsmiley.ilocker.service.LockScreenService;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The one Robolectric application for the test; its preferences carry the stored lock type and
     * code between the helpers and the activities they build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores only the given type (if any), starts the lock screen and goes to page two.
     */
    private LockScreenActivity lockOnPageTwo(String type, String code) {
        // Called first so that the type stored by an earlier loop pass is cleared before this one
        // is set; with type null nothing is stored after it.
        AppConst.erasePassword(app);
        if (type != null) {
            Utils.setPref(app, type, code);
        }
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // for findViewById.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pagerLock)).setCurrentItem(1, false);
        return activity;
    }

    /**
     * Touches the screen at each key's centre, so keys laid over each other take the wrong digits.
     */
    private static void press(LockScreenActivity activity, Integer[] keys, String code) {
        // Lets layout and posted work finish first, so getLocationInWindow below reports placed
        // coordinates instead of zeros.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        for (char c : code.toCharArray()) {
            // Subtracting '0' turns the digit character into an index, so '5' selects keys[5].
            View key = activity.findViewById(keys[c - '0']);
            key.getLocationInWindow(at);
            // Each key gets a full tap, a down then an up at the same point, sent to the decor
            // view so the touch is routed by hit-testing as a real finger would be.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // The point is the key's window position plus half its size; a key at (40, 600)
                // sized 100x80 is tapped at (90, 640).
                screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                        at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f, 0));
            }
            // Runs posted work after each digit so the activity has handled it before the next
            // tap.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Drags over the dots ('1' to '9', row by row, in a 3x3 grid filling the view) and lifts.
     */
    private static void draw(View view, String pattern) {
        // Only the first dot is sent as a press and every later dot as a move, so the whole string
        // forms one stroke.
        int action = MotionEvent.ACTION_DOWN;
        for (char c : pattern.toCharArray()) {
            // Dots count from 0 here: '1' gives 0 and '9' gives 8; the column is index mod 3 and
            // the row index div 3.
            int dot = c - '1';
            // Each coordinate is the centre of its third of the view; for '6' (index 5) in a
            // 300x300 view, x = (2 + 0.5) * 100 = 250 and y = (1 + 0.5) * 100 = 150.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (dot % 3 + 0.5f) * view.getWidth() / 3, (dot / 3 + 0.5f) * view.getHeight() / 3, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // The lift carries no dot position; only the earlier press and moves place the dots.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Intent phoneState(String state) {
        // The same broadcast the platform sends on a call state change, with the new state under
        // EXTRA_STATE.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void keyTypesUnlockWithTheStoredCodeOnly() {
        // The two arrays line up by index: the first four types are typed on the numeric keypad
        // and is_emoji on the emoji buttons.
        String[] types = {"is_GridPhoto", "is_Keypad", "is_Love", "is_Photo_Passcode", "is_emoji"};
        Integer[][] keys = {AppConst.arrKeypadButtons, AppConst.arrKeypadButtons, AppConst.arrKeypadButtons,
                AppConst.arrKeypadButtons, AppConst.arrImgEmoji};
        for (int i = 0; i < types.length; i++) {
            // Stores 3580, then tries 3508 first, the same digits in another order, so only digit
            // order tells the two codes apart.
            LockScreenActivity activity = lockOnPageTwo(types[i], "3580");
            press(activity, keys[i], "3508");
            // A wrong code must leave the activity running; the right code typed next must finish
            // it.
            assertFalse(types[i], activity.isFinishing());
            press(activity, keys[i], "3580");
            assertTrue(types[i], activity.isFinishing());
        }
    }

    @Test
    public void patternTypesUnlockWithTheStoredPatternOnly() {
        // One 8x8 bitmap serves as both stored pictures of the photo pattern; they are set once,
        // before the loop.
        Bitmap dot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Utils.setPref(app, "set_pp_normal_shaped", LockStylePreviewActivity.encodeTobase64(dot));
        Utils.setPref(app, "set_pp_light_shaped", LockStylePreviewActivity.encodeTobase64(dot));
        String[] types = {"is_Pattern", "is_Photo_Pattern"};
        // Each type draws on its own view, matched to types by index.
        int[] views = {R.id.lock_9_view, R.id.lock_9_view_pp};
        for (int i = 0; i < types.length; i++) {
            // Stores 14789: down the left column 1, 4, 7, then across to 8 and 9.
            LockScreenActivity activity = lockOnPageTwo(types[i], "14789");
            // Swiping must be off while a pattern lock is showing, read from the pager's static
            // flag.
            assertFalse(types[i], CustomViewPager.mIsEnabledSwipe);
            View lock = activity.findViewById(views[i]);
            // 1478 is the stored pattern short of its last dot, so a prefix must not unlock.
            draw(lock, "1478");
            assertFalse(types[i], activity.isFinishing());
            draw(lock, "14789");
            assertTrue(types[i], activity.isFinishing());
        }
    }

    @Test
    public void withNoTypeStoredPageTwoUnlocks() {
        // With nothing stored, reaching the second page alone finishes the activity.
        assertTrue(lockOnPageTwo(null, null).isFinishing());
    }

    @Test
    public void bootAndScreenOffLockAndARingingCallUnlocksUntilIdle() {
        // Stores the lock as switched on with a keypad code of 1234 before any broadcast is sent.
        Utils.setPref(app, "lock_status", "ONN");
        Utils.setPref(app, "is_Keypad", "1234");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receivers for the boot broadcast; they must start LockScreenActivity.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent that was actually started, so the activity sees the extras and
        // flags it was sent with.
        ActivityController<LockScreenActivity> boot = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        // The boot lock starts the service, which brings the lock up at the next screen-off.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        // Runs only the service's onCreate, with the intent the boot lock started it with; the
        // screen-off step below depends on the service being up.
        Robolectric.buildService(LockScreenService.class, service).create();
        ((ViewPager) boot.get().findViewById(R.id.pagerLock)).setCurrentItem(1, false);
        // Unlocks the boot lock with the stored 1234, then tears it down fully before the next
        // lock is started.
        press(boot.get(), AppConst.arrKeypadButtons, "1234");
        assertTrue(boot.get().isFinishing());
        boot.pause().stop().destroy();

        // Screen-off must start a fresh lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        // The flag is true while a lock screen is up and false once the ringing call has closed it
        // and it is destroyed.
        assertTrue(Utils.getPref(app, "is_lockactivity", false));
        // A ringing call must close the lock screen.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(getMainLooper()).idle();
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        assertFalse(Utils.getPref(app, "is_lockactivity", false));

        // When the call ends (idle), the lock screen is started again.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // During an answered (off-hook) call, screen-off must not start the lock screen, so no
        // activity is queued.
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
