/*
 * Static helpers that store string settings in the app's "f6-mobile" preferences file, with one
 * typed getter for an image size limit. An empty or null key is ignored by each accessor: reads
 * return "" and writes do nothing.
 */
package com.priritor.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ConfigService {
	public static final String NATIVE_CONFIG_IMAGE_MAX_SIZE = "native_config_image_max_size";

	/**
	 * A missing, empty or non-numeric value gives 20 * 1024 = 20480. A stored "51200" gives 51200,
	 * and negative numbers are returned as they are.
	 */
	public static long getImageMaxFileSize(Context context) {
		String size = getItem(context, NATIVE_CONFIG_IMAGE_MAX_SIZE);
		if (TextUtils.isEmpty(size)) return 20 * 1024;
		long maxSize;
		try {
			maxSize = Long.parseLong(size);
		} catch (NumberFormatException e) {
			return 20 * 1024;
		}
		return maxSize;
	}

	public static String getItem(Context context, String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
		// A key that was never set reads as "", which getImageMaxFileSize treats the same as a
		// missing value.
		return preferences.getString(key, "");
	}

	public static void removeItem(Context context, String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.apply();
	}

	public static void setItem(Context context, String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("f6-mobile", Context.MODE_PRIVATE).edit();
		// apply saves asynchronously, so a getItem right after it in the same process already sees
		// the new value.
		editor.putString(key, value);
		editor.apply();
	}
}
