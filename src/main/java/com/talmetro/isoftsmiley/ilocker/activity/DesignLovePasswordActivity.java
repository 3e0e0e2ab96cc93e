/*
 * Lets the user build a ten-tile photo passcode. A tapped tile picks a gallery image, which is
 * copied to a temp file, cropped by CropActivity, masked with the current shape drawable and
 * stored as Base64 PNG. Each tile i keeps two preference keys: "set_love_code_ori_i" holds the
 * unmasked crop and "set_love_code_i" holds the masked image that setPhotoShape shows. Choosing a
 * different shape in the horizontal list saves it under "set_love_code_shape" and runs doBack,
 * which re-masks every stored original off the main thread behind a progress dialog and then
 * refreshes the tiles. onCodeClick must run before a crop result arrives, because it picks the
 * target view and keys.
 */
package com.talmetro.isoftsmiley.ilocker.activity;

import android.app.Activity;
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
import android.os.Build;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

/**
 * Tile geometry is worked out once from the measured layout width, and tile images are rebuilt
 * from preferences on every creation and after every shape change.
 */
public class DesignLovePasswordActivity extends RuntimePermissionsActivity {
    private ImageView imgBack;
    private ImageView imgLoveDone;
    private ImageView imgLoveEdit;
    private ImageView imgLoveShapeDone;

    /**
     * Written by the shape list's click handler and read by doBack's background loop as the mask
     * drawable id; being static, it outlives this activity instance.
     */
    public static int selectedShape;


    /**
     * Item count comes from the array passed in, but each image and click value comes from
     * AppConst.arrLoveShapes, so the two must be the same length; onCreate passes that same array.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;

        public ShapesAdapter(Context context, Integer[] objects) {
            mContext = context;
            mDataSet = objects;
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound, so the click maps to the shape
                    // drawn in that row.
                    selectedShape = AppConst.arrLoveShapes[position];
                    // Compares against the stored shape, with photo_shape_0 as the default when
                    // none has been saved.
                    int shapeID = Utils.getPref(mContext, "set_love_code_shape", R.drawable.photo_shape_0);
                    // Tapping the shape already in use does nothing, so no re-mask pass runs.
                    if (shapeID != selectedShape) {
                        try {
                            // The preference is written before doBack starts, so setPhotoShape's
                            // fallback in onPostExecute already shows the new shape for tiles with
                            // no photo.
                            Utils.setPref(mContext, "set_love_code_shape", selectedShape);
                            // A fresh doBack is made for each change because an AsyncTask instance
                            // can only be executed once.
                            new doBack().execute();
                        } catch (Exception ignored){
                        } catch (OutOfMemoryError outOfMemoryError){
                        }


                    }

                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_pattern_shape_recycleview, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.imgViewPatternShape);
            }
        }
    }

    /**
     * Target of the gallery copy; onCreate places it on external storage when mounted, otherwise
     * in the app's files directory, and startCropImage decodes it.
     */
    private File mFileTemp;
    /**
     * Distinct request codes let onActivityResult route the crop result apart from the gallery
     * result.
     */
    public final int REQUEST_CODE_CROP_IMAGE = 3;
    public final int REQUEST_CODE_GALLERY = 0;
    public final String TAG = "Tag";
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private ImageView selectedImgView = null;

