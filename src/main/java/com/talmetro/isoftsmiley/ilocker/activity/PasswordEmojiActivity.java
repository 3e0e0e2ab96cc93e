/*
 * Sets a four-emoji passcode that the user enters twice. onEmojiClick appends the tapped slot's
 * digit to a hidden EditText. Its TextWatcher fills one round indicator with the tapped emoji for
 * each character, and on the fourth character either stores the first entry or compares the second
 * one to it. A match erases the old password through AppConst, saves the digits under "is_emoji"
 * and closes the screen; a mismatch shakes the keypad and clears the input. set_Tags and
 * set_Emojis first apply the user's emoji choices from the "set_emoji_code_<i>" preferences to the
 * buttons.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordEmojiActivity extends AppCompatActivity {

    private ImageView imgAll, imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    EditText passwordInput;
    TextView accessCodeText;
    /**
     * Passcode length, used both as the append limit in onEmojiClick and as the completion check
     * in the watcher.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    /**
     * 1 while the first entry is typed, 2 while it is being confirmed.
     */
    private int chkSetPass = 1;
    /**
     * First entry, kept for comparison with the confirmation.
     */
    private String def_PIN;
    private LinearLayout ll_App_Bg;
    private TableLayout table_layout;

    private InterstitialAd mInterstitialAd;

    private void setEditTextListenerEmoji() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Clearing the text re-enters this watcher with length 0, which matches no
                    // indicator branch and reaches no passcode check.
                    changeRoundEmojiBG(passwordInput.getText().length());
                    if (passwordInput.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {
                            // On a mismatch chkSetPass stays 2, so later attempts are still
                            // compared with the first entry. Example: first entry 1234, then 1243,
                            // shakes and clears while 1234 is still expected.
                            if (def_PIN.equals(passwordInput.getText().toString())) {
                                try {
                                    AppConst.erasePassword(PasswordEmojiActivity.this);
                                    Utils.setPref(getApplicationContext(), "is_emoji", (passwordInput.getText().toString()));
                                    Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                    chkSetPass = 1;
                                    onBackPressed();
                                } catch (Exception e) {
                                }
                            } else {
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }
                        } else {
                            // def_PIN must be read before onRefreshDotKeypad empties the text.
                            accessCodeText.setText("Re-Enter Passcode");
                            def_PIN = passwordInput.getText().toString();
                            onRefreshDotKeypad();
                            chkSetPass++;
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Looks up the drawable named by the last tapped emoji's tag; tag "btn_emo_7" selects drawable
     * btn_emo_7. Only the indicator at position length changes, and lengths 0 or above 4 change
     * nothing.
     */
    public void changeRoundEmojiBG(int length) {

        Integer resImgId = getResources().getIdentifier("drawable/" + imgAll.getTag().toString(), null, getPackageName());
        if (length == 1) {
            imgRound_1.setBackgroundResource(resImgId);
        } else {
            if (length == 2) {
                imgRound_2.setBackgroundResource(resImgId);
            } else {
                if (length == 3) {
                    imgRound_3.setBackgroundResource(resImgId);
                } else {
                    if (length == 4) {
                        imgRound_4.setBackgroundResource(resImgId);
                    }
                }
            }
        }
    }

    /**
     * 20 is the "never chosen" sentinel, so slots without a saved code keep their layout image.
     * Otherwise the button shows btn_emo_<code>.
     */
    static void set_Emojis(Activity a) {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            ImageView imgAll = (ImageView) a.findViewById(AppConst.arrImgEmoji[i]);
            if (Utils.getPref(a, "set_emoji_code_" + i, 20) != 20) {
                Integer resImgId = a.getResources().getIdentifier(
                        "drawable/btn_emo_" + Utils.getPref(a, "set_emoji_code_" + i, 0), null,
                        a.getPackageName());
                imgAll.setBackgroundResource(resImgId);
            }
        }
    }

    /**
     * Tags carry the drawable name of each button's current emoji, so changeRoundEmojiBG can copy
     * it into the indicators.
     */
    private void set_Tags() {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            ImageView imgAll = (ImageView) findViewById(AppConst.arrImgEmoji[i]);
            // Unset slots get the tag btn_emo_<i>, the emoji that slot i defaults to.
            imgAll.setTag("btn_emo_" + Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, i));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_emoji_lock);
        // Setup failures are silently ignored, leaving the screen partly wired.
        try {
            ll_App_Bg = (LinearLayout) findViewById(R.id.relEmojiBg);
            ll_App_Bg.setBackgroundResource(R.drawable.bg_all);

            passwordInput = (EditText) findViewById(R.id.emoji_edt_pass);
            // Hidden; it only buffers the digits that the watcher reacts to.
            passwordInput.setVisibility(View.GONE);

            table_layout = (TableLayout) findViewById(R.id.activity_emoji_login_pad_table_layout);
            accessCodeText = (TextView) findViewById(R.id.activity_emoji_login_access_code);

            imgRound_1 = (ImageView) findViewById(R.id.pin_code_round1);
            imgRound_2 = (ImageView) findViewById(R.id.pin_code_round2);
            imgRound_3 = (ImageView) findViewById(R.id.pin_code_round3);
            imgRound_4 = (ImageView) findViewById(R.id.pin_code_round4);


            // Tags and emojis are applied before the watcher is attached, so the first tap already
            // finds a tag.
            set_Tags();
            set_Emojis(this);
            onRefreshDotKeypad();
            setEditTextListenerEmoji();

            View.OnClickListener btn_erase_keypad_OnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    onRefreshDotKeypad();
                }
            };
            findViewById(R.id.enter_value_erase_emoji).setOnClickListener(btn_erase_keypad_OnClickListener);

        } catch (Exception e) {

        }
    }

    /**
     * Resets the indicators and the input but not chkSetPass, so erasing during confirmation keeps
     * the first entry.
     */
    public void onRefreshDotKeypad() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        passwordInput.setText("");
    }

    /**
     * imgAll is set before appending because the append fires the watcher, which reads this view's
     * tag. The appended digit is the slot index from the view id, not the emoji shown. Taps after
     * four characters are ignored.
     */
    public void onEmojiClick(View v) {
        imgAll = (ImageView) v;
        switch (v.getId()) {
            case R.id.img_code_em_0:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("0");
                }
                break;
            case R.id.img_code_em_1:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("1");
                }
                break;
            case R.id.img_code_em_2:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("2");
                }
                break;
            case R.id.img_code_em_3:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("3");
                }
                break;
            case R.id.img_code_em_4:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("4");
                }
                break;
            case R.id.img_code_em_5:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("5");
                }
                break;
            case R.id.img_code_em_6:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("6");
                }
                break;
            case R.id.img_code_em_7:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("7");
                }
                break;
            case R.id.img_code_em_8:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("8");
                }
                break;
            case R.id.img_code_em_9:
                if (passwordInput.getText().length() < USER_PIN_MAX_CHAR) {
                    passwordInput.append("9");
                }
                break;
        }
    }

    /**
     * Shakes the keypad table to signal a mismatched confirmation.
     */
    public void animWrongPASSKeypad() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        table_layout.startAnimation(shake);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
