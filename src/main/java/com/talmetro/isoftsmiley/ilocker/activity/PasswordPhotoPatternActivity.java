/*
 * Sets a photo pattern lock by having the user draw it twice on a Lock9ViewPhotoPattern. A drawing
 * whose string is shorter than four characters is refused in the first step. An accepted drawing
 * is kept as the reference, and the title asks for confirmation. An equal second drawing runs
 * AppConst.erasePassword, saves the pattern under "is_Photo_Pattern", and closes with a slide
 * transition. The reset button discards the reference and starts over.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Lock9ViewPhotoPattern;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordPhotoPatternActivity extends AppCompatActivity {

    private Lock9ViewPhotoPattern lock9View;
    /**
     * Step flag: 0 means the next drawing becomes the reference, 1 means it is checked against
     * that reference.
     */
    private int Check_Pattern_Type = 0;
    /**
     * The reference drawing. The reset button nulls it, but step 0 always assigns it again before
     * step 1 reads it.
     */
    String firstPattern = "";
    TextView titleText;
    Button resetButton;
    private InterstitialAd mInterstitialAd;
    private void setLockView() {
        lock9View.setCallBack(new Lock9ViewPhotoPattern.CallBack() {
            @Override
            public void onFinish(String password) {
                if (Check_Pattern_Type == 0) {
                    // A drawing under four characters shows a toast and leaves the step at 0, so
                    // nothing is kept.
                    if (password.length() < 4) {
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Connect at least 4 dots. Try again.", Toast.LENGTH_SHORT).show();
                    } else {
                        firstPattern = password;
                        titleText.setText("Draw pattern again to confirm");
                        resetButton.setVisibility(View.VISIBLE);
                        Check_Pattern_Type = 1;
                    }
                } else {
                    // A failed match keeps the reference and stays at step 1, so the user can keep
                    // retrying the same pattern.
                    if (firstPattern.equals(password)) {
                        AppConst.erasePassword(PasswordPhotoPatternActivity.this);
                        Utils.setPref(getApplicationContext(), "is_Photo_Pattern", password);
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Pattern Set Successfully.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        Toast.makeText(PasswordPhotoPatternActivity.this, "Pattern not matched. Try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the slide animation replaces the default exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_photo_pattern);
        lock9View = (Lock9ViewPhotoPattern) findViewById(R.id.lock_9_view_pp);
        titleText = (TextView) findViewById(R.id.txtPatternTitlePP);
        resetButton = (Button) findViewById(R.id.btnResetPatternPP);
        setLockView();
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the reference and hides this button until a new first drawing is
                // accepted.
                firstPattern = null;
                Check_Pattern_Type = 0;
                titleText.setText("Draw an unlock pattern");
                resetButton.setVisibility(View.GONE);
            }
        });
    }
}
