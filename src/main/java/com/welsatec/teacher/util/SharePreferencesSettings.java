/*
 * Static getters and setters that read and write single values in one private SharedPreferences
 * file, always reached through the application context. Each method opens the file, does one read
 * or one committed write, and catches any exception. It logs that exception and returns a fallback
 * instead of throwing. The two key constants name entries that callers can store in that file.
 */
package com.welsatec.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharePreferencesSettings {
	private static final String TAG = "SharePreferencesSettings";

	/**
	 * Every method uses only this file name in private mode, so keys from all callers share one
	 * namespace.
	 */
	public static final String PREFERENCE_FILE_NAME = "traffic_preferences";

	public static final String SETTING_REQUEST_TIME_KEY = "setting_request_time_key";
	
	public static final String SETTING_INTERVAL_KEY = "setting_interval_key";
	

	/**
	 * 获取保存在Preference中String类型数据
	 * 
	 * @param context
	 * @param keyName
	 * @return
	 */
	public static String getStringValue(Context context, String keyName) {
		// Returns null both for a missing key and when reading fails.
		String str = null;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);
			str = sp.getString(keyName, null);
		} catch (Exception ex) {
			Log.e(TAG, "getStringValue:" + ex.getMessage());
		}
		return str;
	}

	/**
	 * 保存String型数据到preference
	 * 
	 * @param context
	 * @param keyName
	 * @param value
	 * @return
	 */
	public static boolean setStringValue(Context context, String keyName,
			String value) {
		boolean result = false;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(keyName, value);
			// commit writes synchronously and reports whether the write reached storage; a false
			// from it and a caught exception both give false.
			result = editor.commit();

		} catch (Exception ex) {
			Log.e(TAG, "setStringValue:" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 获取保存在Preference中int型数据
	 * 
	 * @param context
	 * @param keyName
	 * @param defaultValue
	 * @return
	 */
	public static int getIntValue(Context context, String keyName,
			int defaultValue) {
		// A missing key gives defaultValue, but a failure gives 0, not defaultValue.
		int def = 0;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			def = sp.getInt(keyName, defaultValue);
		} catch (Exception ex) {
			Log.e(TAG, "getIntValue:" + ex.getMessage());
		}
		return def;
	}

	/**
	 * 获取保存在Preference中Long型数据
	 * 
	 * @param context
	 * @param keyName
	 * @param defaultValue
	 * @return
	 */
	public static Long getLongValue(Context context, String keyName,
			int defaultValue) {
		// The int default is widened to long for getLong; a failure yields 0 boxed as a Long.
		Long def = 0L;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);
			def = sp.getLong(keyName, defaultValue);
		} catch (Exception ex) {
			Log.e(TAG, "getIntValue:" + ex.getMessage());
		}
		return def;
	}

	/**
	 * 保存int型数据到preference
	 * 
	 * @param context
	 * @param keyName
	 * @param value
	 * @return
	 */
	public static boolean setIntValue(Context context, String keyName,
			int value) {
		boolean result = false;

		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(keyName, value);
			result = editor.commit();

		} catch (Exception ex) {
			Log.e(TAG, "setIntValue:" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 保存long型数据
	 * 
	 * @param context
	 * @param keyName
	 * @param value
	 * @return
	 */
	public static boolean setLongValues(Context context, String keyName,
			long value) {
		boolean result = false;

		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(keyName, value);
			result = editor.commit();

		} catch (Exception ex) {
			Log.e(TAG, "setIntValue:" + ex.getMessage());
		}
		return result;
	}

	public static boolean setBooleanValue(Context context, String keyName,
			boolean value) {
		boolean result = false;

		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(keyName, value);
			result = editor.commit();

		} catch (Exception ex) {
			Log.e(TAG, "setBooleanValues:" + ex.getMessage());
		}
		return result;
	}

	public static Boolean getBooleanValue(Context context, String keyName,
			Boolean defaultValue) {
		// A failure returns false whatever defaultValue is. A null defaultValue throws on unboxing
		// inside the try, which is caught and also yields false.
		Boolean def = false;
		try {
			SharedPreferences sp = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_FILE_NAME,
							Context.MODE_PRIVATE);
			def = sp.getBoolean(keyName, defaultValue);
		} catch (Exception ex) {
			Log.e(TAG, "getBooleanValue:" + ex.getMessage());
		}
		return def;
	}

}
