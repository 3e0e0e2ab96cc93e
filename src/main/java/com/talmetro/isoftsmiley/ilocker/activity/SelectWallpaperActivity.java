/*
 * Lets the user set the lock-screen wallpaper from the gallery or open an in-app wallpaper list.
 * On the gallery path, the picked image is copied to mFileTemp, decoded into CropSource.bitmap and
 * cropped in CropActivity. The result is read back from CropActivity.cropped, stored as Base64 PNG
 * under two preference keys, and the style preview is opened. The gallery and app thumbnails are
 * rebuilt from their Base64 preferences in onCreate and onResume respectively. An AdMob
 * interstitial is created and loaded in onCreate, shown when a row is tapped if it is ready, and
 * reloaded each time it closes.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import colorflash.emojilockscreen.CropActivity;
import colorflash.emojilockscreen.R;

import com.github.ybq.android.spinkit.style.CubeGrid;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SelectWallpaperActivity extends RuntimePermissionsActivity {

    private ImageView imgBack;
    private ImageView imgSelectedGallery, imgSelectedApp;
    private RelativeLayout relGallery, relApp;
    private Dialog dialog;
    private AdView mAdView;


    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAdMob;

    /**
     * Builds a borderless, untitled progress dialog with a CubeGrid spinner drawable and shows it.
     * Any exception during setup is swallowed, and the dialog is simply not shown.
     */
    private void dlg_Set_Shape() {
        try {
            dialog = new Dialog(this,
                    R.style.Dialog_No_Border);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_progress);

            ProgressBar progressPasscode = (ProgressBar) dialog.findViewById(R.id.progressPasscode);
            CubeGrid cubeGrid = new CubeGrid();
            progressPasscode.setIndeterminateDrawable(cubeGrid);

            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes from each
     * chunk so a short final read is not padded. Neither stream is closed here; the caller does
     * that.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

    /**
     * Base64.DEFAULT accepts the line breaks that encodeTobase64 inserts.
     * Returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static final String TAG = "Tag";
    private File mFileTemp;
    /**
     * onActivityResult switches on these request codes: 0 for the picker result and 3 for the crop
     * result.
     */
    public static final int REQUEST_CODE_GALLERY = 0x0;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT wraps the output
     * with line breaks, which decodeBase64 accepts. The whole encoded string is written to the
     * debug log.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }


    /**
     * The result comes back to onActivityResult under REQUEST_CODE_GALLERY, with the picked
     * content URI in data.getData().
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * The bitmap is handed to the crop screen through a static field of CropSource, not through the
     * intent. decodeFile gives null if the temp file is not a readable image.
     */
    private void startCropImage() {

        CropSource.bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
        Intent intent = new Intent(this, CropActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before the switch, so super.onActivityResult is
        // skipped in that case.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                try {

                    // Needs mFileTemp, which onCreate sets. Any Throwable while opening or copying
                    // is logged, and the crop screen is not started.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    startCropImage();

                } catch (Throwable e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The cropped image is read from a static field of CropActivity rather than from
                // the result intent.
                Bitmap crop = CropActivity.cropped;
                try {
                    imgSelectedGallery.setImageBitmap(crop);
                    String encodedImage = encodeTobase64(crop);
                    // The same encoded string is written to both keys. The "gallery" key is the
                    // one onCreate reads back for this screen's thumbnail.
                    Utils.setPref(getApplicationContext(), "set_bit_wallpaper_gallery", encodedImage);
                    Utils.setPref(getApplicationContext(), "set_bit_wallpaper_all", encodedImage);

                    Toast.makeText(getApplicationContext(), "Wallpaper set successfully!", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(SelectWallpaperActivity.this, LockStylePreviewActivity.class);
                    // Passes the saved style position, defaulting to 0, so the preview opens on
                    // the selected style.
                    intent.putExtra("position", Utils.getPref(getApplicationContext(), Utils.PRF_Set_Style_Position, 0));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Reloading in onAdClosed means a fresh ad starts loading after every close, ready for the
     * next row tap.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        };
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wallpaper);

        // The ad must be created before loadAdmobAd runs, because loadAdmobAd calls loadAd on this
        // field.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSelectedGallery = (ImageView) findViewById(R.id.imgViewSelectGallery);
        imgSelectedApp = (ImageView) findViewById(R.id.imgViewSelectApp);

        relGallery = (RelativeLayout) findViewById(R.id.relSelectGallery);
        relApp = (RelativeLayout) findViewById(R.id.relSelectApp);

        if (Utils.getPref(getApplicationContext(), "set_bit_wallpaper_gallery", null) != null) {
            imgSelectedGallery.setImageBitmap(decodeBase64(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_gallery", null)));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        relGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no ad is loaded this does nothing, and navigation continues either way.
                showAdmobInterstitial();

                startGallaryCheck();

                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        relApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAdmobInterstitial();

                startActivity(new Intent(SelectWallpaperActivity.this, SelectAppWallpaperActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // The temp file goes in the external storage root when media is mounted, and in the app's
        // private files directory otherwise.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), AppConst.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), AppConst.TEMP_PHOTO_FILE_NAME);
        }


    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
        // The gallery opens only for request code 200; grants for any other code are ignored.
        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onResume() {
        // Read on every resume, so an app wallpaper stored while this screen was in the background
        // shows when the user returns.
        if (Utils.getPref(getApplicationContext(), "set_bit_wallpaper_app", null) != null) {
            imgSelectedApp.setImageBitmap(decodeBase64(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_app", null)));

        }
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * A denial leaves the screen as it is and does not open the gallery.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }
}
