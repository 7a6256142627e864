/*
 * Reads the screen width in pixels from the system display metrics.
 */
package com.evtanix.android.component.curve;

import android.content.res.Resources;

/**
 * Screen size.
 */
public class ScreenUtil {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
