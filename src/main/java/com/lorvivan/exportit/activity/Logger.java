package com.lorvivan.exportit.activity;

import android.util.Log;

/**
 * The app's one logger: writes a message with its exception to the Android log under the caller's
 * tag.
 */
public class Logger {

	public static void logException(String message, Exception e, String tag) {
		Log.w(tag, message + e, e);
	}

	public static void logError(String message, Exception e, String tag) {
		Log.e(tag, message + e, e);
	}
}
