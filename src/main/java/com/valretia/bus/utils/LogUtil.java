/*
 * Writes to the Android log, under the fixed tag or one passed in.
 */
package com.valretia.bus.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "BusTJ";

	public static void i(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so logging a null value
		// doesn't fail.
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logException(Exception e) {
		// Logs the stack trace as well; an exception with no message is logged as "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
