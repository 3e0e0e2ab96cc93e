/*
 * Holds the app's shared lookup tables, which are arrays of Android resource ids that other code
 * picks from by position to get a view, drawable or style, plus two static helpers. Several arrays
 * line up by index, so their lengths and order must stay in step: the three lock-style arrays hold
 * 30 entries each, the two pattern-shape arrays hold 42 each, and the two pin arrays hold 6 each.
 * Every field is public, static and non-final, so any caller can replace an array or the app list,
 * and every later reader sees that change. erasePassword blanks the lock preferences through
 * Utils, and isNetworkAvailable asks the system connectivity service.
 */
package com.talmetro.isoftsmiley.ilocker.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import colorflash.emojilockscreen.R;

import org.json.JSONArray;

public class AppConst {

	/**
	 * This is one constant name rather than one generated per use, so every use refers to the same
	 * file name.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Ten view ids where position i holds img_code_em_i, so an index from 0 to 9 maps straight to
	 * its view.
	 */
	public static Integer[] arrImgEmoji = new Integer[] { 
		R.id.img_code_em_0, R.id.img_code_em_1, R.id.img_code_em_2, R.id.img_code_em_3, R.id.img_code_em_4,
		R.id.img_code_em_5, R.id.img_code_em_6, R.id.img_code_em_7, R.id.img_code_em_8, R.id.img_code_em_9 };

	/**
	 * Twenty drawables, btn_emo_0 to btn_emo_19 in order, so valid indices are 0 to 19; an index
	 * that fits arrImgEmoji (0 to 9) always fits here, but the reverse does not hold.
	 */
	public static Integer[] arrEmoji = new Integer[] { R.drawable.btn_emo_0, R.drawable.btn_emo_1, R.drawable.btn_emo_2,
			R.drawable.btn_emo_3, R.drawable.btn_emo_4, R.drawable.btn_emo_5, R.drawable.btn_emo_6, R.drawable.btn_emo_7,
			R.drawable.btn_emo_8, R.drawable.btn_emo_9, R.drawable.btn_emo_10, R.drawable.btn_emo_11, R.drawable.btn_emo_12,
			R.drawable.btn_emo_13, R.drawable.btn_emo_14, R.drawable.btn_emo_15, R.drawable.btn_emo_16, R.drawable.btn_emo_17,
			R.drawable.btn_emo_18, R.drawable.btn_emo_19 };

	/**
	 * Ten view ids in numeric order, with index i giving imgLoveCode_i.
	 */
	public static Integer[] arrImgLoveCode = new Integer[] {R.id.imgLoveCode_0, R.id.imgLoveCode_1, R.id.imgLoveCode_2, R.id.imgLoveCode_3,
			R.id.imgLoveCode_4, R.id.imgLoveCode_5, R.id.imgLoveCode_6, R.id.imgLoveCode_7, R.id.imgLoveCode_8, R.id.imgLoveCode_9 };
	
	/**
	 * Nine ids, not ten, so indices run from 0 to 8 and an index of 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Integer[] arrImgPPasscode = new Integer[] { R.id.imgPPasscode_0, R.id.imgPPasscode_1, R.id.imgPPasscode_2,
			R.id.imgPPasscode_3, R.id.imgPPasscode_4,
			R.id.imgPPasscode_5, R.id.imgPPasscode_6, R.id.imgPPasscode_7, R.id.imgPPasscode_8 };

	/**
	 * Index i holds enter_value_i, so a button id's position in this array equals the digit in its
	 * name.
	 */
	public static Integer[] arrKeypadButtons = new Integer[] { R.id.enter_value_0, R.id.enter_value_1, R.id.enter_value_2,
		R.id.enter_value_3, R.id.enter_value_4,
		R.id.enter_value_5, R.id.enter_value_6, R.id.enter_value_7, R.id.enter_value_8,
		R.id.enter_value_9 };

