/*
 * Lets the user set a four-digit passcode by typing it twice on a nine-key image keypad. Each key
 * tap appends a digit to a hidden EditText. A TextWatcher on that field fills the dot indicators
 * and, once four digits are present, either keeps the first entry and asks for it again, or
 * compares the second entry with the first. On a match it calls AppConst.erasePassword, saves the
 * code under "is_Photo_Passcode" and closes the screen. On a mismatch it shakes the keypad and
 * clears the entry; after layout the keypad is made square.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordPPasscodeActivity extends AppCompatActivity {

    /**
     * Length at which the watcher acts, and the limit past which onClickEnter appends no more
     * digits.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    /**
     * First full entry, kept so the confirmation can be compared with it; it stays null until the
     * first four digits are typed.
     */
    private String def_PIN;
    /**
     * Step counter: 1 means the next full entry is the first one, 2 means it is the confirmation.
     * Only a successful match sets it back to 1, so after a mismatch the user keeps confirming
     * against the same first entry.
     */
    private int chkSetPass = 1;

    private static final String TAG = "LockScreenActivity_";
    private InterstitialAd mInterstitialAd;

    /**
     * Hidden field that holds the digits typed so far; the keypad and onRefreshDot are its only
     * writers here.
     */
    EditText pinInput;
    TextView accessCodeLabel;
    RelativeLayout passcodeView;

    /**
     * Key containers that are resized in the layout listener; key0 gets a larger size than the
     * other eight.
     */
    RelativeLayout key0Layout;
    RelativeLayout key1Layout;
    RelativeLayout key2Layout;
    RelativeLayout key3Layout;
    RelativeLayout key4Layout;
    RelativeLayout key5Layout;
    RelativeLayout key6Layout;
    RelativeLayout key7Layout;
    RelativeLayout key8Layout;
    private RelativeLayout ll_App_Bg;
    /**
     * One dot per digit; changeRoundPinBG fills them and onRefreshDot empties them.
     */
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;

    private void setEditTextListener() {
        // Every edit to pinInput comes through here, including the setText("") in onRefreshDot,
        // which arrives with length 0 and changes nothing.
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any exception is logged and swallowed, so a failure leaves the current step and
                // digits as they were.
                try {
                    // Fills only the dot for the new length; dots for earlier digits were filled
                    // by earlier calls.
                    changeRoundPinBG(pinInput.getText().length());
                    // Nothing beyond the dot update happens until exactly four digits are present.
                    if (pinInput.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {
                            // The confirmation step compares the whole four-digit string with the
                            // first entry.
                            if (def_PIN.equals(pinInput.getText().toString())) {
                                AppConst.erasePassword(PasswordPPasscodeActivity.this);
                                Utils.setPref(getApplicationContext(), "is_Photo_Passcode", pinInput.getText().toString());
                                Toast.makeText(getApplicationContext(), "Passcode set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                // Closes the screen with the slide transition after the code is
                                // saved.
                                onBackPressed();
                            } else {
                                // Wrong confirmation: shake and clear, leaving chkSetPass at 2 and
                                // def_PIN unchanged.
                                animWrongPASS();
                                onRefreshDot();
                            }
                        } else {
                            accessCodeLabel.setText("Re-Enter Passcode");
                            // The entry must be read before onRefreshDot runs, because
                            // onRefreshDot clears the field.
                            def_PIN = pinInput.getText().toString();
                            onRefreshDot();
                            chkSetPass++;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * decodeByteArray returns null when the bytes are not an image, and
     * Base64.decode throws on malformed input.
     */
    public static Bitmap decodeBase64(String input) {
        // Decodes with Base64.DEFAULT and then treats the whole byte array as an encoded image;
        // setPhotoShape uses it for the saved key images.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    public void animWrongPASS() {
        // Shakes the whole keypad container, not a single key.
        passcodeView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
    }


    /**
     * Positions outside 1 to 4, including 0 after a clear, change nothing. Dots are emptied only
     * by onRefreshDot. For example, typing "7", "3" fills dot 1 and then dot 2.
     */
    public void changeRoundPinBG(int position) {
        if (position == 1) {
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (position == 2) {
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (position == 3) {
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (position == 4) {
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Dims the tapped key to half opacity and appends its digit while fewer than four are present.
     * For example, with "123" a tap on key 5 gives "1235", and any further digit tap is ignored.
     * The erase key clears the whole entry rather than the last digit.
     */
    public void onClickEnter(final View view) {
        view.setAlpha(0.5f);
        switch (view.getId()) {
            case R.id.enter_value_0:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("0");
                }
                break;
            case R.id.enter_value_1:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("1");
                }
                break;
            case R.id.enter_value_2:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("2");
                }
                break;
            case R.id.enter_value_3:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("3");
                }
                break;
            case R.id.enter_value_4:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("4");
                }
                break;
            case R.id.enter_value_5:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("5");
                }
                break;
            case R.id.enter_value_6:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("6");
                }
                break;
            case R.id.enter_value_7:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("7");
                }
                break;
            case R.id.enter_value_8:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("8");
                }
                break;
            case R.id.enter_value_erase:
                onRefreshDot();
                break;
            default:
                break;

        }
        // Restores full opacity 100 ms later on the looper of the calling thread, which gives a
        // short press flash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ppasscode);
         // All view setup is inside this try, and failures are swallowed silently. A missing view
         // therefore leaves the screen only partly wired.
         try {

             ll_App_Bg = (RelativeLayout) findViewById(R.id.relPinBg);
             ll_App_Bg.setBackgroundResource(R.drawable.bg_all);
             pinInput = (EditText) findViewById(R.id.edt_pass_ppasscode);
             // Hidden, so digits can only come from the keypad buttons.
             pinInput.setVisibility(View.GONE);
             accessCodeLabel = (TextView) findViewById(R.id.activity_login_access_code);

             imgRound_1 = (ImageView) findViewById(R.id.pin_code_round1);
             imgRound_2 = (ImageView) findViewById(R.id.pin_code_round2);
             imgRound_3 = (ImageView) findViewById(R.id.pin_code_round3);
             imgRound_4 = (ImageView) findViewById(R.id.pin_code_round4);

             passcodeView = (RelativeLayout) findViewById(R.id.relPPasscodeView);

             key0Layout = (RelativeLayout) findViewById(R.id.enter_value_0);
             key1Layout = (RelativeLayout) findViewById(R.id.enter_value_1);
             key2Layout = (RelativeLayout) findViewById(R.id.enter_value_2);
             key3Layout = (RelativeLayout) findViewById(R.id.enter_value_3);
             key4Layout = (RelativeLayout) findViewById(R.id.enter_value_4);
             key5Layout = (RelativeLayout) findViewById(R.id.enter_value_5);
             key6Layout = (RelativeLayout) findViewById(R.id.enter_value_6);
             key7Layout = (RelativeLayout) findViewById(R.id.enter_value_7);
             key8Layout = (RelativeLayout) findViewById(R.id.enter_value_8);

             // The listener is never removed, so it reapplies these sizes on every global layout
             // pass. Example: a measured width of 1000 px gives a 1000 px tall keypad, a 350×350
             // key0 (1000 × 3.5 / 10), and 233×233 for the other keys (350 × 2 / 3 with integer
             // division).
             passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     // Sets the height equal to the measured width, which makes the keypad square.
                     passcodeView.getLayoutParams().height = passcodeView.getMeasuredWidth();


                     // key0 is 35% of the keypad width on each side.
                     int column_1_width = (int) (passcodeView.getMeasuredWidth() * 3.5 / 10);
                     ViewGroup.LayoutParams key0Params = key0Layout.getLayoutParams();
                     key0Layout.getLayoutParams().width = column_1_width;
                     key0Params.height = column_1_width;
                     Log.e(TAG, "width =  " + passcodeView.getMeasuredWidth());
                     Log.e(TAG, "height =  " + passcodeView.getMeasuredHeight());
                     // The other eight keys are square at two thirds of key0's side.
                     int column_2_height = column_1_width * 2 / 3;

                     key1Layout.getLayoutParams().height = column_2_height;
                     key2Layout.getLayoutParams().height = column_2_height;
                     key3Layout.getLayoutParams().height = column_2_height;
                     key4Layout.getLayoutParams().height = column_2_height;
                     key5Layout.getLayoutParams().height = column_2_height;
                     key6Layout.getLayoutParams().height = column_2_height;
                     key7Layout.getLayoutParams().height = column_2_height;
                     key8Layout.getLayoutParams().height = column_2_height;

                     key1Layout.getLayoutParams().width = column_2_height;
                     key2Layout.getLayoutParams().width = column_2_height;
                     key3Layout.getLayoutParams().width = column_2_height;
                     key4Layout.getLayoutParams().width = column_2_height;
                     key5Layout.getLayoutParams().width = column_2_height;
                     key6Layout.getLayoutParams().width = column_2_height;
                     key7Layout.getLayoutParams().width = column_2_height;
                     key8Layout.getLayoutParams().width = column_2_height;
                 }
             });
             setPhotoShape(this);
             // Clears the dots and the field before the watcher is attached, so this setText("")
             // does not reach the watcher.
             onRefreshDot();
             setEditTextListener();
         } catch (Exception ee) {
         }
    }
    public void onRefreshDot() {
        // Empties all four dots before clearing the text, because the watcher does not empty dots
        // when the length drops.
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinInput.setText("");
    }

    /**
     * For each view id in AppConst.arrImgPPasscode, index i shows the Base64 image saved under
     * "set_ppasscode_i" if one exists. Otherwise it shows the drawable id saved under
     * "set_ppasscode_shape", defaulting to R.drawable.photo_shape_1. Being static and taking the
     * Activity, it works on any screen whose layout contains those ids.
     */
    public static void setPhotoShape(Activity a){
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView imageView = (ImageView) a.findViewById(AppConst.arrImgPPasscode[i]);
            if (Utils.getPref(a, "set_ppasscode_" + i, null) != null) {
                imageView.setImageBitmap(decodeBase64(Utils.getPref(a, "set_ppasscode_" + i, null)));
            } else {
                imageView.setImageResource(Utils.getPref(a, "set_ppasscode_shape", R.drawable.photo_shape_1));
            }
        }
    }
}
