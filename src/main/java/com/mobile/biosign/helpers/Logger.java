package com.mobile.biosign.helpers;

import android.util.Log;

/**
 * The app's trace log: each line goes to the system log under one tag.
 */
public class Logger {

	private static final String TAG = "Portafirmas";

	public static void appendLog(String text) {
		// Lines go to the system log only, at info level; no file is written.
		Log.i(TAG, text);
	}
}
