/*
 * Wraps android.util.Log for the chart classes: d and debug both log at debug level, e at error,
 * warn at warning and info at info.
 */
package com.evtanix.android.component.curve;

import android.util.Log;

/**
 * Logging of the chart classes.
 */
public class CurveLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
