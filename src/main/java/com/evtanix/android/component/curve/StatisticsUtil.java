/*
 * Writes chart usage events and clicks to the debug log under the "Statistics" tag.
 */
package com.evtanix.android.component.curve;

import android.text.TextUtils;
import android.util.Log;

/**
 * Usage log of the charts.
 */
public class StatisticsUtil {

	public static void logEvent(Object... event) {
		// The parts are joined by commas, for example "event a,1".
		Log.d("Statistics", "event " + TextUtils.join(",", event));
	}

	public static void logClick(String id) {
		Log.d("Statistics", "click " + id);
	}

	public static String formatTechId(int techId) {
		return "tech_" + techId;
	}
}