	/**
	 * Thirty entries where index 0 and index 1 both hold style_top_1; from index 1 on, index n
	 * gives style_top_n, so index 7 gives style_top_7 and index 0 gives style_top_1.
	 */
	public static Integer[] arrLockStyle = new Integer[] { R.drawable.style_top_1, R.drawable.style_top_1,
			R.drawable.style_top_2, R.drawable.style_top_3, R.drawable.style_top_4, R.drawable.style_top_5,
			R.drawable.style_top_6, R.drawable.style_top_7, R.drawable.style_top_8, R.drawable.style_top_9,
			R.drawable.style_top_10, R.drawable.style_top_11, R.drawable.style_top_12, R.drawable.style_top_13,
			R.drawable.style_top_14, R.drawable.style_top_15, R.drawable.style_top_16, R.drawable.style_top_17,
			R.drawable.style_top_18, R.drawable.style_top_19, R.drawable.style_top_20, R.drawable.style_top_21,
			R.drawable.style_top_22, R.drawable.style_top_23, R.drawable.style_top_24, R.drawable.style_top_25,
			R.drawable.style_top_26, R.drawable.style_top_27, R.drawable.style_top_28, R.drawable.style_top_29 };

	/**
	 * Laid out exactly like arrLockStyle, with style_mask_1 at both index 0 and index 1, so one
	 * style index picks the top and mask with the same number; for example, index 12 gives
	 * style_top_12 and style_mask_12.
	 */
	public static Integer[] arrLockStyleMask = new Integer[] { R.drawable.style_mask_1, R.drawable.style_mask_1,
		R.drawable.style_mask_2, R.drawable.style_mask_3, R.drawable.style_mask_4, R.drawable.style_mask_5,
		R.drawable.style_mask_6, R.drawable.style_mask_7, R.drawable.style_mask_8, R.drawable.style_mask_9,
		R.drawable.style_mask_10, R.drawable.style_mask_11, R.drawable.style_mask_12, R.drawable.style_mask_13,
		R.drawable.style_mask_14, R.drawable.style_mask_15, R.drawable.style_mask_16, R.drawable.style_mask_17,
		R.drawable.style_mask_18, R.drawable.style_mask_19, R.drawable.style_mask_20, R.drawable.style_mask_21,
		R.drawable.style_mask_22, R.drawable.style_mask_23, R.drawable.style_mask_24, R.drawable.style_mask_25,
		R.drawable.style_mask_26, R.drawable.style_mask_27, R.drawable.style_mask_28, R.drawable.style_mask_29 };

	/**
	 * Also 30 entries, but without the repeat: index n gives style_pre_n for each n from 0 to 29,
	 * so at index 0 this array gives style_pre_0 while the top and mask arrays give their number 1
	 * drawables.
	 */
	public static Integer[] arrLockStylePreview = new Integer[] { R.drawable.style_pre_0, R.drawable.style_pre_1,
		R.drawable.style_pre_2, R.drawable.style_pre_3, R.drawable.style_pre_4, R.drawable.style_pre_5,
			R.drawable.style_pre_6, R.drawable.style_pre_7, R.drawable.style_pre_8, R.drawable.style_pre_9,
			R.drawable.style_pre_10, R.drawable.style_pre_11, R.drawable.style_pre_12, R.drawable.style_pre_13,
			R.drawable.style_pre_14, R.drawable.style_pre_15, R.drawable.style_pre_16, R.drawable.style_pre_17,
			R.drawable.style_pre_18, R.drawable.style_pre_19, R.drawable.style_pre_20, R.drawable.style_pre_21,
			R.drawable.style_pre_22, R.drawable.style_pre_23, R.drawable.style_pre_24, R.drawable.style_pre_25,
			R.drawable.style_pre_26, R.drawable.style_pre_27, R.drawable.style_pre_28, R.drawable.style_pre_29
	};
	/**
	 * Eighteen entries that skip photo_shape_2, 11 and 15, so position and file number differ:
	 * index 0 is photo_shape_1, index 1 is photo_shape_3 and index 9 is photo_shape_12.
	 */
	public static Integer[] arrLoveShapes = new Integer[] { 
		R.drawable.photo_shape_1, R.drawable.photo_shape_3,
		R.drawable.photo_shape_4, R.drawable.photo_shape_5, R.drawable.photo_shape_6, R.drawable.photo_shape_7,
		R.drawable.photo_shape_8, R.drawable.photo_shape_9, R.drawable.photo_shape_10, R.drawable.photo_shape_12,
		R.drawable.photo_shape_13, R.drawable.photo_shape_14, R.drawable.photo_shape_16, R.drawable.photo_shape_17,
		R.drawable.photo_shape_18, R.drawable.photo_shape_19, R.drawable.photo_shape_20, R.drawable.photo_shape_21};

