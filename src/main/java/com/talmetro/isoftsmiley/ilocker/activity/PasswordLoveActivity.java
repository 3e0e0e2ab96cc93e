/*
 * Lets the user choose a four-digit passcode by typing it twice on a keypad whose ten keys are
 * staggered into a heart shape. Key taps append digits to a hidden EditText, and a TextWatcher on
 * that field fills one indicator dot per digit. Once four digits are present, the watcher either
 * keeps them as the first entry or compares them with it. A matching second entry clears the
 * earlier password through AppConst, saves the new one under the "is_Love" preference and leaves
 * the screen, while a mismatch shakes the keypad and clears the input. onCreate must find the
 * views before the helpers and the watcher run, since they all read those fields.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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

public class PasswordLoveActivity extends AppCompatActivity {
    // maximum number of digit in PIN
    public static final int                    USER_PIN_MAX_CHAR          = 4;
    /**
     * First complete entry, kept while waiting for the confirmation. It is null until then, but it
     * is only read when chkSetPass is 2, and that step is reached only after this is assigned.
     */
    private             String                 def_PIN;
    /**
     * Hidden digit buffer; its text length drives the dots and triggers the check at four
     * characters.
     */
    EditText    pinInput;
    /**
     * Prompt label, switched to the re-entry text after the first entry.
     */
    TextView    accessCodeText;
    /**
     * Container of the ten keys, also the view that shakes on a mismatch.
     */
    RelativeLayout       passcodeLayout;
    private RelativeLayout ll_App_Bg;


    /**
     * Indicator dots for digit positions one to four, filled left to right as digits arrive.
     */
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;

    /**
     * Step counter: 1 waits for the first entry, 2 waits for the confirmation. A mismatch leaves
     * it at 2, so the user retries the confirmation against the same first entry; it returns to 1
     * only after a match.
     */
    private int chkSetPass = 1;

    private InterstitialAd mInterstitialAd;

    /**
     * BitmapFactory returns null for bytes it cannot decode, which
     * leaves the view with no bitmap. Malformed Base64 makes decode throw instead.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodeByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
    }

    /**
     * Installs the watcher that runs the whole two-step flow; onCreate calls it once. Every append
     * from onClickEnter and every clear from onRefreshDotLove passes through afterTextChanged.
     */
    private void setEditTextListenerLove() {
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Only the dot at the new length is filled; on a clear the length is 0, which
                    // matches no dot, so emptying the dots is left to onRefreshDotLove.
                    changeRoundLoveBG(pinInput.getText().length());

                    // 4 digits PIN entered
                    if (pinInput.getText().length() == USER_PIN_MAX_CHAR) {
                        {
                            // Example: the first entry 1234 is stored and the step becomes 2; a
                            // second 1234 saves it, while a second 1243 shakes and clears with the
                            // step still at 2.
                            if (chkSetPass == 2) {
                                if (def_PIN.equals(pinInput.getText().toString())) {
                                    // The previous password is cleared through AppConst first,
                                    // then the PIN is written as a string under the "is_Love" key.
                                    AppConst.erasePassword(PasswordLoveActivity.this);
                                    Utils.setPref(getApplicationContext(), "is_Love", pinInput.getText().toString());
                                    Toast.makeText(getApplicationContext(), "Password set " +
                                            "successfully", Toast.LENGTH_SHORT).show();

                                    // The step is reset before leaving; onBackPressed closes the
                                    // screen with the slide-out transition.
                                    chkSetPass = 1;
                                    onBackPressed();
                                } else {
                                    animWrongPASSLove();
                                    // Clearing lets the user type the confirmation again without
                                    // pressing erase.
                                    onRefreshDotLove();
                                }
                            } else {
                                accessCodeText.setText("Re-Enter Passcode");
                                // The digits must be copied before onRefreshDotLove, because that
                                // call empties the field.
                                def_PIN = pinInput.getText().toString();
                                onRefreshDotLove();
                                chkSetPass++;
                            }

                        }
                    }
                } catch (Exception e) {

                }


            }

        });

    }

    /**
     * Plays the shake animation resource on the whole keypad container to signal a mismatch.
     */
    public void animWrongPASSLove() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        passcodeLayout.startAnimation(shake);
    }

    /**
     * Sets only the dot at position length, so dots before it stay filled from earlier calls. This
     * relies on digits arriving one at a time; lengths 0 or above 4 change nothing. Example:
     * length 3 fills the third dot, with dots one and two already full.
     */
    public void changeRoundLoveBG(int length) {
        if (length == 1) {
            imgRound_1.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (length == 2) {
            imgRound_2.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (length == 3) {
            imgRound_3.setBackgroundResource(R.drawable.pin_code_round_full);
        } else if (length == 4) {
            imgRound_4.setBackgroundResource(R.drawable.pin_code_round_full);
        }
    }

    /**
     * Adds the slide-out transition, used both for the back key and after a passcode is saved.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shared click handler for the ten digit keys and the erase key, chosen by view id. Digits are
     * appended only below four characters, so the field never holds more than four and the watcher
     * sees length 4 once per entry.
     */
    public void onClickEnter(final View view) {
        // Dims the pressed key as feedback; the delayed task below restores it.
        view.setAlpha(0.5f);

        switch (view.getId()) {
            // button '1'
            case R.id.enter_value_1:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("1");
                }
                break;

            // button '2'
            case R.id.enter_value_2:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("2");
                }
                break;

            // button '3'
            case R.id.enter_value_3:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("3");
                }
                break;

            // button '4'
            case R.id.enter_value_4:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("4");
                }
                break;

            // button '5'
            case R.id.enter_value_5:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("5");
                }
                break;

            // button '6'
            case R.id.enter_value_6:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("6");
                }
                break;

            // button '7'
            case R.id.enter_value_7:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("7");
                }
                break;

            // button '8'
            case R.id.enter_value_8:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("8");
                }
                break;

            // button '9'
            case R.id.enter_value_9:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("9");
                }
                break;

            // button '0'
            case R.id.enter_value_0:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("0");
                }
                break;

            // button 'erase'
            case R.id.enter_value_erase:
                // Erase clears the whole entry and all dots, not just the last digit.
                onRefreshDotLove();
                break;
        }

        // restore the button's full opacity after 100ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up by id in this layout.
        setContentView(R.layout.fragment_love_password);
        {
            try {


                ll_App_Bg = (RelativeLayout) findViewById(R.id.relLoveBg);
                ll_App_Bg.setBackgroundResource(R.drawable.bg_all);

                pinInput = (EditText) findViewById(R.id.edt_pass_love);
                // The field is never shown; digits reach it only through the key handler.
                pinInput.setVisibility(View.GONE);

                passcodeLayout = (RelativeLayout) findViewById(R.id.relLovePasscodeView);

                accessCodeText = (TextView) findViewById(R.id.activity_login_access_code_love);

                imgRound_1 = (ImageView) findViewById(R.id.pin_code_round1);
                imgRound_2 = (ImageView) findViewById(R.id.pin_code_round2);
                imgRound_3 = (ImageView) findViewById(R.id.pin_code_round3);
                imgRound_4 = (ImageView) findViewById(R.id.pin_code_round4);

                // This only registers a layout listener; the keys are sized and placed after the
                // first layout pass.
                setLoveKeys(this);

                setLovePhotoShape(this);
                // Starts with empty dots and field. It runs before the watcher is attached, so
                // this first clear does not go through it.
                onRefreshDotLove();
                // Attached last, once every view field it uses has been assigned.
                setEditTextListenerLove();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Empties all four dots, then the text. Clearing the text re-enters the watcher with length 0,
     * which fills no dot and runs no check.
     */
    public void onRefreshDotLove() {
        imgRound_1.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_2.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_3.setBackgroundResource(R.drawable.pin_code_round_empty);
        imgRound_4.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinInput.setText("");
    }

    /**
     * Staggers the ten keys into the heart shape. The set-up screen and the lock screen share it.
     */
    public static void setLoveKeys(Activity a) {
        // Local view captured by the anonymous listener below, kept separate from the instance
        // field so the method can be static.
        RelativeLayout passcodeLayout = (RelativeLayout) a.findViewById(R.id.relLovePasscodeView);
        RelativeLayout digit0Key = (RelativeLayout) a.findViewById(R.id.enter_value_0);
        RelativeLayout digit1Key = (RelativeLayout) a.findViewById(R.id.enter_value_1);
        RelativeLayout digit2Key = (RelativeLayout) a.findViewById(R.id.enter_value_2);
        RelativeLayout digit3Key = (RelativeLayout) a.findViewById(R.id.enter_value_3);
        RelativeLayout digit4Key = (RelativeLayout) a.findViewById(R.id.enter_value_4);
        RelativeLayout digit5Key = (RelativeLayout) a.findViewById(R.id.enter_value_5);
        RelativeLayout digit6Key = (RelativeLayout) a.findViewById(R.id.enter_value_6);
        RelativeLayout digit7Key = (RelativeLayout) a.findViewById(R.id.enter_value_7);
        RelativeLayout digit8Key = (RelativeLayout) a.findViewById(R.id.enter_value_8);
        RelativeLayout digit9Key = (RelativeLayout) a.findViewById(R.id.enter_value_9);

        // The key size depends on the measured width, which is only known after layout.
        // The listener runs once, after the first layout pass.
        passcodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first keeps the layout changes made below, which cause another
                // layout pass, from running this again.
                passcodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Key edge is two-elevenths of the container width. Example: width 1100 px gives
                // 200 px keys, a quarter-key overlap of 50, a rise of 150 for 0.75, a gap of 10
                // for a twentieth, a 66 px lift for a third and a 100 px overlap for a half.
                int squareSize = (passcodeLayout.getMeasuredWidth() * 2) / 11;
                // Adapting the grid layout to the key size
                ViewGroup.LayoutParams params = passcodeLayout.getLayoutParams();
                // The container becomes 4.4 key edges tall, 880 px in the example.
                params.height = (int) (squareSize * 4.4);
                // Width and height go onto each key's existing params, but every key except 5 gets
                // new params below, so only key 5 keeps its size from here.
                RelativeLayout.LayoutParams param0 = (RelativeLayout.LayoutParams) digit0Key.getLayoutParams();
                digit0Key.getLayoutParams().width = squareSize;
                param0.height = squareSize;
                RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) digit1Key.getLayoutParams();
                digit1Key.getLayoutParams().width = squareSize;
                param1.height = squareSize;
                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) digit2Key.getLayoutParams();
                digit2Key.getLayoutParams().width = squareSize;
                param2.height = squareSize;
                RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) digit3Key.getLayoutParams();
                digit3Key.getLayoutParams().width = squareSize;
                param3.height = squareSize;
                RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) digit4Key.getLayoutParams();
                digit4Key.getLayoutParams().width = squareSize;
                param4.height = squareSize;
                RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) digit5Key.getLayoutParams();
                digit5Key.getLayoutParams().width = squareSize;
                param5.height = squareSize;
                RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) digit6Key.getLayoutParams();
                digit6Key.getLayoutParams().width = squareSize;
                param6.height = squareSize;
                RelativeLayout.LayoutParams param7 = (RelativeLayout.LayoutParams) digit7Key.getLayoutParams();
                digit7Key.getLayoutParams().width = squareSize;
                param7.height = squareSize;
                RelativeLayout.LayoutParams param8 = (RelativeLayout.LayoutParams) digit8Key.getLayoutParams();
                digit8Key.getLayoutParams().width = squareSize;
                param8.height = squareSize;
                RelativeLayout.LayoutParams param9 = (RelativeLayout.LayoutParams) digit9Key.getLayoutParams();
                digit9Key.getLayoutParams().width = squareSize;
                param9.height = squareSize;
                // Layout for the 6 button, left of the 5 button at the bottom of the grid
                RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // The negative right margin pulls 6 a quarter key over 5, and the bottom margin
                // lifts it 0.75 key, which is 50 and 150 px in the example.
                layoutParams6.setMargins(0, 0, -(squareSize / 4), (int) (squareSize * .75));
                layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams6.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_5);
                digit6Key.setLayoutParams(layoutParams6);
                // Layout for the 4 button, right of the 5 button at the bottom of the grid
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Mirror of 6 on the other side of 5, overlapping it by a quarter key through a
                // negative left margin.
                layoutParams4.setMargins(-(squareSize / 4), 0, 0, (int) (squareSize * .75));
                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_5);
                digit4Key.setLayoutParams(layoutParams4);
                // Layout for the 7 button, above and left of the 6 button
                RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Sits diagonally up and left of 6, overlapping it by a quarter key on both axes.
                layoutParams7.setMargins(0, 0, -(squareSize / 4), -(squareSize / 4));
                layoutParams7.addRule(RelativeLayout.ABOVE, R.id.enter_value_6);
                layoutParams7.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_6);
                digit7Key.setLayoutParams(layoutParams7);
                // Layout for the 3 button, above and right of the 4 button
                RelativeLayout.LayoutParams layoutParamsKey3 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Mirror of 7, diagonally up and right of 4 with the same quarter-key overlap.
                layoutParamsKey3.setMargins(-(squareSize / 4), 0, 0, -(squareSize / 4));
                layoutParamsKey3.addRule(RelativeLayout.ABOVE, R.id.enter_value_4);
                layoutParamsKey3.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_4);
                digit3Key.setLayoutParams(layoutParamsKey3);
                // Layout for the 8 button, above the 7 button
                RelativeLayout.LayoutParams layoutParamsKey8 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Stacked on 7 with their left edges aligned, shifted a quarter key outward and
                // kept a twentieth key above it.
                layoutParamsKey8.setMargins(-(squareSize / 4), 0, 0, squareSize / 20);
                layoutParamsKey8.addRule(RelativeLayout.ABOVE, R.id.enter_value_7);
                layoutParamsKey8.addRule(RelativeLayout.ALIGN_LEFT, R.id.enter_value_7);
                // ALIGN_START exists only from API 17, so it is added only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsKey8.addRule(RelativeLayout.ALIGN_START, R.id.enter_value_7);
                }
                digit8Key.setLayoutParams(layoutParamsKey8);
                // Layout for the 2 button, above the 3 button
                RelativeLayout.LayoutParams layoutParamsKey2 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Stacked on 3 with their right edges aligned and a twentieth-key gap, mirroring
                // 8.
                layoutParamsKey2.setMargins((squareSize / 4), 0, 0, squareSize / 20);
                layoutParamsKey2.addRule(RelativeLayout.ABOVE, R.id.enter_value_3);
                layoutParamsKey2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.enter_value_3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsKey2.addRule(RelativeLayout.ALIGN_START, R.id.enter_value_3);
                }
                digit2Key.setLayoutParams(layoutParamsKey2);
                // Layout for the 9 button, above and right of the 8 button
                RelativeLayout.LayoutParams layoutParamsKey9 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Diagonally up and right of 8, overlapping it by a quarter key on both axes.
                layoutParamsKey9.setMargins(-(squareSize / 4), 0, 0, -(squareSize / 4));
                layoutParamsKey9.addRule(RelativeLayout.ABOVE, R.id.enter_value_8);
                layoutParamsKey9.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_8);
                digit9Key.setLayoutParams(layoutParamsKey9);
                // Layout for the 1 button, above and left of the 2 button
                RelativeLayout.LayoutParams layoutParamsKey1 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Left of and above 2, overlapping it by half a key horizontally and a quarter key
                // vertically.
                layoutParamsKey1.setMargins(0, 0, -(squareSize / 2), -(squareSize / 4));
                layoutParamsKey1.addRule(RelativeLayout.ABOVE, R.id.enter_value_2);
                layoutParamsKey1.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_2);
                digit1Key.setLayoutParams(layoutParamsKey1);
                // Layout for the 0 button, below the 9 button and centered horizontally
                RelativeLayout.LayoutParams layoutParamsKey0 = new RelativeLayout.LayoutParams(squareSize, squareSize);
                // Centered horizontally below 9 and lifted a third of a key into it, 66 px in the
                // example.
                layoutParamsKey0.setMargins(0, -(squareSize / 3), 0, 0);
                layoutParamsKey0.addRule(RelativeLayout.BELOW, R.id.enter_value_9);
                layoutParamsKey0.addRule(RelativeLayout.CENTER_HORIZONTAL);
                digit0Key.setLayoutParams(layoutParamsKey0);
            }
        });
    }

    /**
     * For each image id in AppConst.arrImgLoveCode, shows the Base64 photo stored under
     * "set_love_code_" plus its index, or else the shape drawable stored under
     * "set_love_code_shape", with photo_shape_1 as the default. The index ties each preference key
     * to one array position, so slot 0 reads "set_love_code_0".
     */
    public static void setLovePhotoShape(Activity a) {
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView im = (ImageView) a.findViewById(AppConst.arrImgLoveCode[i]);
            // The null default marks a slot with no stored photo.
            String encodedImage = Utils.getPref(a, "set_love_code_" + i, null);
            if (encodedImage != null) {
                im.setImageBitmap(decodeBase64(encodedImage));
            } else {
                // This overload returns a drawable resource id, used as the fallback shape for
                // empty slots.
                im.setImageResource(Utils.getPref(a, "set_love_code_shape", R.drawable.photo_shape_1));
            }
        }
    }
}
