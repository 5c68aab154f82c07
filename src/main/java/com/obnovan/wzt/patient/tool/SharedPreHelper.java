package com.obnovan.wzt.patient.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value cache kept in its own preferences file (not user_info).
 */
public class SharedPreHelper {
	private static final String FILE_NAME = "share_data";
	private static SharedPreHelper instance;
	private SharedPreferences sp;

	private SharedPreHelper(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreHelper get(Context context) {
		if (instance == null) {
			instance = new SharedPreHelper(context);
		}
		return instance;
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * null when nothing is stored under key.
	 */
	public String getString(String key) {
		return sp.getString(key, null);
	}
}
