/*
 * Runs the same two-pass PIN setup for the keypad style. Digit taps in onClickEnter append to a
 * hidden EditText, and its TextWatcher fills one dot per digit. At four digits the watcher either
 * records the first entry or compares the confirmation with it. A match runs
 * AppConst.erasePassword, saves under "is_Keypad" and closes the screen; a mismatch shakes the
 * button table and clears the entry. onCreate also paints every keypad button with the saved
 * shape, and each tap dims the button for a moment.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordKeypadActivity extends AppCompatActivity {

    public static final int USER_PIN_MAX_CHAR = 4;
    EditText keypadPinEntry;
    TextView keypadAccessCodeLabel;
    private ImageView imgRound_1;
    private ImageView imgRound_2;
    private ImageView imgRound_3;
    private ImageView imgRound_4;
    /**
     * Holds the first four-digit entry while chkSetPass is 2. It is kept after a mismatch, so only
     * the confirmation must be retyped.
     */
    private String def_PIN;
    // 1 while the first entry is awaited, 2 while the confirmation is awaited
    private int chkSetPass = 1;
    private RelativeLayout ll_App_Bg;
    private TableLayout table_layout;
    private InterstitialAd mInterstitialAd;

    /**
     * Text changes in the hidden field, not button taps, are the one place the setup stage
     * advances.
     */
    private void setEditTextListenerKeypad() {
        keypadPinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exceptions are swallowed without logging, leaving the field and stage as they
                // were.
                try {
                    // Only the newest dot is filled, since the field grows by one digit or drops
                    // to empty. For example, the second digit gives length 2 and fills imgRound_2.
                    changeRoundKeypadBG(keypadPinEntry.getText().length());
                    if (keypadPinEntry.getText().length() == USER_PIN_MAX_CHAR) {
                        // Any value other than 2 counts as the first pass; chkSetPass returns to 1
                        // after a successful save.
                        if (chkSetPass != 2) {
                            keypadAccessCodeLabel.setText("Re-Enter Passcode");
                            def_PIN = keypadPinEntry.getText().toString();
                            // The clear re-enters this callback with length 0, which fills no dot
                            // and skips the four-digit check.
                            onRefreshDotKeypad();
                            // Incremented after the reset, so the nested call still runs in the
                            // first stage and does nothing.
                            chkSetPass = chkSetPass + 1;
                        } else {
                            if (def_PIN.equals(keypadPinEntry.getText().toString())) {
                                // Runs before the new PIN is stored, so whatever it clears cannot
                                // remove the value written next.
                                AppConst.erasePassword(PasswordKeypadActivity.this);
                                Utils.setPref(getApplicationContext(), "is_Keypad", keypadPinEntry.getText().toString());
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                // Goes through the overridden onBackPressed, so the slide-out
                                // transition plays.
                                onBackPressed();
                            } else {
                                // Stage 2 and def_PIN are kept for the next attempt.
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Applies one background drawable to every button id in AppConst.arrKeypadButtons. An id
     * missing from the current layout gives null, the call on it throws, and onCreate's catch
     * skips the remaining setup.
     */
    static void set_Txt_Bg(Activity a, int pattern) {
        for (int resid : AppConst.arrKeypadButtons) {
            TextView txtKeypad = (TextView) a.findViewById(resid);
            txtKeypad.setBackgroundResource(pattern);
        }
    }

    public void animWrongPASSKeypad() {
        Animation am = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);
        table_layout.startAnimation(am);
    }

    /**
     * Values outside 1 to 4, including 0 after a clear, change nothing.
     */
    public void changeRoundKeypadBG(int charNum) {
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
        // super finishes the activity, and the override after it replaces the default exit
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void onClickEnter(final View view) {
        // Half opacity serves as press feedback; it is undone by the delayed runnable below.
        view.setAlpha(0.5f);
        switch (view.getId()) {
            case R.id.enter_value_0:
                // A digit is appended only while fewer than four are present, so extra taps are
                // ignored.
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("0");
                }
                break;

            case R.id.enter_value_1:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("1");
                }
                break;

            case R.id.enter_value_2:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("2");
                }
                break;

            case R.id.enter_value_3:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("3");
                }
                break;

            case R.id.enter_value_4:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("4");
                }
                break;

            case R.id.enter_value_5:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("5");
                }
                break;

            case R.id.enter_value_6:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("6");
                }
                break;

            case R.id.enter_value_7:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("7");
                }
                break;

            case R.id.enter_value_8:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("8");
                }
                break;

            case R.id.enter_value_9:
                if (keypadPinEntry.getText().length() < USER_PIN_MAX_CHAR) {
                    keypadPinEntry.append("9");
                }
                break;

            // Erase clears the whole entry rather than one digit.
            case R.id.enter_value_erase:
                onRefreshDotKeypad();
                break;
        }
        // The Handler is built on the UI thread, so it posts to that looper and restores full
        // opacity 100 ms later. The final view parameter lets the runnable reach the tapped
        // button.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_keypad_lock);
        try {
            ll_App_Bg = (RelativeLayout) findViewById(R.id.relKeypadBg);
            ll_App_Bg.setBackgroundResource(R.drawable.bg_all);

            keypadPinEntry = (EditText) findViewById(R.id.keypad_edt_pass);
            // The field stays hidden: it only carries digits for the watcher, while the dots show
            // progress.
            keypadPinEntry.setVisibility(View.GONE);
            table_layout = (TableLayout) findViewById(R.id.activity_keypad_login_pad_table_layout);
            keypadAccessCodeLabel = (TextView) findViewById(R.id.activity_keypad_login_access_code);
            imgRound_1 = (ImageView) findViewById(R.id.pin_code_round1);
            imgRound_2 = (ImageView) findViewById(R.id.pin_code_round2);
            imgRound_3 = (ImageView) findViewById(R.id.pin_code_round3);
            imgRound_4 = (ImageView) findViewById(R.id.pin_code_round4);

            // Paints each keypad button with the drawable id saved under "set_keypad_shape",
            // defaulting to the first pattern shape.
            set_Txt_Bg(this, Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.shape_pattern_1_ori));
            // Runs before the watcher is attached, so this reset does not trigger it.
            onRefreshDotKeypad();
            setEditTextListenerKeypad();
        } catch (Exception exception) {
        }
    }

    public void onRefreshDotKeypad() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        // Once the watcher is attached, this setText("") fires it with length 0.
        keypadPinEntry.setText("");
    }
}
