/*
 * Every read and write goes to the app's default SharedPreferences, and the overload is picked by
 * the type of the default or the value. Writes use apply(), so a later read in this process sees
 * the value at once while the disk write finishes in the background.
 */
package com.talmetro.isoftsmiley.ilocker.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public class Utils {

	/**
	 * The key the chosen lock style position is kept under.
	 */
	public static final String PRF_Set_Style_Position = "set_style_position";

	/**
	 * Returns defValue only when the key is absent. A key holding another type throws
	 * ClassCastException, and the same holds for every typed getter here.
	 */
	public static String getPref(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static boolean getPref(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * Callers passing a drawable id as the default get that id back until something is stored
	 * under the key.
	 */
	public static int getPref(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static float getPref(Context context, String key, float defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defValue);
	}

	/**
	 * Storing a null String is taken by SharedPreferences as removing the key, so a later read
	 * returns its default.
	 */
	public static void setPref(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void setPref(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void setPref(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void setPref(Context context, String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
	}
}
