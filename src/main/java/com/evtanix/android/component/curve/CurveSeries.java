package com.evtanix.android.component.curve;

/**
 * One column of an answer: its values and, for the mark series, a SeriesExtra.
 */
public class CurveSeries {
	private final double[] data;
	private final Object extra;

	public CurveSeries(double[] data, Object extra) {
		this.data = data;
		this.extra = extra;
	}

	public double[] getData() {
		return data;
	}

	public Object getExtra() {
		return extra;
	}
}
