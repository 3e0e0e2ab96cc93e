/*
 * Lets the user fill each passcode cell with a cropped photo and cut every photo to a mask shape
 * picked from a horizontal list, keeping both versions in preferences as Base64 PNG text. Tapping
 * a cell (onCodeClick) records the target ImageView and its two preference keys.
 * onPermissionsGranted then opens the gallery. The picked image is copied to mFileTemp, decoded
 * into CropSource.bitmap, and CropActivity is started; its result is stored unmasked under the
 * "ori" key and masked under the plain key. Picking a different shape in ShapesAdapter saves it
 * and runs doBack, which re-masks every stored original off the UI thread and then redraws the
 * cells through setPhotoShape.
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

public class DesignPPasscodePasswordActivity extends RuntimePermissionsActivity {
	private ImageView imgBack, imgPPDone, imgPPShapeDone, imgPPEdit;
	RelativeLayout editView, shapeView;
	RelativeLayout passcodeView;
	RelativeLayout code0Layout;
	RelativeLayout code1Layout;
	RelativeLayout code2Layout;
	RelativeLayout code3Layout;
	RelativeLayout code4Layout;
	RelativeLayout code5Layout;
	RelativeLayout code6Layout;
	RelativeLayout code7Layout;
	RelativeLayout code8Layout;
	/**
	 * Request codes that onActivityResult switches on to tell the gallery result from the crop
	 * result.
	 */
	public static final int REQUEST_CODE_GALLERY = 0;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * Holds the copy of the picked image; it is placed on external storage when that is mounted
	 * and in the app's files directory otherwise, and it is assigned at the end of onCreate.
	 */
	private File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Preference keys of the tapped slot: prefOri ("set_ppasscode_ori_N") holds the unmasked crop
	 * and prefSrt ("set_ppasscode_N") the masked one; both stay null until a cell is tapped or
	 * restored.
	 */
	private String prefOri = null, prefSrt = null;
	/**
	 * Drawable resource id of the chosen mask; ShapesAdapter writes it and doBack reads it on its
	 * worker thread.
	 */
	int selectedShape = 0;
	private ImageView selectedImgView = null;
	public static final String TAG = "Tag";
	/**
	 * Created by dlg_Set_Shape in doBack.onPreExecute and dismissed in onPostExecute.
	 */
	Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_design_ppasscode_password);
		// Runs after setContentView so the saved view id can be resolved; without a saved id the
		// lookup uses View.NO_ID.
		if (savedInstanceState != null) {
			selectedImgView = (ImageView) findViewById(savedInstanceState.getInt("selectedImgView", View.NO_ID));
			prefSrt = savedInstanceState.getString("prefSrt");
			prefOri = savedInstanceState.getString("prefOri");
		}

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgPPDone = (ImageView) findViewById(R.id.imgPPasscodeDone);
		imgPPEdit = (ImageView) findViewById(R.id.imgPPasscodeEdit);
		imgPPShapeDone = (ImageView) findViewById(R.id.imgPPasscodeShapeDone);
		editView = (RelativeLayout) findViewById(R.id.relViewPPasscodeEdit);
		shapeView = (RelativeLayout) findViewById(R.id.relViewPPasscodeShape);
		RecyclerView rview = (RecyclerView) findViewById(R.id.rcyviewPPasscodeShape);
		passcodeView = (RelativeLayout) findViewById(R.id.relPasscodeView);
		code0Layout = (RelativeLayout) findViewById(R.id.relCode_0);
		code1Layout = (RelativeLayout) findViewById(R.id.relCode_1);
		code2Layout = (RelativeLayout) findViewById(R.id.relCode_2);
		code3Layout = (RelativeLayout) findViewById(R.id.relCode_3);
		code4Layout = (RelativeLayout) findViewById(R.id.relCode_4);
		code5Layout = (RelativeLayout) findViewById(R.id.relCode_5);
		code6Layout = (RelativeLayout) findViewById(R.id.relCode_6);
		code7Layout = (RelativeLayout) findViewById(R.id.relCode_7);
		code8Layout = (RelativeLayout) findViewById(R.id.relCode_8);

		/* Horizontal list of shapes */
		rview.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		// The activity is passed twice, once as the owner whose selectedShape the adapter sets and
		// once as the Context used for inflating rows.
		ShapesAdapter mAdapter = new ShapesAdapter(this, this,
				AppConst.arrLoveShapes);
		rview.setAdapter(mAdapter);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imgPPDone.setOnClickListener(new View.OnClickListener() {

			// go to next screen
			@Override
			public void onClick(View v) {
				// finish() after starting the next screen removes this one from the back stack.
				startActivity(new Intent(getApplicationContext(),
						PasswordPPasscodeActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
		});
		imgPPShapeDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shapeView.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);
			}
		});
		imgPPEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shapeView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.GONE);
			}
		});
		/* Size the passcode view and its cells from the measured width */
		passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Makes the passcode area square by giving it a height equal to its
						// measured width; the listener is not removed, so this runs on every
						// global layout pass.
						passcodeView.getLayoutParams().height = passcodeView
								.getMeasuredWidth();
						// Example: a measured width of 1000 px gives (int)(1000 * 3.5 / 10) = 350,
						// so cell 0 becomes 350 x 350 px; params is the same object returned by
						// getLayoutParams().
						int width10 = (int) (passcodeView
								.getMeasuredWidth() * 3.5 / 10);
						ViewGroup.LayoutParams params = code0Layout
								.getLayoutParams();
						// Changes the height and width to the
						// specified *pixels*
						code0Layout.getLayoutParams().width = width10;
						params.height = width10;

						Log.e(TAG,
								"width =  "
										+ passcodeView.getMeasuredWidth());
						Log.e(TAG,
								"height =  "
										+ passcodeView.getMeasuredHeight());
						// The other cells are two thirds of cell 0 in integer math: 350 * 2 / 3 =
						// 233 px square.
						width10 = width10 * 2 / 3;

						code1Layout.getLayoutParams().height = width10;
						code2Layout.getLayoutParams().height = width10;
						code3Layout.getLayoutParams().height = width10;
						code4Layout.getLayoutParams().height = width10;
						code5Layout.getLayoutParams().height = width10;
						code6Layout.getLayoutParams().height = width10;
						code7Layout.getLayoutParams().height = width10;
						code8Layout.getLayoutParams().height = width10;
						code1Layout.getLayoutParams().width = width10;
						code2Layout.getLayoutParams().width = width10;
						code3Layout.getLayoutParams().width = width10;
						code4Layout.getLayoutParams().width = width10;
						code5Layout.getLayoutParams().width = width10;
						code6Layout.getLayoutParams().width = width10;
						code7Layout.getLayoutParams().width = width10;
						code8Layout.getLayoutParams().width = width10;
					}

				});
		setPhotoShape();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Binds each shape drawable to a row. A tap on a row that differs from the saved shape stores
	 * the new shape and re-masks all photos.
	 */
	public class ShapesAdapter extends
			RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ImageView imgView;

			public ViewHolder(View itemView) {
				super(itemView);
				imgView = (ImageView) itemView
						.findViewById(R.id.imgViewPatternShape);
			}
		}

		final DesignPPasscodePasswordActivity activity;
		private Context mContext;
		private Integer[] mDataSet;

		public ShapesAdapter(DesignPPasscodePasswordActivity designPPasscodeActivity, Context context,
				Integer[] myDataset) {
			this.activity = designPPasscodeActivity;
			mContext = context;
			mDataSet = myDataset;
		}

		@Override
		public int getItemCount() {
			return mDataSet.length;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.row_pattern_shape_recycleview, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int i) {

			// Reads AppConst.arrLoveShapes directly; onCreate passes that same array as mDataSet,
			// so positions and item count line up.
			holder.imgView.setImageResource(AppConst.arrLoveShapes[i]);
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.selectedShape = AppConst.arrLoveShapes[i];
					// The comparison skips the work when the tapped shape is already saved, so a
					// second tap on the current shape does nothing. Exceptions and
					// OutOfMemoryError thrown here are caught and ignored.
					if (Utils.getPref(activity,
							"set_ppasscode_shape",
							R.drawable.photo_shape_0) != activity.selectedShape) {
						try {
							Utils.setPref(activity, "set_ppasscode_shape",
									activity.selectedShape);
							new doBack().execute();
						} catch (Exception | OutOfMemoryError e) {
						}
					}
				}
			});
		}
	}

	/**
	 * Untyped AsyncTask: the progress dialog is shown on the UI thread before the background pass
	 * and dismissed after it.
	 */
	class doBack extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_Set_Shape();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Only slots with a stored original are re-masked. Slots without one get no masked
			// entry, and setPhotoShape shows the bare shape drawable for them.
			for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
				// Each original is decoded from Base64, masked with selectedShape and re-encoded
				// under the matching "set_ppasscode_" key. The keys use the same index scheme as
				// onCodeClick.
				if (Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_ori_" + i, null) != null) {
					Utils.setPref(
							DesignPPasscodePasswordActivity.this,
							"set_ppasscode_" + i,
							DesignPPasscodePasswordActivity
									.encodeTobase64(makeMaskImage(
											decodeBase64(Utils.getPref(
													DesignPPasscodePasswordActivity.this,
													"set_ppasscode_ori_" + i,
													null)), selectedShape)));

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Redraws the cells from the new masked entries before closing the dialog.
			setPhotoShape();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * For each slot, shows the stored masked bitmap if there is one and otherwise the saved shape
	 * drawable itself, which defaults to photo_shape_1.
	 */
	public void setPhotoShape() {
		ImageView img = null;
		for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
			img = (ImageView) findViewById(AppConst.arrImgPPasscode[i]);
			if (Utils.getPref(this, "set_ppasscode_" + i, null) != null) {
				img.setImageBitmap(decodeBase64(Utils.getPref(
						this, "set_ppasscode_" + i, null)));
			} else {
				img.setImageResource(Utils.getPref(this,
						"set_ppasscode_shape", R.drawable.photo_shape_1));
			}
		}
	}

	/**
	 * Reverses encodeTobase64.
	 */
	public static Bitmap decodeBase64(String input) {
		// Base64.DEFAULT matches the flag used by encodeTobase64. BitmapFactory returns null when
		// the bytes are not a decodable image.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * PNG keeps the alpha channel, so the transparent area outside the mask survives a round trip;
	 * the quality argument has no effect for PNG.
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
	 * Builds a borderless, title-less dialog with a CubeGrid spinner. Any failure is only logged,
	 * and the task still runs.
	 */
	private void dlg_Set_Shape() {
		try {
			progressDialog = new Dialog(DesignPPasscodePasswordActivity.this,
					R.style.Dialog_No_Border);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dlg_progress);
			ProgressBar progressBar = (ProgressBar) progressDialog
					.findViewById(R.id.progressPasscode);
			CubeGrid cubeGrid = new CubeGrid();
			progressBar.setIndeterminateDrawable(cubeGrid);
			progressDialog.show();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Returns a bitmap the size of the mask: the source photo is stretched to the mask, cut to the
	 * mask's alpha, and laid over a white copy of the same shape, so transparent photo pixels
	 * inside the shape show white and everything outside the shape stays transparent.
	 */
	public Bitmap makeMaskImage(Bitmap source, int masking) {

		Bitmap yourImage = source;

		// load the mask to a bitmap object
		Bitmap mask = BitmapFactory.decodeResource(getResources(), masking);

		// generate a new bitmap of the mask's size to apply mask
		Bitmap resultImage = Bitmap.createBitmap(mask.getWidth(),
				mask.getHeight(), Bitmap.Config.ARGB_8888);

		// scale your image to the dimension of the mask (if needed)
		yourImage = Bitmap.createScaledBitmap(yourImage, mask.getWidth(),
				mask.getHeight(), false);

		// prepare a canvas to draw the masked image
		Canvas canvas = new Canvas(resultImage);
		// One paint serves both DST_IN draws. DST_IN keeps the destination pixels scaled by the
		// source alpha.
		Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		// draw your image and mask it
		canvas.drawBitmap(yourImage, 0, 0, null);
		// Example: where a mask pixel has alpha 0 the photo pixel becomes fully transparent, and
		// where it has alpha 255 the photo pixel is kept unchanged.
		canvas.drawBitmap(mask, 0, 0, xferPaint);

		// All three bitmaps share the mask's size, so every draw below lines up at (0, 0) without
		// scaling.
		Bitmap mutableBitmap = Bitmap.createBitmap(resultImage.getWidth(),
				resultImage.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap backgroundbitmap = Bitmap.createBitmap(mutableBitmap.getWidth(),
				mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		backgroundbitmap.eraseColor(Color.WHITE);
		Bitmap mutablescaleBitmap = Bitmap.createBitmap(
				backgroundbitmap.getWidth(), backgroundbitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mutablescaleBitmap);
		mCanvas.drawBitmap(backgroundbitmap, 0, 0, null);
		// The scaled size equals the mask's own size, so this scale keeps the mask as it is.
		Bitmap backSourceImage = Bitmap.createScaledBitmap(mask,
				backgroundbitmap.getWidth(), backgroundbitmap.getHeight(),
				false);
		// Cut the white background to the mask shape
		mCanvas.drawBitmap(backSourceImage, 0, 0, xferPaint);
		xferPaint.setXfermode(null);
		Canvas overlayCanvas = new Canvas(mutableBitmap);
		// The white shape is drawn first and the masked photo on top, so the photo covers the
		// white wherever it is opaque.
		overlayCanvas.drawBitmap(mutablescaleBitmap, 0, 0, null);
		overlayCanvas.drawBitmap(resultImage, 0, 0, null);
		return mutableBitmap;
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
		// Saved only after a cell has been tapped; otherwise nothing is written and onCreate
		// restores no slot.
		if (selectedImgView != null) {
			outState.putInt("selectedImgView", selectedImgView.getId());
			outState.putString("prefSrt", prefSrt);
			outState.putString("prefOri", prefOri);
		}
	}

	/**
	 * Dims the tapped cell, records the slot's ImageView and keys, starts the gallery permission
	 * check, and restores full opacity 100 ms later.
	 */
	public void onCodeClick(final View v) {
		v.setAlpha(0.5f);
		switch (v.getId()) {
		case R.id.relCode_0:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_0);
			prefSrt = "set_ppasscode_0";
			prefOri = "set_ppasscode_ori_0";
			break;
		case R.id.relCode_1:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_1);
			prefSrt = "set_ppasscode_1";
			prefOri = "set_ppasscode_ori_1";
			break;
		case R.id.relCode_2:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_2);
			prefSrt = "set_ppasscode_2";
			prefOri = "set_ppasscode_ori_2";
			break;
		case R.id.relCode_3:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_3);
			prefSrt = "set_ppasscode_3";
			prefOri = "set_ppasscode_ori_3";
			break;
		case R.id.relCode_4:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_4);
			prefSrt = "set_ppasscode_4";
			prefOri = "set_ppasscode_ori_4";
			break;
		case R.id.relCode_5:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_5);
			prefSrt = "set_ppasscode_5";
			prefOri = "set_ppasscode_ori_5";
			break;
		case R.id.relCode_6:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_6);
			prefSrt = "set_ppasscode_6";
			prefOri = "set_ppasscode_ori_6";
			break;
		case R.id.relCode_7:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_7);
			prefSrt = "set_ppasscode_7";
			prefOri = "set_ppasscode_ori_7";
			break;
		case R.id.relCode_8:
			selectedImgView = (ImageView) findViewById(R.id.imgPPasscode_8);
			prefSrt = "set_ppasscode_8";
			prefOri = "set_ppasscode_ori_8";
			break;
		// An id outside the switch leaves the previous slot selection in place but still starts
		// the gallery check.
		default:
			break;
		}
		startGallaryCheck();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setAlpha(1.0f);
			}
		}, 100);
	}

	/**
	 * Result code 0 is routed to the REQUEST_CODE_GALLERY case in onActivityResult.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Only request code 200 opens the gallery.
		if (requestCode == 200) {
			openGallery();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored completely, and super is not called for it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				// The picked content URI is copied into mFileTemp before cropping. Any failure is
				// logged and the crop screen is not started.
				try {
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}
					startCropImage();
				} catch (Throwable t) {
					Log.e(TAG, "Error while creating temp file", t);
				}

				break;
			case REQUEST_CODE_CROP_IMAGE:
				// The cropped bitmap arrives through the static CropActivity.cropped field, not
				// through the result Intent.
				Bitmap cropped = CropActivity.cropped;
				try {
					// The unmasked crop is stored first so a later shape change in doBack can
					// re-mask it. The masked image is then shown and stored under prefSrt, and
					// makeMaskImage runs once for each of these two steps.
					Utils.setPref(this, prefOri,
							DesignPPasscodePasswordActivity.encodeTobase64(cropped));
					selectedImgView.setImageBitmap(makeMaskImage(cropped,
							Utils.getPref(this, "set_ppasscode_shape",
									R.drawable.photo_shape_1)));
					Utils.setPref(
							this,
							prefSrt,
							DesignPPasscodePasswordActivity
									.encodeTobase64(makeMaskImage(
											cropped,
											Utils.getPref(this,
													"set_ppasscode_shape",
													R.drawable.photo_shape_1))));
				} catch (Exception e) {
					Log.e(TAG, e.toString());

				}
				// Returning here means super.onActivityResult is called only for request codes
				// other than the crop.
				return;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 or fails. IOExceptions are printed rather
	 * than thrown to the caller.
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
				output.write(buffer, 0, bytesRead);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bytesRead = input.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
				// Setting -1 after a failed read ends the loop; without it the last byte count
				// would be written again on every pass.
				bytesRead = -1;
			}
		}
	}

	private void startCropImage() {
		// The whole temp file is decoded at full size and handed to CropActivity through the
		// static CropSource.bitmap field.
		CropSource.bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
		Intent intent = new Intent(this, CropActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}
}
