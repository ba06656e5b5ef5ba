/*
 * Provides static wrappers that read and write single values in one app-private preferences file.
 * Each call fetches the SharedPreferences again by fileName. Every write opens its own editor and
 * calls commit, which returns whether the write succeeded and finishes before the method returns.
 */
package kernal.idcard.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	/**
	 * Public and non-final. Changing it points every later call at a different file, and values in
	 * the old file are not moved.
	 */
	public static String fileName = "config";

	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * defValue is unboxed when passed on, so a null default throws NullPointerException. getFloat
	 * behaves the same way.
	 */
	public static boolean getBoolean(Context context, String key, Boolean defValue) {
		return getSharedPreference(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreference(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSharedPreference(context).getLong(key, defValue);
	}

	public static float getFloat(Context context, String key, Float defValue) {
		return getSharedPreference(context).getFloat(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSharedPreference(context).getString(key, defValue);
	}

	public static boolean putBoolean(Context context, String key, Boolean value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread and returns false if the write fails.
		return editor.commit();
	}

	public static boolean putFloat(Context context, String key, float value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * Removing a key that is absent still commits and returns the commit result.
	 */
	public static boolean remove(Context context, String key) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Wipes every key in the file, including values written under other keys by other callers.
	 */
	public static boolean clear(Context context) {
		SharedPreferences.Editor editor = getSharedPreference(context).edit();
		editor.clear();
		return editor.commit();
	}
}