    /**
     * Copies in 1024-byte chunks until read returns −1 or fails. IOExceptions are logged, not
     * rethrown, so the caller cannot tell whether the copy was complete.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            try {
                if ((bytesRead = input.read(buffer)) == -1) break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            try {
                output.write(buffer, 0, bytesRead);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inverse of encodeTobase64; BitmapFactory.decodeByteArray returns null when the bytes are not
     * a decodable image.
     */
    public static Bitmap decodeBase64(String argBitmap) {
        byte[] decodedByte = Base64.decode(argBitmap, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    Dialog progressDialog;

    /**
     * Builds a borderless, untitled dialog with a CubeGrid spinner and keeps it in progressDialog
     * so doBack's onPostExecute can dismiss it; any failure is only logged.
     */
    private void dlg_Set_Shape() {
        try {
            progressDialog = new Dialog(this, R.style.Dialog_No_Border);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dlg_progress);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressPasscode);
            CubeGrid circle = new CubeGrid();
            progressBar.setIndeterminateDrawable(circle);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect, and transparent areas outside
     * the mask shape survive the round trip through preferences.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        // The whole encoded image is written to the debug log on every call.
        Log.d("Image Log:", encodedImage);
        return encodedImage;
    }

    /**
     * ACTION_PICK with an image MIME type; the chosen item's URI comes back in onActivityResult
     * under REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    private void startCropImage() {
        // The copied file is decoded into CropSource.bitmap before CropActivity starts.
        CropSource.bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
        // The crop result returns under REQUEST_CODE_CROP_IMAGE and is read from
        // CropActivity.cropped in onActivityResult.
        Intent intent = new Intent(this, CropActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * The numeric suffix of each tile container matches the suffix of its preference keys and of
     * its inner imgLoveCode view.
     */
    RelativeLayout passcodeLayout, loveCodeLayout0, loveCodeLayout1, loveCodeLayout2, loveCodeLayout3, loveCodeLayout4,
            loveCodeLayout5, loveCodeLayout6, loveCodeLayout7, loveCodeLayout8, loveCodeLayout9;
    RelativeLayout editView;
    RelativeLayout shapeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_design_love_password);
        // Restores the pending tile and its keys saved by onSaveInstanceState; the view is looked
        // up by id, so this must follow setContentView.
        if (savedInstanceState != null) {
            selectedImgView = (ImageView) findViewById(savedInstanceState.getInt("selectedImgView", View.NO_ID));
            prefSrt = savedInstanceState.getString("prefSrt");
            prefOri = savedInstanceState.getString("prefOri");
        }

