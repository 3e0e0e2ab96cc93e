/*
 * Sets the two photo slots, normal and light, of a photo pattern lock. Each slot is the user's
 * cropped photo, cut to a chosen shape. The state shared across callbacks is selectedImage plus
 * three preference keys: the original photo, the shaped result and the shape resource id.
 * onCodeClick or an edit button sets this state, and onActivityResult, doBack and setPhotoShape
 * read it. A slot tap starts the gallery check. The picked image is copied to mFileTemp, decoded
 * for CropActivity, and the crop result is stored as base64 PNG under the original key, then
 * masked and stored under the shaped key. Picking a new shape re-masks the stored original on an
 * AsyncTask behind a progress dialog.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class DesignPhotoPatternPasswordActivity extends RuntimePermissionsActivity {


    private LinearLayout linViewPPEdit;
    RelativeLayout shapeLayout;
    private ImageView imgNormal, imgLight, imgBack, imgPPDone, imgPPEditNormal, imgPPEditLight, imgPPShapeDone;
    private File mFileTemp;
    public final int REQUEST_CODE_CROP_IMAGE = 3;
    public final int REQUEST_CODE_GALLERY = 0;
    public final String TAG = "Tag";
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    ImageView selectedImage = null;
    String oriPrefKey = null;
    String shapedPrefKey = null;
    String shapePrefKey = null;
    int selectedShapeRes = 0;

    /**
     * Copies in 1024-byte chunks until read returns -1 or fails. Read and write IOExceptions are
     * printed, not thrown, so the caller sees no failure.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        while (true) {
            int len;
            try {
                len = input.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                len = -1;
            }
            if (len == -1) {
                return;
            }
            try {
                // A failed write prints its error and drops that chunk, and the loop goes on with
                // the next read.
                output.write(buffer, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base64.DEFAULT matches encodeTobase64. decodeByteArray returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

    }

    Dialog progressDialog;

    /**
     * Builds a borderless, untitled dialog whose progress bar spins a CubeGrid drawable, and keeps
     * it in progressDialog so that doBack.onPostExecute can dismiss it. Any exception here is only
     * logged.
     */
    private void dlg_Set_Shape() {
        try {

            this.progressDialog = new Dialog(this, R.style.Dialog_No_Border);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setContentView(R.layout.dlg_progress);
            ((ProgressBar) this.progressDialog.findViewById(R.id.progressPasscode)).setIndeterminateDrawable(new CubeGrid());
            this.progressDialog.show();


        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * PNG keeps the alpha channel, so the transparent area around a masked shape survives storage.
     * The quality value 100 is ignored for this lossless format. The full encoded string is also
     * written to the debug log.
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
     * The picked image comes back in onActivityResult under REQUEST_CODE_GALLERY, with its content
     * Uri in data.getData().
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    private void startCropImage() {
        // The image reaches CropActivity through the static CropSource.bitmap, decoded from
        // mFileTemp. The crop result comes back through the static CropActivity.cropped.
        CropSource.bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
        Intent intent = new Intent(this, CropActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Returns a bitmap the size of the mask_id drawable. The photo shows only where the mask is
     * opaque, and everything outside the shape is transparent. With DST_IN, the photo already on
     * the canvas keeps its pixels, scaled by the mask's alpha at each point. For example, a
     * 200x200 mask gives a 200x200 result whatever the photo's size, because the photo is
     * stretched without filtering to fit.
     */
    public Bitmap makeMaskImage(Bitmap source, int mask_id) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), mask_id);
        // source is scaled to the mask's size
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap myBitmap = Bitmap.createScaledBitmap(source, mask.getWidth(), mask.getHeight(), false);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(myBitmap, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);

        // mutableBitmap is the returned image, built as a white shape underneath with the
        // photo-in-shape drawn on top.
        Bitmap mutableBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap whiteBitmap = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        whiteBitmap.eraseColor(Color.WHITE);


        // This builds a white copy of the mask shape with the same DST_IN paint. Drawing the photo
        // over it turns see-through photo pixels inside the shape white, while pixels
        // outside the shape stay transparent.
        Bitmap tempOutline = Bitmap.createBitmap(whiteBitmap.getWidth(), whiteBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas outlineCanvas = new Canvas(tempOutline);
        outlineCanvas.drawBitmap(whiteBitmap, 0, 0, null);
        // whiteBitmap already has the mask's size, so this scaling keeps the mask at its own
        // dimensions.
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, whiteBitmap.getWidth(), whiteBitmap.getHeight(), false);
        outlineCanvas.drawBitmap(scaledMask, 0, 0, mPaint);
        mPaint.setXfermode(null);

        Canvas overlayCanvas = new Canvas(mutableBitmap);
        overlayCanvas.drawBitmap(tempOutline, 0, 0, null);
        overlayCanvas.drawBitmap(result, 0, 0, null);

        return mutableBitmap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, such as a cancelled pick or crop, are dropped without
        // reaching super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                mFileTemp);
                        // The stream is copied in full to mFileTemp before either stream is
                        // closed. A null data, Uri or stream, or any other failure, lands in the
                        // Throwable catch, and then no crop is started.
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();

                        startCropImage();

                    } catch (Throwable e) {
                        Log.e(TAG, "Error while creating temp file", e);

                    }
                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    // The original crop is stored first, so that a later shape change in doBack
                    // can re-mask it without another pick. The mask uses the slot's stored shape
                    // and falls back to photo_shape_1 when none is set.
                    Bitmap originalBitmap = CropActivity.cropped;
                    try {
                        String stringImage = encodeTobase64(originalBitmap);
                        Utils.setPref(this, oriPrefKey, stringImage);
                        Bitmap maskedImg = makeMaskImage(originalBitmap, Utils.getPref(this, shapePrefKey, R.drawable.photo_shape_1));
                        selectedImage.setImageBitmap(maskedImg);
                        Utils.setPref(this, this.shapedPrefKey, encodeTobase64(maskedImg));

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());

                    }
                    // Returns here, while the gallery case breaks and goes on to
                    // super.onActivityResult.
                    return;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Keeps the tapped slot and its keys, so a crop result that reaches a recreated screen still
     * lands on that slot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedImage != null) {
            outState.putInt("selectedImage", selectedImage.getId());
            outState.putString("oriPrefKey", oriPrefKey);
            outState.putString("shapedPrefKey", shapedPrefKey);
            outState.putString("shapePrefKey", shapePrefKey);
        }
    }

    /**
     * Sets selectedImage and the three keys from the tapped view's id. An id matching neither case
     * leaves the keys from the previous selection. The view is dimmed to half alpha for 100 ms as
     * press feedback, which is why v is final for the delayed Runnable.
     */
    public void onCodeClick(final View v) {
        selectedImage = (ImageView) v;
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.imgPhotoPatternNormal:
                oriPrefKey = "set_pp_normal_ori";
                shapedPrefKey = "set_pp_normal_shaped";
                shapePrefKey = "set_pp_shape_normal";
                break;
            case R.id.imgPhotoPatternLight:
                oriPrefKey = "set_pp_light_ori";
                shapedPrefKey = "set_pp_light_shaped";
                shapePrefKey = "set_pp_shape_light";
                break;
        }
        startGallaryCheck();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_photo_pattern_password);
        if (savedInstanceState != null) {
            // With no saved id, the lookup uses View.NO_ID and findViewById returns null, so
            // selectedImage stays null.
            selectedImage = (ImageView) findViewById(savedInstanceState.getInt("selectedImage", View.NO_ID));
            oriPrefKey = savedInstanceState.getString("oriPrefKey");
            shapedPrefKey = savedInstanceState.getString("shapedPrefKey");
            shapePrefKey = savedInstanceState.getString("shapePrefKey");
        }
        // The temp copy of the picked image goes to external storage when it is mounted, and to
        // the app's own files directory otherwise, under the same file name.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        imgNormal = (ImageView) findViewById(R.id.imgPhotoPatternNormal);
        imgLight = (ImageView) findViewById(R.id.imgPhotoPatternLight);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgPPDone = (ImageView) findViewById(R.id.imgPPDone);
        imgPPEditNormal = (ImageView) findViewById(R.id.imgPPEditNormal);
        imgPPEditLight = (ImageView) findViewById(R.id.imgPPEditLight);
        imgPPShapeDone = (ImageView) findViewById(R.id.imgPPShapeDone);
        linViewPPEdit = (LinearLayout) findViewById(R.id.linViewPPEdit);
        shapeLayout = (RelativeLayout) findViewById(R.id.relViewPPShape);
        RecyclerView rv_shapes = (RecyclerView) findViewById(R.id.rcyviewPPShape);
        rv_shapes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The activity is passed both as the owner and as the Context. The owner lets click
        // handlers reach selectedShapeRes, shapePrefKey and doBack.
        ShapesAdapter adapter = new ShapesAdapter(this, this, AppConst.arrLoveShapes);
        rv_shapes.setAdapter(adapter);

        // Runs after both slot views are found, because it fills imgNormal and imgLight from
        // stored preferences.
        setBothPhotoShapes();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgPPDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is allowed only once both slots have a shaped image stored. Otherwise a
                // toast is shown and the screen stays.
                if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null) != null
                        && Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null) != null) {
                    Intent homeIntent = new Intent(getApplicationContext(), PasswordPhotoPatternActivity.class);
                    startActivity(homeIntent);
                    DesignPhotoPatternPasswordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                } else {
                    Toast.makeText(DesignPhotoPatternPasswordActivity.this, "Need to add images first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgPPShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeLayout.setVisibility(View.GONE);
                linViewPPEdit.setVisibility(View.VISIBLE);
            }
        });
        imgPPEditNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeLayout.setVisibility(View.VISIBLE);
                linViewPPEdit.setVisibility(View.GONE);
                // The slot and its keys are chosen before the shape list opens, so a later shape
                // tap re-masks this slot's photo.
                selectedImage = imgNormal;
                oriPrefKey = "set_pp_normal_ori";
                shapedPrefKey = "set_pp_normal_shaped";
                shapePrefKey = "set_pp_shape_normal";
            }
        });
        imgPPEditLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeLayout.setVisibility(View.VISIBLE);
                linViewPPEdit.setVisibility(View.GONE);
                selectedImage = imgLight;
                oriPrefKey = "set_pp_light_ori";
                shapedPrefKey = "set_pp_light_shaped";
                shapePrefKey = "set_pp_shape_light";
            }
        });
    }


    /**
     * Each tap compares the tapped shape with the slot's stored one, using photo_shape_0 when none
     * is stored. Only a different shape is saved, and only then is doBack started to re-mask the
     * slot. Tapping the current shape again does nothing.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;
        final DesignPhotoPatternPasswordActivity activity;


        public ShapesAdapter(DesignPhotoPatternPasswordActivity activity, Context context, Integer[] dataSet) {
            this.activity = activity;
            this.mContext = context;
            this.mDataSet = dataSet;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.row_pattern_shape_recycleview, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.mDataSet.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
            viewHolder.imgView.setImageResource(AppConst.arrLoveShapes[pos]);
            viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.selectedShapeRes = AppConst.arrLoveShapes[pos];
                    if (Utils.getPref(activity, activity.shapePrefKey, R.drawable.photo_shape_0) != activity.selectedShapeRes) {
                        try {

                            Utils.setPref(activity, activity.shapePrefKey, activity.selectedShapeRes);
                            new doBack().execute();
                        } catch (Exception | OutOfMemoryError e) {

                        }
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View view) {
                super(view);
                this.imgView = (ImageView) view.findViewById(R.id.imgViewPatternShape);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                openGallery();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    /**
     * Runs the re-mask off the main thread. onPreExecute shows the progress dialog on the UI
     * thread, doInBackground masks and stores the image, and onPostExecute redraws the slot and
     * dismisses the dialog.
     */
    class doBack extends AsyncTask {
        doBack() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg_Set_Shape();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // If the slot has no original photo yet, nothing is stored, and setPhotoShape later
            // shows the bare shape resource.
            if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, oriPrefKey, null) != null) {
                // Decodes the stored original, masks it with selectedShapeRes, which was set just
                // before this task started, then re-encodes the result into the slot's shaped key.
                Utils.setPref(DesignPhotoPatternPasswordActivity.this, shapedPrefKey, encodeTobase64(makeMaskImage(decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, oriPrefKey, null)), selectedShapeRes)));
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object param) {
            super.onPostExecute(param);
            setPhotoShape();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each slot shows its stored shaped image when present. Otherwise it shows its stored shape
     * resource, or photo_shape_1 when no shape is stored either.
     */
    public void setBothPhotoShapes() {
        if (Utils.getPref(this, "set_pp_normal_shaped", null) != null) {
            imgNormal.setImageBitmap(decodeBase64(Utils.getPref(this, "set_pp_normal_shaped", null)));
        } else {
            imgNormal.setImageResource(Utils.getPref(this, "set_pp_shape_normal", R.drawable.photo_shape_1));
        }
        if (Utils.getPref(this, "set_pp_light_shaped", null) != null) {
            imgLight.setImageBitmap(decodeBase64(Utils.getPref(this, "set_pp_light_shaped", null)));
        } else {
            imgLight.setImageResource(Utils.getPref(this, "set_pp_shape_light", R.drawable.photo_shape_1));
        }
    }

    /**
     * Applies the same rule as setBothPhotoShapes, but only to the slot currently in
     * selectedImage, using the current keys.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, shapedPrefKey, null) != null) {
            selectedImage.setImageBitmap(decodeBase64(Utils.getPref(this, shapedPrefKey, null)));
        } else {
            selectedImage.setImageResource(Utils.getPref(this, shapePrefKey, R.drawable.photo_shape_1));
        }
    }
}
