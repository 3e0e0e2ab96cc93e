/*
 * Lets the user pick a gallery photo, crop it and cut it to a chosen shape for the grid photo
 * password. A picked image is copied to a temp file and decoded into CropSource.bitmap before
 * CropActivity starts. The crop result is then saved as Base64 PNG, unmasked under "set_code_ori_"
 * and masked under "set_code_". Choosing a shape stores its resource id under "set_code_shape" and
 * runs doBack. That task re-masks the unmasked original off the UI thread behind a progress
 * dialog, then redraws through setPhotoShape. The done and edit buttons both require
 * "set_code_ori_" to exist.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import colorflash.emojilockscreen.CropActivity;
import colorflash.emojilockscreen.R;

import com.github.ybq.android.spinkit.style.CubeGrid;
import com.talmetro.isoftsmiley.ilocker.util.AppConst;
import com.talmetro.isoftsmiley.ilocker.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DesignGridPhotoPasswordActivity extends RuntimePermissionsActivity {

    private ImageView imgBack, imgPinDone, imgPinEdit, imgPinShapeDone;
    LinearLayout passcodeView;
    RelativeLayout pinShapeView, pinEditView;
    Dialog progressDialog;
    /**
     * Resource id of the last masking shape tapped in the list. It is set on the UI thread before
     * doBack starts and read in doBack's background step.
     */
    int maskShape = 0;
    /**
     * Distinguishes the gallery result (0) from the crop result (3) in onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x0, REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TAG = "Tag";
    /**
     * Temporary copy of the picked image, which startCropImage decodes.
     */
    private File mFileTemp;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_gridphoto_password);
        // Uses external storage when it is mounted and falls back to the app's private files
        // directory otherwise.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), AppConst.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), AppConst.TEMP_PHOTO_FILE_NAME);
        }
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgPinDone = (ImageView) findViewById(R.id.imgPinDone);
        imgPinEdit = (ImageView) findViewById(R.id.imgPinEdit);
        imgPinShapeDone = (ImageView) findViewById(R.id.imgPinShapeDone);
        passcodeView = (LinearLayout) findViewById(R.id.linPasscodeView);
        pinShapeView = (RelativeLayout) findViewById(R.id.relViewPinShape);
        pinEditView = (RelativeLayout) findViewById(R.id.relViewPinEdit);
        RecyclerView recycleList = (RecyclerView) findViewById(R.id.rcyviewPinShape);
        LinearLayoutManager horizontalLayoutManagaer1
                = new LinearLayoutManager(DesignGridPhotoPasswordActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycleList.setLayoutManager(horizontalLayoutManagaer1);
        DesignGridPhotoPasswordActivity.ShapesAdapter adapter = new DesignGridPhotoPasswordActivity.ShapesAdapter(this, AppConst.arrPinShapes);
        recycleList.setAdapter(adapter);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgPinDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is allowed only after a cropped photo has been saved. Without one, a
                // toast asks for an image.
                String temp = Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null);
                if (temp != null) {
                    Intent intent = new Intent(getApplicationContext(), PasswordGridPhotoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                } else {
                    Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closes the shape list and shows the edit panel again.
        imgPinShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinShapeView.setVisibility(View.GONE);
                pinEditView.setVisibility(View.VISIBLE);
            }
        });
        imgPinEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the shape list also needs a saved photo, since a shape change re-masks
                // it.
                String temp = Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null);
                if (temp != null) {
                    pinShapeView.setVisibility(View.VISIBLE);
                    pinEditView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The listener stays registered, so the height is recomputed on every global layout pass.
        ViewTreeObserver vto = passcodeView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = passcodeView.getLayoutParams();
                int width = passcodeView.getMeasuredWidth();
                // Keeps a 3:4 aspect ratio. For example, a width of 300 px gives (int) 399.9 = 399
                // px of height.
                params.height = (int) (width * 1.333);
            }
        });

        passcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPermissionsGranted opens the gallery when it receives request code 200.
                startGallaryCheck();
            }
        });
        setPhotoShape();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, which sets the progressDialog field
     * that onPostExecute dismisses later. Masking and Base64 encoding run in doInBackground.
     */
    class doBack extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg_Set_Shape();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String temp = Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null);
            if (temp != null) {
                // Masks the unmasked original, not the current "set_code_" image, so switching
                // shapes does not cut an already-cut picture.
                Utils.setPref(DesignGridPhotoPasswordActivity.this, "set_code_", encodeTobase64(makeMaskImage(decodeBase64(Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null)), maskShape)));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setPhotoShape();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * With a saved image, it masks the stored "set_code_" bitmap again with the current shape
     * (square by default) and uses the result as the background. Without one, the background is
     * the chosen shape drawable, or the add-grid icon if no shape has been chosen.
     */
    public void setPhotoShape() {
        String temp = Utils.getPref(this, "set_code_", null);
        if (temp != null) {
            Bitmap bitmap = decodeBase64(Utils.getPref(this, "set_code_", null));
            BitmapDrawable ob = new BitmapDrawable(getResources(), makeMaskImage(bitmap, Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square)));
            passcodeView.setBackground(ob);
        } else {
            passcodeView.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.ic_add_grid_style));
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 or fails. IOExceptions are logged, not
     * rethrown, and neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        byte[] buffer = new byte[1024];

        int bytesRead = 0;
        try {
            bytesRead = input.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        while (bytesRead != -1) {
            try {
                // A failed write is only logged, and the loop moves on to the next chunk.
                output.write(buffer, 0, bytesRead);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bytesRead = input.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                // Forcing -1 ends the loop after a failed read, so the loop cannot keep retrying.
                bytesRead = -1;
            }
        }
    }

    @SuppressWarnings("null")
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and crops are ignored.
        if (resultCode == RESULT_OK) {
            // The gallery case copies the picked content into mFileTemp and then starts cropping.
            // The crop case saves the result and returns early, so super is called only for the
            // gallery case.
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:

                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        // The output is closed before startCropImage, so the file is fully written
                        // when decodeFile reads it.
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

                    // The crop result comes through CropActivity's static field rather than the
                    // result intent.
                    Bitmap bitmap = CropActivity.cropped;
                    try {
                        // The unmasked original is stored first so later shape changes can re-mask
                        // it. If the bitmap is null, compress throws, the exception is swallowed,
                        // and nothing is saved.
                        Utils.setPref(this, "set_code_ori_", encodeTobase64(bitmap));
                        passcodeView.setBackground(new BitmapDrawable(getResources(), makeMaskImage(bitmap, Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square))));
                        Utils.setPref(this, "set_code_", encodeTobase64(makeMaskImage(bitmap, Utils.getPref(this, "set_code_shape", R.drawable.shape_photo_grid_square))));

                    } catch (Exception e) {

                    }
                    return;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        switch (requestCode) {
            // Request code 200 is the only one handled, and it opens the picker.
            case 200:
                openGallery();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    private void openGallery() {
        // ACTION_PICK with an image MIME type asks for one image, which is returned as
        // REQUEST_CODE_GALLERY.
        Intent iGallery = new Intent(Intent.ACTION_PICK);
        iGallery.setType("image/*");
        startActivityForResult(iGallery, REQUEST_CODE_GALLERY);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void startCropImage() {
        // Returns null if the file cannot be decoded. That null is what CropSource.bitmap receives.
        Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
        // The decoded bitmap goes into the static CropSource field, not into the intent.
        CropSource.bitmap = bitmap;
        Intent intent = new Intent(this, CropActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. The flags match decodeBase64.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        // DEFAULT inserts line breaks into the output, and decodeBase64 decodes with the same
        // flag.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Throws IllegalArgumentException on malformed Base64. BitmapFactory returns null if the
        // bytes are not a decodable image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Returns a bitmap the size of the shape resource: the photo inside the shape over a white
     * fill, and transparent outside it. For example, a 400×300 photo with a 200×200 shape is
     * stretched to 200×200 without keeping its aspect ratio.
     */
    public Bitmap makeMaskImage(Bitmap photoBitmap, int shapeImageResourceId) {

        // Load shape bitmap
        Bitmap shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeImageResourceId);

        // Make a background of shape bitmap with alpha
        Bitmap alphaBitmap = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Scale the photo to the shape size and cut it out with the shape
        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, shapeBitmap.getWidth(), shapeBitmap.getHeight(), false);
        Canvas mCanvas = new Canvas(alphaBitmap);
        Paint mPaintAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already on the canvas only where the shape is opaque, scaled by
        // the shape's alpha.
        mPaintAlpha.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The photo is drawn first as the destination, so the following shape draw acts as its
        // stencil.
        mCanvas.drawBitmap(photoBitmap, 0f, 0f, null);
        mCanvas.drawBitmap(shapeBitmap, 0f, 0f, mPaintAlpha);

        //create white background
        Bitmap whiteBg = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap whiteBg2 = Bitmap.createBitmap(whiteBg.getWidth(), whiteBg.getHeight(), Bitmap.Config.ARGB_8888);
        // The white canvas is cut with the same shape to make a white silhouette behind the photo.
        // Transparent parts of the photo inside the shape then show white.
        whiteBg2.eraseColor(Color.WHITE);
        Bitmap whiteShapeBitmap = Bitmap.createBitmap(whiteBg2.getWidth(), whiteBg2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas whiteShapeCanvas = new Canvas(whiteShapeBitmap);
        whiteShapeCanvas.drawBitmap(whiteBg2, 0, 0, null);
        //resize paint canvas bitmap to fit whitebg
        shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap, whiteBg2.getWidth(), whiteBg2.getHeight(), false);
        whiteShapeCanvas.drawBitmap(shapeBitmap, 0.0f, 0.0f, mPaintAlpha);
        mPaintAlpha.setXfermode(null);

        // The white silhouette is drawn first and the cut photo on top of it.
        Canvas canvas = new Canvas(whiteBg);
        canvas.drawBitmap(whiteShapeBitmap, 0, 0, null);
        canvas.drawBitmap(alphaBitmap, 0f, 0f, null);
        // Return masked image
        return whiteBg;
    }

    /**
     * Shows AppConst.arrPinShapes as thumbnails. Tapping position i selects
     * AppConst.arrPinMaskingShapes[i], so the two arrays are matched by index. The item count
     * comes from the dataset passed in.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = (ImageView) v.findViewById(R.id.imgViewPatternShape);
            }
        }

        public ShapesAdapter(Context context, Integer[] dataset) {
            mContext = context;
            mDataSet = dataset;
        }

        @Override
        public DesignGridPhotoPasswordActivity.ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_pattern_shape_recycleview, parent, false);
            return new DesignGridPhotoPasswordActivity.ShapesAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DesignGridPhotoPasswordActivity.ShapesAdapter.ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrPinShapes[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assigned before the comparison because doBack reads this field when it runs.
                    maskShape = AppConst.arrPinMaskingShapes[position];
                    // Tapping the shape already saved does nothing, which avoids re-masking the
                    // photo needlessly.
                    if (Utils.getPref(mContext, "set_code_shape", R.drawable.shape_photo_grid_square) != maskShape) {
                        try {
                            Utils.setPref(mContext, "set_code_shape", maskShape);
                            // Each tap creates a new task, since an AsyncTask instance can be
                            // executed only once.
                            new doBack().execute();
                        } catch (Exception | OutOfMemoryError e) {

                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }
    }

    /**
     * Builds a borderless, untitled progress dialog with a CubeGrid spinner. The progressDialog
     * field it assigns is what doBack's onPostExecute checks and dismisses.
     */
    private void dlg_Set_Shape() {
        try {
            progressDialog = new Dialog(DesignGridPhotoPasswordActivity.this, R.style.Dialog_No_Border);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dlg_progress);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressPasscode);
            progressBar.setIndeterminateDrawable(new CubeGrid());
            progressDialog.show();
        } catch (Exception e) {
        }

    }
}