	/**
	 * Forty-two hover drawables where index i holds shape_pattern_(i+1)_hover, so index 0 is
	 * shape_pattern_1_hover and index 41 is shape_pattern_42_hover.
	 */
	public static Integer[] arrPatternShapeHover = new Integer[] { R.drawable.shape_pattern_1_hover,
			R.drawable.shape_pattern_2_hover, R.drawable.shape_pattern_3_hover, R.drawable.shape_pattern_4_hover,
			R.drawable.shape_pattern_5_hover, R.drawable.shape_pattern_6_hover, R.drawable.shape_pattern_7_hover,
			R.drawable.shape_pattern_8_hover, R.drawable.shape_pattern_9_hover, R.drawable.shape_pattern_10_hover,
			R.drawable.shape_pattern_11_hover, R.drawable.shape_pattern_12_hover, R.drawable.shape_pattern_13_hover,
			R.drawable.shape_pattern_14_hover, R.drawable.shape_pattern_15_hover, R.drawable.shape_pattern_16_hover,
			R.drawable.shape_pattern_17_hover, R.drawable.shape_pattern_18_hover, R.drawable.shape_pattern_19_hover,
			R.drawable.shape_pattern_20_hover, R.drawable.shape_pattern_21_hover, R.drawable.shape_pattern_22_hover,
			R.drawable.shape_pattern_23_hover, R.drawable.shape_pattern_24_hover, R.drawable.shape_pattern_25_hover,
			R.drawable.shape_pattern_26_hover, R.drawable.shape_pattern_27_hover, R.drawable.shape_pattern_28_hover,
			R.drawable.shape_pattern_29_hover, R.drawable.shape_pattern_30_hover, R.drawable.shape_pattern_31_hover,
			R.drawable.shape_pattern_32_hover, R.drawable.shape_pattern_33_hover, R.drawable.shape_pattern_34_hover,
			R.drawable.shape_pattern_35_hover, R.drawable.shape_pattern_36_hover, R.drawable.shape_pattern_37_hover,
			R.drawable.shape_pattern_38_hover, R.drawable.shape_pattern_39_hover, R.drawable.shape_pattern_40_hover,
			R.drawable.shape_pattern_41_hover, R.drawable.shape_pattern_42_hover };
	/**
	 * Same 42-entry order as arrPatternShapeHover, so one index picks the plain and hover forms of
	 * the same pattern; adding a shape to one array without the other breaks that pairing.
	 */
	public static Integer[] arrPatternShapeOri = new Integer[] { R.drawable.shape_pattern_1_ori, R.drawable.shape_pattern_2_ori,
			R.drawable.shape_pattern_3_ori, R.drawable.shape_pattern_4_ori, R.drawable.shape_pattern_5_ori,
			R.drawable.shape_pattern_6_ori, R.drawable.shape_pattern_7_ori, R.drawable.shape_pattern_8_ori,
			R.drawable.shape_pattern_9_ori, R.drawable.shape_pattern_10_ori, R.drawable.shape_pattern_11_ori,
			R.drawable.shape_pattern_12_ori, R.drawable.shape_pattern_13_ori, R.drawable.shape_pattern_14_ori,
			R.drawable.shape_pattern_15_ori, R.drawable.shape_pattern_16_ori, R.drawable.shape_pattern_17_ori,
			R.drawable.shape_pattern_18_ori, R.drawable.shape_pattern_19_ori, R.drawable.shape_pattern_20_ori,
			R.drawable.shape_pattern_21_ori, R.drawable.shape_pattern_22_ori, R.drawable.shape_pattern_23_ori,
			R.drawable.shape_pattern_24_ori, R.drawable.shape_pattern_25_ori, R.drawable.shape_pattern_26_ori,
			R.drawable.shape_pattern_27_ori, R.drawable.shape_pattern_28_ori, R.drawable.shape_pattern_29_ori,
			R.drawable.shape_pattern_30_ori, R.drawable.shape_pattern_31_ori, R.drawable.shape_pattern_32_ori,
			R.drawable.shape_pattern_33_ori, R.drawable.shape_pattern_34_ori, R.drawable.shape_pattern_35_ori,
			R.drawable.shape_pattern_36_ori, R.drawable.shape_pattern_37_ori, R.drawable.shape_pattern_38_ori,
			R.drawable.shape_pattern_39_ori, R.drawable.shape_pattern_40_ori, R.drawable.shape_pattern_41_ori,
			R.drawable.shape_pattern_42_ori };

