package com.talmetro.isoftsmiley.ilocker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.adapter.CustomViewPager;
import com.talmetro.isoftsmiley.ilocker.service.LockScreenService;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Lock9View;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The lock screen LockScreenReceiver starts. Page one shows the wallpaper, the clock, the style
 * photo and the display name. Page two shows the stored lock type in its set-up screen's layout,
 * with the pictures chosen for it; the stored code entered there unlocks (finishes), any other
 * code shakes the page. With no type stored, reaching page two unlocks.
 */
public class LockScreenActivity extends AppCompatActivity {

    /**
     * The lock type keys in SelectPasswordStyleActivity's order, and at the same index the layout
     * of the type's set-up screen.
     */
    private static final String[] TYPES = {"is_GridPhoto", "is_Pattern", "is_Keypad", "is_Love",
            "is_Photo_Pattern", "is_Photo_Passcode", "is_emoji"};
    private static final int[] LAYOUTS = {R.layout.fragment_gridphoto_lock, R.layout.activity_password_pattern,
            R.layout.fragment_keypad_lock, R.layout.fragment_love_password, R.layout.activity_password_photo_pattern,
            R.layout.fragment_ppasscode, R.layout.fragment_emoji_lock};
    private static final int[] DOTS = {R.id.pin_code_round1, R.id.pin_code_round2, R.id.pin_code_round3,
            R.id.pin_code_round4};

    /**
     * Index in TYPES of the stored type, -1 when none is stored.
     */
    private int type = -1;
    private String code;
    private String entered = "";
    private CustomViewPager pager;
    private View[] pages;
    private TextView timeText, dateText;

