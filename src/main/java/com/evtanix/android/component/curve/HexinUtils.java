package com.evtanix.android.component.curve;

/**
 * The id of the page on screen, set by the page when it is shown.
 */
public class HexinUtils {
	private static int currentPageId;

	public static int getCurrentPageId() {
		return currentPageId;
	}

	public static void setCurrentPageId(int pageId) {
		currentPageId = pageId;
	}
}
