/*
 * Shows which lock style is active and lets the user open a design screen for each style, or clear
 * every password. On each resume, getLockState reloads seven preference strings into the is_*
 * fields, where an empty value means that style is unset. The first non-empty one, in a fixed
 * order, gets the only visible check mark and causes startLock to run. The "no password" row uses
 * the same fields to decide whether to ask for confirmation, and after erasing it reloads them.
 * Each resume also creates a new interstitial and, until one has been dismissed, posts runnable to
 * show it 4000 ms later.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import colorflash.emojilockscreen.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talmetro.isoftsmiley.ilocker.service.LockScreenService;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

public class SelectPasswordStyleActivity extends AppCompatActivity {

    private ImageView imgBack;
    private ImageView imgSelectedPP, imgSelectedPPasscode, imgSelectedEmoji, imgSelectedPhotoGrid, imgSelectedPattern, imgSelectedKeypad, imgSelectedLove;
    private RelativeLayout relPP, relPPasscode, relLove, relPhotoGrid, relPattern, relEmoji, relKeypad, relNoPassword;

    /**
     * Preference values cached by getLockState. onResume and the no-password click test only
     * whether each has length 0, so any non-empty value counts as "style set".
     */
    private String is_gridphoto, is_emoji, is_pp, is_ppasscode, is_keypad, is_pattern, is_love;
    private InterstitialAd interstitialAdFB;
    /**
     * Set only in onInterstitialDismissed and never reset here, so after one dismissal this
     * activity instance stops scheduling the delayed show for the rest of its life.
     */
    private boolean interstitialDismissed = false;
    Handler handler = new Handler();
    /**
     * Posted from onResume with a 4000 ms delay and removed when an interstitial is dismissed or
     * the screen pauses.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };

    /**
     * Called on every onResume, so each resume replaces interstitialAdFB with a new object and
     * starts a new load. The listener reacts only to dismissal; load errors are ignored.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(SelectPasswordStyleActivity.this, getResources().getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads again after dismissal so a loaded ad is ready, cancels any still-pending
                // delayed show, and sets the flag that stops onResume from posting another.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                interstitialDismissed = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    /**
     * If the ad has not finished loading when the 4000 ms delay ends, nothing is shown and nothing
     * is retried until the next resume.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Each key defaults to "", so a style that was never set reads as an empty string and is
     * treated as unset.
     */
    private void getLockState() {

        is_pp = Utils.getPref(getApplicationContext(), "is_Photo_Pattern", "");
        is_emoji = Utils.getPref(getApplicationContext(), "is_emoji", "");
        is_ppasscode = Utils.getPref(getApplicationContext(), "is_Photo_Passcode", "");
        is_gridphoto = Utils.getPref(getApplicationContext(), "is_GridPhoto", "");
        is_pattern = Utils.getPref(getApplicationContext(), "is_Pattern", "");
        is_keypad = Utils.getPref(getApplicationContext(), "is_Keypad", "");
        is_love = Utils.getPref(getApplicationContext(), "is_Love", "");
    }

    /**
     * Hides all eight check marks so the caller can make exactly one visible afterwards.
     */
    private void goneVisibility() {

        imgSelectedEmoji.setVisibility(View.GONE);
        imgSelectedPPasscode.setVisibility(View.GONE);
        imgSelectedPP.setVisibility(View.GONE);
        imgSelectedKeypad.setVisibility(View.GONE);
        imgSelectedPhotoGrid.setVisibility(View.GONE);
        imgSelectedPattern.setVisibility(View.GONE);
        imgSelectedLove.setVisibility(View.GONE);
        imgSelectedNoPassword.setVisibility(View.GONE);
    }

    ImageView imgSelectedNoPassword;

    /**
     * The OK handler shows only the no-password mark and calls AppConst.erasePassword. It then
     * reloads the is_* fields so the next tap on the row sees the erased state. Any exception
     * thrown while building or showing the dialog is printed and the dialog is skipped.
     */
    private void setNoPasswordDialog(String strDialogTitle, String strDialogMsg) {
        try {
            AlertDialog.Builder notDialog = new AlertDialog.Builder(this);
            notDialog.setTitle(strDialogTitle);
            notDialog.setMessage(strDialogMsg);

            notDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    goneVisibility();
                    imgSelectedNoPassword.setVisibility(View.VISIBLE);
                    AppConst.erasePassword(SelectPasswordStyleActivity.this);
                    getLockState();
                    dialog.dismiss();
                }
            });
            notDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            notDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes lock_status before starting LockScreenService. onResume calls this on every resume
     * while any style is set, so an already running service receives another start request.
     */
    private void startLock() {
        Utils.setPref(this, "lock_status", "ONN");
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Push-right exit animation, the reverse of the push-left animation used when opening the
        // design screens.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_password_style);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSelectedPhotoGrid = (ImageView) findViewById(R.id.imgViewSelectPhotoGrid);
        imgSelectedPP = (ImageView) findViewById(R.id.imgViewSelectPP);
        imgSelectedPPasscode = (ImageView) findViewById(R.id.imgViewSelectPPasscode);
        imgSelectedPattern = (ImageView) findViewById(R.id.imgViewSelectPattern);
        imgSelectedKeypad = (ImageView) findViewById(R.id.imgViewSelectKeypad);
        imgSelectedEmoji = (ImageView) findViewById(R.id.imgViewSelectEmoji);
        imgSelectedLove = (ImageView) findViewById(R.id.imgViewSelectLove);
        imgSelectedNoPassword = (ImageView) findViewById(R.id.imgViewSelectNoPassword);

        relPP = (RelativeLayout) findViewById(R.id.relSelectPP);
        relPPasscode = (RelativeLayout) findViewById(R.id.relSelectPPasscode);
        relLove = (RelativeLayout) findViewById(R.id.relSelectLove);
        relPhotoGrid = (RelativeLayout) findViewById(R.id.relSelectPhotoGrid);
        relPattern = (RelativeLayout) findViewById(R.id.relSelectPattern);
        relEmoji = (RelativeLayout) findViewById(R.id.relSelectEmoji);
        relKeypad = (RelativeLayout) findViewById(R.id.relSelectKeypad);
        relNoPassword = (RelativeLayout) findViewById(R.id.relSelectNoPassword);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each style row opens its own design activity with the same push-left animation. The
        // check marks are refreshed by onResume when the user returns.
        relLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignLovePasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relPPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignPPasscodePasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignPhotoPatternPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relPhotoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignGridPhotoPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignPatternPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignKeypadPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectPasswordStyleActivity.this, DesignEmojiPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relNoPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is offered only if at least one style is set. With all seven empty,
                // a tap does nothing.
                if (is_emoji.length() != 0 || is_gridphoto.length() != 0 || is_pattern.length() != 0 || is_pp.length() != 0 || is_ppasscode.length() != 0 || is_keypad.length() != 0 || is_love.length() != 0) {
                        setNoPasswordDialog("Notice", "Disable all the password?");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the show again while no ad has been dismissed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        // The load starts before the 4000 ms post so the ad has that long to load before runnable
        // checks isAdLoaded.
        loadFBInterstitialAd();
        if (!interstitialDismissed) {
            handler.postDelayed(runnable,4000);
        }
        // Priority order is grid photo, pattern, keypad, love, photo pattern, photo passcode,
        // emoji. For example, with both is_pattern and is_emoji non-empty, only the pattern mark
        // is shown. If all are empty, the marks are left untouched and the lock service is not
        // started.
        getLockState();
        if (is_gridphoto.length() != 0) {
            goneVisibility();
            imgSelectedPhotoGrid.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_pattern.length() != 0) {
            goneVisibility();
            imgSelectedPattern.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_keypad.length() != 0) {
            goneVisibility();
            imgSelectedKeypad.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_love.length() != 0) {
            goneVisibility();
            imgSelectedLove.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_pp.length() != 0) {
            goneVisibility();
            imgSelectedPP.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_ppasscode.length() != 0) {
            goneVisibility();
            imgSelectedPPasscode.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_emoji.length() != 0) {
            goneVisibility();
            imgSelectedEmoji.setVisibility(View.VISIBLE);
            startLock();
        }
        super.onResume();
    }
}
