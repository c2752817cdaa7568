package com.dortavan.cancerprevent.log;

import android.util.Log;

/**
 * Lifecycle logging of the activities onto android.util.Log.
 */
public class LogDebugger {
	private static final String TAG = "cancerprevent";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
