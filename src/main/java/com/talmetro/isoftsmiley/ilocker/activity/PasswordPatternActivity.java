/*
 * Sets a pattern lock by having the user draw it twice on a Lock9View. A first drawing whose
 * string is shorter than four characters is rejected. A longer one is kept, and the screen
 * switches to confirmation. A matching second drawing calls AppConst.erasePassword, is stored
 * under "is_Pattern", and closes the screen. The reset button returns to the first step at any
 * time.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Lock9View;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class PasswordPatternActivity extends AppCompatActivity {

    private Lock9View lock9View;
    /**
     * 0 waits for the first drawing and 1 waits for the confirmation; a mismatch leaves it at 1.
     */
    private int Check_Pattern_Type = 0;
    /**
     * Set to null by the reset button, but this is only read in step 1, and reaching step 1 again
     * always reassigns it first.
     */
    String firstPattern = "";
    TextView titleText;
    Button resetButton;

    private void setLockView() {
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                if (Check_Pattern_Type == 0) {
                    // A short drawing only shows a toast; the step stays at 0.
                    if (password.length() < 4) {
                        Toast.makeText(PasswordPatternActivity.this, "Connect at least 4 dots. Try again.", Toast.LENGTH_SHORT).show();
                    } else {
                        firstPattern = password;
                        titleText.setText("Draw pattern again to confirm");
                        resetButton.setVisibility(View.VISIBLE);
                        Check_Pattern_Type = 1;
                    }
                } else {
                    // A mismatch keeps the same first pattern, so the next drawing is compared
                    // with it again.
                    if (firstPattern.equals(password)) {
                        AppConst.erasePassword(PasswordPatternActivity.this);
                        Utils.setPref(getApplicationContext(), "is_Pattern", password);
                        Toast.makeText(PasswordPatternActivity.this, "Pattern Set Successfully.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        Toast.makeText(PasswordPatternActivity.this, "Pattern not matched. Try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_pattern);
        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        titleText = (TextView) findViewById(R.id.txtPatternTitle);
        resetButton = (Button) findViewById(R.id.btnResetPattern);
        setLockView();
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first step, so the next drawing starts a new pattern.
                firstPattern = null;
                Check_Pattern_Type = 0;
                titleText.setText("Draw an unlock pattern");
                resetButton.setVisibility(View.GONE);
            }
        });
    }
}