    /**
     * LockScreenReceiver's broadcast for a ringing call finishes the lock so the call can be
     * answered (the receiver starts it again once the phone is idle). ACTION_TIME_TICK shows the
     * time.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("call_state", -1) == TelephonyManager.CALL_STATE_RINGING) {
                finish();
            } else {
                showTime();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        Utils.setPref(this, "is_lockactivity", true);
        IntentFilter filter = new IntentFilter("broadCastName");
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        // After a boot only this screen comes up; the service brings it up again at screen-off.
        if (Utils.getPref(this, "lock_status", "OFF").equals("ONN")) {
            startService(new Intent(this, LockScreenService.class));
        }

        for (int i = 0; i < TYPES.length && type < 0; i++) {
            code = Utils.getPref(this, TYPES[i], "");
            if (code.length() != 0) {
                type = i;
            }
        }

        String image = Utils.getPref(this, "set_bit_wallpaper_all", null);
        Bitmap wallpaper = image != null ? LockStylePreviewActivity.decodeBase64(image)
                : BitmapFactory.decodeResource(getResources(), R.drawable.bg_all);
        LockStylePreviewActivity.BLUR_RADIUS = Utils.getPref(this, "lock_wallpaper_blur_radious", 0f);
        // Where the blur fails (null), the wallpaper shows unblurred.
        Bitmap blurred = LockStylePreviewActivity.BLUR_RADIUS > 0
                ? LockStylePreviewActivity.blurConvert(this, wallpaper) : null;
        pager = (CustomViewPager) findViewById(R.id.pagerLock);
        pager.setBackground(new BitmapDrawable(getResources(), blurred != null ? blurred : wallpaper));

        pages = new View[]{getLayoutInflater().inflate(R.layout.lock_face, pager, false),
                type < 0 ? new View(this) : getLayoutInflater().inflate(LAYOUTS[type], pager, false)};
        timeText = (TextView) pages[0].findViewById(R.id.tv_Time);
        dateText = (TextView) pages[0].findViewById(R.id.tv_date);
        timeText.setTextColor(Utils.getPref(this, "set_color", Color.WHITE));
        dateText.setTextColor(Utils.getPref(this, "set_color", Color.WHITE));
        showTime();
        ((TextView) pages[0].findViewById(R.id.txt_LockName))
                .setText(Utils.getPref(this, "display_name", "Slide to unlock"));
        // The key of the pref holding the chosen style's masked photo; null for the style without one.
        String photoKey = Utils.getPref(this, "lock_style_photo", null);
        if (photoKey != null) {
            ((ImageView) pages[0].findViewById(R.id.imgSlideStyle))
                    .setImageBitmap(LockStylePreviewActivity.decodeBase64(Utils.getPref(this, photoKey, null)));
        }

        // The flag is static, so a previous lock screen may have left it off.
        pager.setEnabledSwipe(true);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                // The set-up screens' helpers find the views through the activity, so only now.
                if (position == 1) {
                    setUpUnlockPage();
                }
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && type < 0) {
                    finish();
                } else if (position == 1 && (type == 1 || type == 4)) {
                    // No swiping while a pattern shows, so drawing it is not taken for a swipe.
                    pager.setEnabledSwipe(false);
                }
            }
        });
    }

    /**
     * Loads the pictures chosen for the type, as its set-up screen does, or sets the pattern
     * callback.
     */
    private void setUpUnlockPage() {
        switch (type) {
            case 0:
                PasswordGridPhotoActivity.setPhotoShape(this, pages[1].findViewById(R.id.linPasscodeView));
                break;
            case 1:
            case 4:
                // Lock9ViewPhotoPattern is a Lock9View.
                ((Lock9View) pages[1].findViewById(type == 1 ? R.id.lock_9_view : R.id.lock_9_view_pp))
                        .setCallBack(new Lock9View.CallBack() {
                            @Override
                            public void onFinish(String password) {
                                check(password);
                            }
                        });
                break;
            case 2:
                PasswordKeypadActivity.set_Txt_Bg(this,
                        Utils.getPref(this, "set_keypad_shape", R.drawable.shape_pattern_1_ori));
                break;
            case 3:
                PasswordLoveActivity.setLovePhotoShape(this);
                PasswordLoveActivity.setLoveKeys(this);
                break;
            case 5:
                PasswordPPasscodeActivity.setPhotoShape(this);
                break;
            case 6:
                PasswordEmojiActivity.set_Emojis(this);
                // As on the set-up screen, the emoji erase key has no onClick in its layout.
                pages[1].findViewById(R.id.enter_value_erase_emoji).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear();
                    }
                });
                break;
        }
    }

    /**
     * The keys' onClick: the digit is the key's index in AppConst.arrKeypadButtons; erase clears.
     */
    public void onClickEnter(View view) {
        int digit = Arrays.asList(AppConst.arrKeypadButtons).indexOf(view.getId());
        if (digit < 0) {
            clear();
        } else {
            enter(digit, R.drawable.pin_code_round_full);
        }
    }

    /**
     * The emoji keys' onClick: the digit is the key's index in AppConst.arrImgEmoji, and its dot
     * shows the slot's emoji.
     */
    public void onEmojiClick(View view) {
        int digit = Arrays.asList(AppConst.arrImgEmoji).indexOf(view.getId());
        enter(digit, AppConst.arrEmoji[Utils.getPref(this, "set_emoji_code_" + digit, digit)]);
    }

    private void enter(int digit, int dot) {
        entered += digit;
        pages[1].findViewById(DOTS[entered.length() - 1]).setBackgroundResource(dot);
        if (entered.length() == DOTS.length) {
            check(entered);
            clear();
        }
    }

    private void clear() {
        entered = "";
        for (int dot : DOTS) {
            pages[1].findViewById(dot).setBackgroundResource(R.drawable.pin_code_round_empty);
        }
    }

    /**
     * The stored code unlocks; any other shakes the page and it stays locked.
     */
    private void check(String input) {
        if (input.equals(code)) {
            finish();
        } else {
            pages[1].startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    private void showTime() {
        Date now = new Date();
        timeText.setText(new SimpleDateFormat("hh:mm").format(now));
        dateText.setText(new SimpleDateFormat("EEEE, MMMM d").format(now));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        Utils.setPref(this, "is_lockactivity", false);
        super.onDestroy();
    }

    /**
     * Back does not unlock.
     */
    @Override
    public void onBackPressed() {
    }
}