        // The temp copy goes to external storage only when it is mounted; otherwise it falls back
        // to internal app storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgLoveDone = (ImageView) findViewById(R.id.imgLoveDone);
        imgLoveEdit = (ImageView) findViewById(R.id.imgLoveEdit);
        imgLoveShapeDone = (ImageView) findViewById(R.id.imgLoveShapeDone);
        editView = (RelativeLayout) findViewById(R.id.relViewLoveEdit);
        shapeView = (RelativeLayout) findViewById(R.id.relViewLoveShape);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcyviewLoveShape);

        passcodeLayout = (RelativeLayout) findViewById(R.id.relLovePasscodeView);
        loveCodeLayout0 = (RelativeLayout) findViewById(R.id.relLoveCode_0);
        loveCodeLayout1 = (RelativeLayout) findViewById(R.id.relLoveCode_1);
        loveCodeLayout2 = (RelativeLayout) findViewById(R.id.relLoveCode_2);
        loveCodeLayout3 = (RelativeLayout) findViewById(R.id.relLoveCode_3);
        loveCodeLayout4 = (RelativeLayout) findViewById(R.id.relLoveCode_4);
        loveCodeLayout5 = (RelativeLayout) findViewById(R.id.relLoveCode_5);
        loveCodeLayout6 = (RelativeLayout) findViewById(R.id.relLoveCode_6);
        loveCodeLayout7 = (RelativeLayout) findViewById(R.id.relLoveCode_7);
        loveCodeLayout8 = (RelativeLayout) findViewById(R.id.relLoveCode_8);
        loveCodeLayout9 = (RelativeLayout) findViewById(R.id.relLoveCode_9);

        // Shapes scroll horizontally; the adapter reads the same shape array it is given here.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ShapesAdapter(this, AppConst.arrLoveShapes));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgLoveDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on to PasswordLoveActivity and finishes this screen, so Back from there
                // does not return here.
                startActivity(new Intent(getApplicationContext(), PasswordLoveActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            }
        });

        imgLoveShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shape picker and edit view are toggled so that one is shown and the other
                // hidden.
                shapeView.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
            }
        });

        imgLoveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shapeView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
            }
        });

        // Runs once, after the first layout pass, and sizes all tiles and rules from the measured
        // width.
        passcodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, because the layout-param changes below cause new
                // layout passes that would otherwise re-run this code.
                passcodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Tile side is 2/11 of the container width, e.g. width 1100 gives codeSize 200 and
                // a container height of 880 (200 × 4.4).
                int codeSize = (passcodeLayout.getMeasuredWidth() * 2) / 11;
                ViewGroup.LayoutParams params = passcodeLayout.getLayoutParams();
                params.height = (int) (codeSize * 4.4);
                params = loveCodeLayout0.getLayoutParams();
                // Width is set through a fresh getLayoutParams call and height through params,
                // which is the same object; of these ten, only tile 5 keeps these params, since
                // every other tile is given new params below.
                loveCodeLayout0.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout1.getLayoutParams();
                loveCodeLayout1.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout2.getLayoutParams();
                loveCodeLayout2.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout3.getLayoutParams();
                loveCodeLayout3.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout4.getLayoutParams();
                loveCodeLayout4.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout5.getLayoutParams();
                loveCodeLayout5.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout6.getLayoutParams();
                loveCodeLayout6.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout7.getLayoutParams();
                loveCodeLayout7.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout8.getLayoutParams();
                loveCodeLayout8.getLayoutParams().width = codeSize;
                params.height = codeSize;

                params = loveCodeLayout9.getLayoutParams();
                loveCodeLayout9.getLayoutParams().width = codeSize;
                params.height = codeSize;


                // Tile 6 sits left of tile 5 at the bottom. The negative right margin of
                // -codeSize/4 (-50 for codeSize 200) makes it overlap tile 5, and the bottom
                // margin of 150 raises it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                lp.setMargins(0, 0, -codeSize / 4, (int) (codeSize * 0.75));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_5);
                loveCodeLayout6.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Mirror of tile 6: tile 4 sits right of tile 5, with the same quarter overlap and
                // the same lift.
                lp.setMargins(-codeSize / 4, 0, 0, (int) (codeSize * 0.75));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_5);
                loveCodeLayout4.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 7 steps up and out from tile 6, overlapping it by a quarter tile both
                // horizontally and vertically, so it widens the outer left edge.
                lp.setMargins(0, 0, -codeSize / 4, -codeSize / 4);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_6);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_6);
                loveCodeLayout7.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Mirror of tile 7 on the right: tile 3 steps up and out from tile 4.
                lp.setMargins(-codeSize / 4, 0, 0, -codeSize / 4);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_4);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_4);
                loveCodeLayout3.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 8 sits above tile 7, shifted a quarter tile left, with a small gap of
                // codeSize/20 (10 for 200).
                lp.setMargins(-(codeSize / 4), 0, 0, codeSize / 20);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_7);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.relLoveCode_7);
                // ALIGN_START exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
                // ALIGN_LEFT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_START, R.id.relLoveCode_7);
                }
                loveCodeLayout8.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 2 sits above tile 3, with the same small gap.
                lp.setMargins(codeSize / 4, 0, 0, codeSize / 20);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_3);
                lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.relLoveCode_3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_START, R.id.relLoveCode_3);
                }
                loveCodeLayout2.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 9 sits above and right of tile 8, overlapping it by a quarter tile.
                lp.setMargins(-codeSize / 4, 0, 0, -codeSize / 4);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_8);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_8);
                loveCodeLayout9.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 1 sits above and left of tile 2, with a half-tile right overlap (-100 for
                // 200) so it moves closer to the centre than tile 9 does.
                lp.setMargins(0, 0, -codeSize / 2, -codeSize / 4);
                lp.addRule(RelativeLayout.ABOVE, R.id.relLoveCode_2);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_2);
                loveCodeLayout1.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(codeSize, codeSize);
                // Tile 0 is centred horizontally below tile 9 and pulled up by codeSize/3 (integer
                // division: 66 for 200).
                lp.setMargins(0, -(codeSize / 3), 0, 0);
                lp.addRule(RelativeLayout.BELOW, R.id.relLoveCode_9);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                loveCodeLayout0.setLayoutParams(lp);
            }
        });
        // Fills every tile from stored images, or from the shape drawable, before any layout pass
        // has run.
        setPhotoShape();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return at once, and super is not called for them.
        if (resultCode != Activity.RESULT_OK) return;

        Bitmap bitmap;

        switch (requestCode) {

            case REQUEST_CODE_GALLERY:
                try {
                    // The picked content is copied into mFileTemp and both streams are closed
                    // before the crop starts, so startCropImage decodes a finished file.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    startCropImage();

                } catch (Throwable t) {
                    Log.e(TAG, "Error while creating temp file", t);
                }

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The cropped image is passed back through a static field, not through the result
                // Intent.
                bitmap = CropActivity.cropped;
                try {
                    // The unmasked crop is stored under the tile's ori key so that doBack can
                    // re-mask it when the shape changes later.
                    Utils.setPref(this, this.prefOri,this.encodeTobase64(bitmap));

                    // Masks the crop with the stored shape, falling back to photo_shape_1 when
                    // none has been chosen.
                    Bitmap bm = this.makeMaskImage(bitmap,
                            Utils.getPref(this, "set_love_code_shape", R.drawable.photo_shape_1));
                    // selectedImgView, prefOri and prefSrt are set by onCodeClick (and kept across a
                    // recreation), so a tile must have been tapped before this result arrives.
                    selectedImgView.setImageBitmap(bm);
                    // The masked image is stored under the key that setPhotoShape reads for this
                    // tile.
                    Utils.setPref(this, prefSrt,this.encodeTobase64(bm));

                }catch (Exception ignored){

                }
                // Returns here so a handled crop result does not also reach super.
                return;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String prefOri = null;
    private String prefSrt = null;

    /**
     * Keeps the tapped tile and its keys, so a crop result that reaches a recreated screen still
     * lands on that tile.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedImgView != null) {
            outState.putInt("selectedImgView", selectedImgView.getId());
            outState.putString("prefSrt", prefSrt);
            outState.putString("prefOri", prefOri);
        }
    }

    /**
     * Returns a bitmap the size of the mask drawable: the photo is cut to the mask's shape, with
     * white filling the parts of the shape that the photo leaves transparent.
     */
    public Bitmap makeMaskImage(Bitmap bitmap, int maskResource) {
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskResource);
        Bitmap resultBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The photo is stretched to the mask's exact size with filtering off, so its aspect ratio
        // is not kept.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(),
                false);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already-drawn destination only where the mask is opaque, multiplying
        // its alpha by the mask's alpha, so pixels outside the shape become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledBitmap, 0f, 0f, null);
        canvas.drawBitmap(mask, 0f, 0f, paint);

        Bitmap finalResultBitmap = Bitmap.createBitmap(resultBitmap.getWidth(),
                resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap solidColorBitmap = Bitmap.createBitmap(finalResultBitmap.getWidth(),
                finalResultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A white sheet, cut below by the same DST_IN paint, becomes a white copy of the shape.
        solidColorBitmap.eraseColor(Color.WHITE);
        Bitmap maskedFinalBitmap = Bitmap.createBitmap(solidColorBitmap.getWidth(),
                solidColorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasForMaskedBitmap = new Canvas(maskedFinalBitmap);
        canvasForMaskedBitmap.drawBitmap(solidColorBitmap, 0f, 0f, null);

        // The mask is scaled to the size it already has, so this produces an identical-size copy.
        Bitmap maskScaledBitmap = Bitmap.createScaledBitmap(mask, solidColorBitmap.getWidth(),
                solidColorBitmap.getHeight(), false);

        canvasForMaskedBitmap.drawBitmap(maskScaledBitmap, 0f, 0f, paint);
        paint.setXfermode(null);

        Canvas canvasForFinalBitmap = new Canvas(finalResultBitmap);
        // The white shape is drawn first and the masked photo over it, so translucent photo pixels
        // inside the shape blend over white, not over transparency.
        canvasForFinalBitmap.drawBitmap(maskedFinalBitmap, 0f, 0f, null);
        canvasForFinalBitmap.drawBitmap(resultBitmap, 0f, 0f, null);
        return finalResultBitmap;
    }

    /**
     * Tap handler for a tile container: it records which ImageView and which pair of preference
     * keys the next crop result goes to.
     */
    public void onCodeClick(View view) {
        // Dims the tapped tile as feedback; the Handler below restores it after 100 ms.
        view.setAlpha(0.5f);
        // An id not listed here leaves the previous tile and keys in place.
        switch (view.getId()) {
            case R.id.relLoveCode_0:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_0);
                prefSrt = "set_love_code_0";
                prefOri = "set_love_code_ori_0";
                break;
            case R.id.relLoveCode_1:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_1);
                prefSrt = "set_love_code_1";
                prefOri = "set_love_code_ori_1";
                break;
            case R.id.relLoveCode_2:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_2);
                prefSrt = "set_love_code_2";
                prefOri = "set_love_code_ori_2";
                break;
            case R.id.relLoveCode_3:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_3);
                prefSrt = "set_love_code_3";
                prefOri = "set_love_code_ori_3";
                break;
            case R.id.relLoveCode_4:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_4);
                prefSrt = "set_love_code_4";
                prefOri = "set_love_code_ori_4";
                break;
            case R.id.relLoveCode_5:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_5);
                prefSrt = "set_love_code_5";
                prefOri = "set_love_code_ori_5";
                break;
            case R.id.relLoveCode_6:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_6);
                prefSrt = "set_love_code_6";
                prefOri = "set_love_code_ori_6";
                break;
            case R.id.relLoveCode_7:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_7);
                prefSrt = "set_love_code_7";
                prefOri = "set_love_code_ori_7";
                break;
            case R.id.relLoveCode_8:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_8);
                prefSrt = "set_love_code_8";
                prefOri = "set_love_code_ori_8";
                break;
            case R.id.relLoveCode_9:
                selectedImgView = (ImageView) findViewById(R.id.imgLoveCode_9);
                prefSrt = "set_love_code_9";
                prefOri = "set_love_code_ori_9";
                break;
        }
        // The gallery opens only when onPermissionsGranted receives request code 200.
        startGallaryCheck();
        // The Handler is created on the main thread here, so the alpha reset runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);

            }
        }, 100);
    }

    @Override
    public void onPermissionsGranted(int requestCode){
        switch (requestCode){
            case 200:
                openGallery();
                break;

        }
    }

    /**
     * Index i of AppConst.arrImgLoveCode is used as the key suffix, so that array's order must
     * follow the tile numbering 0–9.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView img = (ImageView) findViewById(AppConst.arrImgLoveCode[i]);
            // Only the masked key is read here; a tile without it shows the current shape
            // drawable.
            String imgStr = Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_" + i, null);
            if (imgStr != null) {
                img.setImageBitmap(decodeBase64(imgStr));
            } else {
                img.setImageResource(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_shape", R.drawable.photo_shape_1));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the slide-right animation is then applied to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * Re-masks every stored original with selectedShape on a worker thread, bracketed by the
     * progress dialog on the UI thread.
     */
    class doBack extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the dialog is showing while
            // tiles are rebuilt.
            dlg_Set_Shape();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
                // Tiles with no stored original are skipped; setPhotoShape later shows them with
                // the new shape drawable.
                if (Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_ori_" + i, null) != null) {
                    // Each original is decoded, masked with selectedShape, re-encoded and written
                    // to the tile's display key, replacing its old masked image.
                    Utils.setPref(DesignLovePasswordActivity.this,
                            "set_love_code_" + i,
                            encodeTobase64(makeMaskImage(decodeBase64(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_ori_" + i, null)),
                                    selectedShape)));
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
                // Back on the UI thread, tiles are reloaded from the rewritten preferences before
                // the dialog is dismissed.
                setPhotoShape();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
        }
    }
}
