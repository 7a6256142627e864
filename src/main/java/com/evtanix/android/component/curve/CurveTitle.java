package com.evtanix.android.component.curve;

/**
 * Title of a chart and the names of the series whose values it shows.
 */
public class CurveTitle {
	private String titleText;
	private int titleColor = 0xffe0e0e0;
	final int[] seriesIds;

	public CurveTitle(String titleText, int... seriesIds) {
		this.titleText = titleText;
		this.seriesIds = seriesIds;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
