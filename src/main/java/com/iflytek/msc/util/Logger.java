/*
 * Writes messages to the Android debug log under the tag MSC.
 */
package com.iflytek.msc.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "MSC";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
