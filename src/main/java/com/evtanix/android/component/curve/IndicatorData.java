package com.evtanix.android.component.curve;

/**
 * Lines shown in the K-line's indicator strip: their names and series ids.
 */
public class IndicatorData {
	final String[] names;
	final int[] seriesIds;

	public IndicatorData(String[] names, int[] seriesIds) {
		this.names = names;
		this.seriesIds = seriesIds;
	}
}
