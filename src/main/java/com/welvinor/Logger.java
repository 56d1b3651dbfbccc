/*
 * Static wrappers that send a tag and a message to the Android log at the debug, info, warn or
 * error level, so callers never need an instance.
 */
package com.welvinor;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log. A null message is logged as "null".
 */
public final class Logger {

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	/**
	 * Unlike the four methods above, this passes message on without String.valueOf and hands the
	 * throwable to Log, so its stack trace is logged too.
	 */
	public static void debugWithThrowable(String tag, String message, Throwable throwable) {
		Log.d(tag, message, throwable);
	}

	public static void errorWithThrowable(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
