package com.evtanix.android.component.curve;

/**
 * Requested size and margin of a chart item.
 */
public class CurveLayoutParams {
	public int width;
	public int height;
	public int gravity;
	public int leftMargin;
}
