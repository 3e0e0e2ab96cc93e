/*
 * Runs a two-pass PIN setup on a keypad drawn over a saved photo or shape. Digit taps in
 * onClickEnter append to a hidden EditText, and its TextWatcher drives everything else. The
 * watcher fills one dot per digit. At four digits it either records the first entry and asks for
 * it again, or compares the second entry with the first. A match runs AppConst.erasePassword,
 * saves the PIN under the "is_GridPhoto" preference and closes the screen; a mismatch shakes the
 * pad and clears it for another try.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordGridPhotoActivity extends AppCompatActivity {

    /**
     * Digit taps beyond this count are refused in onClickEnter, and reaching it triggers the check
     * in the watcher.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    private static final String TAG = "LockScreenActivity_";
    EditText pinEntry;
    TextView accessCodeLabel;
    LinearLayout passcodeView;
    private ImageView imgRound_1;
    private ImageView imgRound_2;
    private ImageView imgRound_3;
    private ImageView imgRound_4;
    /**
     * Holds the first four-digit entry while chkSetPass is 2. It survives a mismatch, so the user
     * retypes only the confirmation.
     */
    private String def_PIN;
    // 1 while the first entry is awaited, 2 while the confirmation is awaited
    private int chkSetPass = 1;
    private RelativeLayout ll_App_Bg;
    private InterstitialAd mInterstitialAd;

    /**
     * Malformed Base64 throws IllegalArgumentException, and bytes that
     * are not an image give a null Bitmap.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Text changes in the hidden field, not button taps, are the one place the setup stage moves
     * forward.
     */
    private void setEditTextListener() {
        pinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exceptions are only logged, so a failure leaves the field and stage as they were
                // at that moment.
                try {
                    // Only the newest dot is filled, because the field only grows by one appended
                    // digit or drops to empty. For example, the third digit gives length 3 and
                    // fills imgRound_3, while dots 1 and 2 stay filled.
                    changeRoundPinBG(pinEntry.getText().length());
                    if (pinEntry.getText().length() == USER_PIN_MAX_CHAR) {
                        // Any value other than 2 counts as the first pass; chkSetPass starts at 1
                        // and returns to 1 after a successful save.
                        if (chkSetPass != 2) {
                            accessCodeLabel.setText("Re-Enter Passcode");
                            def_PIN = pinEntry.getText().toString();
                            // Clearing the field re-enters this callback with length 0, which
                            // fills no dot and skips the four-digit check.
                            onRefreshDot();
                            // Incremented after the reset, so the nested call made by onRefreshDot
                            // still runs in the first stage and does nothing at length 0.
                            chkSetPass = chkSetPass + 1;
                        } else {
                            if (def_PIN.equals(pinEntry.getText().toString())) {
                                // Runs before the new PIN is stored, so whatever it clears cannot
                                // remove the value written on the next line.
                                AppConst.erasePassword(PasswordGridPhotoActivity.this);
                                Utils.setPref(getApplicationContext(), "is_GridPhoto", pinEntry.getText().toString());
                                Toast.makeText(getApplicationContext(), "Password set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                // Leaves through the overridden onBackPressed, so the slide-out
                                // transition plays.
                                onBackPressed();
                            } else {
                                // def_PIN and stage 2 are kept, so the next four digits are
                                // compared with the same first entry.
                                animWrongPASS();
                                onRefreshDot();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    public void animWrongPASS() {
        Animation am = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);
        passcodeView.startAnimation(am);
    }

    /**
     * Values outside 1 to 4, including 0 after a clear, change nothing.
     */
    public void changeRoundPinBG(int charNum) {
        if (charNum == 1) {
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (charNum == 2) {
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (charNum == 3) {
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (charNum == 4) {
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the transition override that follows replaces the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Each digit button appends its own digit only while fewer than USER_PIN_MAX_CHAR digits are
     * present, so a fifth tap is ignored.
     */
    public void onClickEnter(View view) {
        switch (view.getId()) {
            case R.id.enter_value_0:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("0");
                }
                break;

            case R.id.enter_value_1:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("1");
                }
                break;

            case R.id.enter_value_2:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("2");
                }
                break;

            case R.id.enter_value_3:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("3");
                }
                break;

            case R.id.enter_value_4:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("4");
                }
                break;

            case R.id.enter_value_5:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("5");
                }
                break;

            case R.id.enter_value_6:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("6");
                }
                break;

            case R.id.enter_value_7:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("7");
                }
                break;

            case R.id.enter_value_8:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("8");
                }
                break;

            case R.id.enter_value_9:
                if (pinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    pinEntry.append("9");
                }
                break;

            // Erase clears the whole entry rather than one digit; in the confirmation stage the
            // stored first entry remains.
            case R.id.enter_value_erase:
                onRefreshDot();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gridphoto_lock);
        // Any exception here silently skips the rest of the setup, including attaching the
        // watcher.
        try {
            ll_App_Bg = (RelativeLayout) findViewById(R.id.relPinBg);
            ll_App_Bg.setBackgroundResource(R.drawable.bg_all);

            pinEntry = (EditText) findViewById(R.id.edt_pass_grid);
            // The field stays hidden: it only holds digits for the watcher, while the dots show
            // progress.
            pinEntry.setVisibility(View.GONE);
            accessCodeLabel = (TextView) findViewById(R.id.activity_login_access_code);
            imgRound_1 = (ImageView) findViewById(R.id.pin_code_round1);
            imgRound_2 = (ImageView) findViewById(R.id.pin_code_round2);
            imgRound_3 = (ImageView) findViewById(R.id.pin_code_round3);
            imgRound_4 = (ImageView) findViewById(R.id.pin_code_round4);

            passcodeView = (LinearLayout) findViewById(R.id.linPasscodeView);
            // Sets the pad height to 1.333 times its measured width on each layout pass. For
            // example, a width of 300 px gives (int) 399.9, which is 399 px.
            passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = passcodeView.getLayoutParams();
                    params.height = (int) (passcodeView.getMeasuredWidth() * 1.333);
                }
            });

            setPhotoShape(this, passcodeView);
            // Runs before the watcher is attached, so this first reset does not trigger it.
            onRefreshDot();
            setEditTextListener();
        } catch (Exception e) {
        }
    }

    /**
     * Once the watcher is attached, setText("") fires it with length 0.
     */
    public void onRefreshDot() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinEntry.setText("");
    }

    /**
     * A Base64 image under "set_code_" takes priority. Without one, a drawable id stored under
     * "set_code_shape" is used, with the square grid shape as the default.
     */
    public static void setPhotoShape(Activity a, View passcodeView) {
        String encodedImage = Utils.getPref(a, "set_code_", null);
        if (encodedImage != null) {
            Drawable dr = new BitmapDrawable(a.getResources(), decodeBase64(encodedImage));
            passcodeView.setBackground(dr);
        } else {
            passcodeView.setBackgroundResource(Utils.getPref(a, "set_code_shape", R.drawable.shape_photo_grid_square));
        }
    }
}