	/**
	 * Starts as null and is not assigned anywhere in this class, so a reader must check for null
	 * or be sure it has already been set.
	 */
	public static JSONArray apps;

	/**
	 * Fifty-seven entries, with bg_all at index 0 followed by wb_1 to wb_56, so for n from 1 to 56
	 * index n gives wb_n.
	 */
	public static Integer[] arrPics = new Integer[] { 	
	    R.drawable.bg_all,		
		R.drawable.wb_1, R.drawable.wb_2, R.drawable.wb_3, R.drawable.wb_4, R.drawable.wb_5, R.drawable.wb_6, R.drawable.wb_7, R.drawable.wb_8,
		R.drawable.wb_9, R.drawable.wb_10, R.drawable.wb_11, R.drawable.wb_12, R.drawable.wb_13, R.drawable.wb_14, R.drawable.wb_15, R.drawable.wb_16,
		R.drawable.wb_17, R.drawable.wb_18, R.drawable.wb_19, R.drawable.wb_20, R.drawable.wb_21, R.drawable.wb_22, R.drawable.wb_23, R.drawable.wb_24,
		R.drawable.wb_25, R.drawable.wb_26, R.drawable.wb_27, R.drawable.wb_28, R.drawable.wb_29, R.drawable.wb_30, R.drawable.wb_31, R.drawable.wb_32,
		R.drawable.wb_33, R.drawable.wb_34, R.drawable.wb_35, R.drawable.wb_36, R.drawable.wb_37, R.drawable.wb_38, R.drawable.wb_39, R.drawable.wb_40,
		R.drawable.wb_41, R.drawable.wb_42, R.drawable.wb_43, R.drawable.wb_44, R.drawable.wb_45, R.drawable.wb_46, R.drawable.wb_47, R.drawable.wb_48,
		R.drawable.wb_49, R.drawable.wb_50, R.drawable.wb_51, R.drawable.wb_52, R.drawable.wb_53, R.drawable.wb_54, R.drawable.wb_55, R.drawable.wb_56 };

	/**
	 * Six entries, the same count as arrPinShapes, so any index from 0 to 5 is valid in both
	 * arrays.
	 */
	public static Integer[] arrPinMaskingShapes = new Integer[] { R.drawable.shape_photo_grid_square,
			R.drawable.shape_photo_grid_round, R.drawable.shape_photo_grid_round_square, R.drawable.shape_photo_grid_heart,
			R.drawable.shape_photo_grid_flower, R.drawable.shape_photo_grid_pexa };
	/**
	 * Holds photo_shape_0 to photo_shape_5 in order, with index n giving photo_shape_n;
	 * photo_shape_1, 3, 4 and 5 also appear in arrLoveShapes, at different positions.
	 */
	public static Integer[] arrPinShapes = new Integer[] { R.drawable.photo_shape_0,
		R.drawable.photo_shape_1, R.drawable.photo_shape_2, R.drawable.photo_shape_3, R.drawable.photo_shape_4,
		R.drawable.photo_shape_5 };

	/**
	 * Overwrites all seven lock-type keys with an empty value instead of removing them. A
	 * preference key added for a new lock type must also be added here, or an erase will leave it
	 * set.
	 */
	public static void erasePassword(Context context) {
		// The keys mix casing, such as is_emoji beside is_Keypad, so each one must match the key
		// used elsewhere character for character.
		Utils.setPref(context, "is_emoji", "");
		Utils.setPref(context, "is_Keypad", "");
		Utils.setPref(context, "is_Photo_Pattern", "");
		Utils.setPref(context, "is_Photo_Passcode", "");
		Utils.setPref(context, "is_Pattern", "");
		Utils.setPref(context, "is_GridPhoto", "");
		Utils.setPref(context, "is_Love", "");
	}

	/**
	 * Reports only whether a default network is up at this moment; it says nothing about whether a
	 * given server can be reached.
	 */
	public static boolean isNetworkAvailable(Activity context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, such as in airplane
		// mode, and the null check on the next line covers that case.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// isConnected is false while a network is still connecting, so that state also counts as
		// unavailable.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
