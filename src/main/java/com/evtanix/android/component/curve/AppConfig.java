package com.evtanix.android.component.curve;

import android.content.res.Resources;

/**
 * Sizes and the chart ids (rids) with what each chart offers.
 */
public class AppConfig {
	public static final int RID_KLINE = 2201;
	public static final int RID_KLINE_TECH = 2202;
	public static final int RID_FENSHI = 2205;
	public static final int RID_FENSHI_TECH = 2206;
	public static final int RID_INDEX_FENSHI = 2207;
	public static final int RID_FENSHI_VOLUME = 2208;

	/** [11] = tool bar button size in px (32 dp). */
	public static int[] sizes = new int[12];

	static {
		sizes[11] = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean isTablet(int rid) {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** Charts whose tech the user switches, with names from the TechManager. */
	public static boolean isTechEnabled(int rid) {
		return rid == RID_KLINE_TECH || rid == RID_FENSHI_TECH;
	}

	public static boolean isFenshi(int rid) {
		return rid >= RID_FENSHI && rid <= RID_FENSHI_VOLUME;
	}

	public static boolean isTechListEnabled(int rid) {
		return rid == RID_KLINE_TECH;
	}

	public static boolean isIndexRid(int rid) {
		return rid == RID_INDEX_FENSHI;
	}
}
