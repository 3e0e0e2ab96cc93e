/*
 * Previews a lock-screen style and lets the user apply it. The saved or bundled wallpaper is shown
 * behind the preview, blurred with RenderScript when the seek-bar radius is above zero. A photo is
 * cut into the style's mask shape with the style overlay drawn on top. Tapping the photo leads to
 * a gallery pick, a copy into a temp file, a crop screen, and then makeMaskImage, which stores the
 * result in preferences as a Base64 PNG. onCreate must run TrimBitmap on the style's mask before
 * any makeMaskImage call, because that method reads the trimmed mask and the trim offsets. A
 * background thread refreshes the clock and date labels every second until onDestroy interrupts
 * it.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import colorflash.emojilockscreen.CropActivity;
import colorflash.emojilockscreen.R;

import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LockStylePreviewActivity extends RuntimePermissionsActivity {

    /**
     * Request codes that onActivityResult uses to tell the gallery result from the crop result.
     */
    public static final int REQUEST_CODE_GALLERY = 0x0;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TAG = "Tag";
    /**
     * blurConvert shrinks the wallpaper to this fraction before blurring, so a 1080x1920 image is
     * blurred at 324x576 and stretched back by the background drawable.
     */
    private static final float BITMAP_SCALE = 0.3f;
    /**
     * Static and shared by every instance. onCreate loads it from preferences, the seek bar
     * overwrites it, and the confirm button saves it. 0 means the wallpaper is shown unblurred.
     */
    static float BLUR_RADIUS = 10f;
    Bitmap wallpaperBitmap;
    int stylePosition;
    String maskPrefKey;
    /**
     * Left and top edges of the mask's opaque area, set by TrimBitmap and used by makeMaskImage to
     * place the masked photo back inside the full-size mask.
     */
    private int intStartWidth;
    private int intStartHeight;
    /**
     * Style mask cropped to its opaque bounding box; the photo is scaled to this size before
     * masking.
     */
    private Bitmap bitTrimShape;
    /**
     * Holds a copy of the picked gallery image so startCropImage can decode it from a file path.
     */
    private File mFileTemp;
    LinearLayout backgroundLayout;
    private DiscreteSeekBar seekBlur;
    private ImageView imgSlideStyle;
    private ImageView imgStyleYes;
    private TextView txt_LockName;
    TextView timeText;
    TextView dateText;

    private Thread myThread;
    private Runnable runnable;


    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    // convert from bitmap to Base64 string
    public static String encodeTobase64(Bitmap image) {
        // PNG is lossless, so the quality argument 100 has no effect. DEFAULT flags insert line
        // breaks, and decodeBase64 reads them back with the same flags.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    // convert from Base64 string to bitmap
    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on malformed text, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    private void openGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        startActivityForResult(gallery, REQUEST_CODE_GALLERY);
    }


    /**
     * The bitmap reaches the crop screen through the static field CropSource.bitmap rather than
     * the intent. The crop result comes back through CropActivity.cropped in onActivityResult.
     */
    private void startCropImage() {

        CropSource.bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

        Intent intent = new Intent(LockStylePreviewActivity.this, CropActivity.class);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Finds the bounding box of the non-transparent pixels. It leaves the left and top edges in
     * intStartWidth and intStartHeight, which makeMaskImage later uses as the draw offset. The
     * value -1 means "not found yet" in every scan. A fully transparent bitmap is rejected by
     * createBitmap.
     */
    public Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        //TRIM WIDTH - LEFT
        intStartWidth = -1;
        for (int x = 0; x < imgWidth; x++) {
            if (intStartWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        intStartWidth = x;
                        break;
                    }
                }
            } else break;
        }
        //TRIM WIDTH - RIGHT
        int intEndWidth = -1;
        for (int x = imgWidth - 1; x >= 0; x--) {
            if (intEndWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        intEndWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - TOP
        intStartHeight = -1;
        for (int y = 0; y < imgHeight; y++) {
            if (intStartHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        intStartHeight = y;
                        break;
                    }
                }
            } else break;
        }
        //TRIM HEIGHT - BOTTOM
        int intEndHeight = -1;
        for (int y = imgHeight - 1; y >= 0; y--) {
            if (intEndHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        intEndHeight = y;
                        break;
                    }
                }
            } else break;
        }

        // The end edges are inclusive. For example, opaque columns 10..89 and rows 20..79 give a
        // crop at (10,20) of size 80x60.
        return Bitmap.createBitmap(bmp, intStartWidth, intStartHeight, intEndWidth - intStartWidth + 1, intEndHeight - intStartHeight + 1);
    }

    /**
     * Returns a blurred bitmap at BITMAP_SCALE of the input size; 1000x2000 becomes 300x600. Any
     * exception, such as a radius outside what ScriptIntrinsicBlur accepts, yields null instead.
     */
    public static Bitmap blurConvert(Context context, Bitmap bmp) {
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * BITMAP_SCALE),
                    Math.round(bmp.getHeight() * BITMAP_SCALE), false);
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
            // Create the Renderscript instance that will do the work.
            RenderScript rs = RenderScript.create(context);
            // Allocate memory for Renderscript to work with
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation input = Allocation.createFromBitmap(rs, scaledBitmap);
            Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(input);
            theIntrinsic.forEach(output);
            // Copy the final bitmap created by the out Allocation to the outBitmap
            output.copyTo(blurredBitmap);
            // The RenderScript context is released only after the output has been copied into
            // blurredBitmap.
            rs.destroy();
            return blurredBitmap;
        } catch (Exception o) {
            return null;
        }
    }

    /**
     * Called from the counter thread, so the label updates are posted to the UI thread. "hh:mm" is
     * a 12-hour clock without AM/PM, so 14:05 shows as 02:05. Both labels take the "set_color"
     * preference, with white as the default.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Calendar cal = Calendar.getInstance();

                    SimpleDateFormat time = new SimpleDateFormat("hh:mm");
                    String formattedTime = time.format(cal.getTime());

                    SimpleDateFormat date = new SimpleDateFormat("EEEE, MMMM d");
                    String formattedDate = date.format(cal.getTime());

                    timeText.setText(formattedTime);
                    dateText.setText(formattedDate);

                    timeText.setTextColor(Utils.getPref(LockStylePreviewActivity.this, "set_color", Color.WHITE));
                    dateText.setTextColor(Utils.getPref(LockStylePreviewActivity.this, "set_color",  Color.WHITE));

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Loops until the thread is interrupted, calling doWork once per second.
     */
    class CountDownRunner implements Runnable {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag. Setting it again
                    // lets the while condition see it and end the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }

            }
        }
    }


    /**
     * In the first pass the photo is scaled to the trimmed mask, and DST_IN keeps photo pixels
     * only where the mask is opaque. In the second pass the result is placed at the trim offsets
     * on a canvas the size of the untrimmed mask, with the style overlay drawn above it. Example:
     * a 400x400 mask with opaque pixels from 50 to 349 trims to 300x300, the photo is scaled to
     * 300x300, and it is drawn at (50,50). The result is saved under maskPrefKey, which must
     * already be set.
     */
    public Bitmap makeMaskImage(Bitmap bmpPhoto) {
        //Photo frame - top bitmap
        Bitmap bmpShapeFull = BitmapFactory.decodeResource(getResources(), AppConst.arrLockStyleMask[stylePosition]);

        Bitmap result = Bitmap.createBitmap(bitTrimShape.getWidth(), bitTrimShape.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createScaledBitmap(bmpPhoto, bitTrimShape.getWidth(), bitTrimShape.getHeight(), false);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN multiplies the already-drawn photo by the mask's alpha; the mask's colours are
        // discarded.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        mCanvas.drawBitmap(bitTrimShape, 0, 0, paint);

        Bitmap dest = Bitmap.createBitmap(bmpShapeFull.getWidth(), bmpShapeFull.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap btmVignet = BitmapFactory.decodeResource(getResources(), AppConst.arrLockStyle[stylePosition]);
        Canvas mCan = new Canvas(dest);
        mCan.drawBitmap(result, intStartWidth, intStartHeight, null);
        mCan.drawBitmap(btmVignet, 0, 0, null);
        Utils.setPref(getApplicationContext(), maskPrefKey, encodeTobase64(dest));
        return dest;

    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Cancelled or failed pick and crop results are ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case REQUEST_CODE_GALLERY:

                    try {
                        // Streams the picked content URI into mFileTemp. If the copy fails, the
                        // error is logged and the crop screen is not opened.
                        InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();
                    } catch (Throwable e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // The crop screen's output is read from its static field. It is masked, shown
                    // in the preview and stored under this style's key, which is the same text as
                    // maskPrefKey.
                    Bitmap bmpCrop = CropActivity.cropped;
                    try {

                        imgSlideStyle.setImageBitmap(makeMaskImage(bmpCrop));
                        Utils.setPref(getApplicationContext(), "lock_style_photo_with_masking" + stylePosition, encodeTobase64(makeMaskImage(bmpCrop)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Any exception during setup is logged and ends setup early. If that happens before the
     * listeners or the clock thread are set up, they never are.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_lock_style);
        try {
            // The temp file goes to external storage when it is mounted, otherwise to the app's
            // private files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                mFileTemp = new File(Environment.getExternalStorageDirectory(),
                        AppConst.TEMP_PHOTO_FILE_NAME);

            } else {
                mFileTemp = new File(getFilesDir(), AppConst.TEMP_PHOTO_FILE_NAME);
            }
            imgSlideStyle = (ImageView) findViewById(R.id.imgSlideStyle);
            imgStyleYes = (ImageView) findViewById(R.id.imgLockStyleYes);
            seekBlur = (DiscreteSeekBar) findViewById(R.id.seekBarStyleBlur);
            backgroundLayout = (LinearLayout) findViewById(R.id.linSlideBg);
            BLUR_RADIUS = Utils.getPref(getApplicationContext(), "lock_wallpaper_blur_radious", 0f);
            // A wallpaper saved as Base64 under "set_bit_wallpaper_all" takes priority over the
            // bundled background.
            if(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null) != null){

                String image  = Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null);
                wallpaperBitmap = decodeBase64(image);

            }else {
                wallpaperBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_all);
            }

            if (BLUR_RADIUS == 0f) {
                backgroundLayout.setBackground(new BitmapDrawable(getResources(), wallpaperBitmap));

            } else {
                backgroundLayout.setBackground(new BitmapDrawable(getResources(), blurConvert(LockStylePreviewActivity.this, wallpaperBitmap)));

            }

            // The style index from the launching intent selects entries in both AppConst style
            // arrays; it defaults to 0.
            stylePosition = getIntent().getIntExtra("position", 0);

            Bitmap bmpPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.style_add_photo);
            bitTrimShape = TrimBitmap(BitmapFactory.decodeResource(getResources(), AppConst.arrLockStyleMask[stylePosition]));

            maskPrefKey = "lock_style_photo_with_masking" + stylePosition;
            // Style 0 has no photo, so the photo view is hidden. The confirm button clears
            // "lock_style_photo" for this style.
            if (stylePosition == 0)
                imgSlideStyle.setVisibility(View.GONE);
            // A masked photo saved earlier for this style is reused. Otherwise the placeholder
            // image is masked, and makeMaskImage also saves it under maskPrefKey.
            if (Utils.getPref(getApplicationContext(), "lock_style_photo_with_masking" + stylePosition, null) != null) {
                String strPhoto = Utils.getPref(getApplicationContext(), "lock_style_photo_with_masking" + stylePosition, null);
                imgSlideStyle.setImageBitmap(decodeBase64(strPhoto));
            } else {
                imgSlideStyle.setImageBitmap(makeMaskImage(bmpPhoto));
            }


            imgSlideStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Permission handling lives in the base activity; the gallery opens from
                    // onPermissionsGranted.
                    startGallaryCheck();
                }
            });
            imgStyleYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // "lock_style_photo" stores the preference key of the masked image, not the
                    // image itself.
                    if (stylePosition == 0) {
                        Utils.setPref(getApplicationContext(), "lock_style_photo", null);
                    } else {
                        Utils.setPref(getApplicationContext(), "lock_style_photo", maskPrefKey);
                    }
                    Utils.setPref(getApplicationContext(), "lock_wallpaper_blur_radious", BLUR_RADIUS);
                    Utils.setPref(getApplicationContext(), Utils.PRF_Set_Style_Position, stylePosition);
                    Toast.makeText(getApplicationContext(), "Applied successfully!", Toast.LENGTH_SHORT).show();
                    onBackPressed();


                }
            });

            // The radius is truncated to int for the seek bar, so 7.6 shows as 7.
            seekBlur.setProgress((int) BLUR_RADIUS);

            seekBlur.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        BLUR_RADIUS = value;
                        if (BLUR_RADIUS == 0.0f) {

                            backgroundLayout.setBackground(new BitmapDrawable(getResources(), wallpaperBitmap));
                            return;
                        }
                        Bitmap bitmap = blurConvert(getApplicationContext(), wallpaperBitmap);
                        if (bitmap != null) {
                            backgroundLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }

            });

            timeText = (TextView) findViewById(R.id.tv_Time);
            dateText = (TextView) findViewById(R.id.tv_date);
            txt_LockName = (TextView) findViewById(R.id.txt_LockName);


            myThread = null;
            // The clock thread starts only after timeText and dateText are assigned, since doWork
            // writes to them.
            runnable = new CountDownRunner();
            myThread= new Thread(runnable);
            myThread.start();

            // An empty display name is replaced by "Slide to unlock", and that text is also saved
            // as the preference.
            String name= Utils.getPref(this, "display_name", "");
            if(name.length() != 0){
                txt_LockName.setText(name);
            }else{
                Utils.setPref(this, "display_name", "Slide to unlock");
                txt_LockName.setText("Slide to unlock");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the counter thread that onCreate started.
        if (myThread != null) {
            myThread.interrupt();
        }
    }

    /**
     * The gallery opens only for request code 200; other grants do nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }
}
