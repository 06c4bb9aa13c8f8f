/*
 * Sends debug, info and error messages to the Android log under one shared tag.
 */
package com.prisadex.advertising;

import android.util.Log;

final class Logger {
	private static final String TAG = "Prisadex";

	private Logger() {
	}

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}
}
