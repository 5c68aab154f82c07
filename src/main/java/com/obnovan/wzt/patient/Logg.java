/*
 * Static wrappers over Android Log that tag every message "applog" and log only while the DEBUG
 * flag is true.
 */
package com.obnovan.wzt.patient;

import android.util.Log;

public class Logg {
	private static final String TAG = "applog";
	private static final boolean DEBUG = true;

	/**
	 * The parameter shadows the field, so the tag becomes "applog-" plus the given name, e.g.
	 * "applog-Net"; msg + "" logs a null message as "null".
	 */
	public static void d(String TAG, String msg) {
		if (DEBUG)
			Log.d(Logg.TAG + "-" + TAG, msg + "");
	}

	public static void i(String msg) {
		if (DEBUG)
			Log.i(TAG, msg + "");
	}

	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, msg + "");
	}

	public static void w(String msg) {
		if (DEBUG)
			Log.w(TAG, msg + "");
	}

	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG, msg + "");
	}

	public static void e(Throwable e, String msg) {
		if (DEBUG)

			Log.e(TAG, msg + "", e);
	}
}
