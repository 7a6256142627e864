/*
 * Plots one series over a graph's axis positions. range first widens a {min, max} pair over the
 * window, then draw maps each value into the height using that shared pair. A LINE renderer joins
 * consecutive values of its series; a CANDLE renderer ignores seriesId and draws a high-low wick
 * plus an open-close body for each bar. Data comes from the CurveDataSet given to setDataSet, and
 * nothing is drawn until one is set.
 */
package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the visible window of one series as a line, or of the open/high/low/close series (7, 8,
 * 9, 11) as candles, on the graph's axis positions.
 */
public class CurveRenderer {
	public static final int LINE = 0;
	public static final int CANDLE = 1;

	private final int type;
	private final int seriesId;
	private final int color;
	private CurveDataSet dataSet;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurveRenderer(int type, int seriesId, int color) {
		this.type = type;
		this.seriesId = seriesId;
		this.color = color;
		paint.setStrokeWidth(1.5f);
	}

	public void setDataSet(CurveDataSet dataSet) {
		this.dataSet = dataSet;
	}

	private double[] series(int id) {
		CurveDataInfo info = dataSet == null ? null : dataSet.getDataInfo();
		CurveSeries series = info == null ? null : info.getSeries(id);
		return series == null ? null : series.getData();
	}

	/** Widens range {min, max} by the values in the window. */
	void range(double[] range) {
		// A candle is bounded by its low (9) and high (8) columns; a line uses its own series for
		// both ends.
		double[] low = series(type == CANDLE ? 9 : seriesId);
		double[] high = series(type == CANDLE ? 8 : seriesId);
		for (int i = dataSet == null ? 0 : dataSet.getStart(); low != null && i < Math.min(dataSet.getEnd(), low.length); i++) {
			range[0] = Math.min(range[0], low[i]);
			range[1] = Math.max(range[1], high[i]);
		}
	}

	void draw(Canvas canvas, int[] axis, int height, double[] range) {
		double[] close = series(type == CANDLE ? 11 : seriesId);
		if (close == null || range[1] < range[0]) {
			return;
		}
		// Fits the range into the height with 2 px margins, and the 1e-9 floor keeps a flat window
		// from dividing by zero; e.g. range 10 to 20 in height 104 gives 10 px per unit, so 15
		// lands at y 52.
		float scale = (float) ((height - 4) / Math.max(range[1] - range[0], 1e-9));
		int start = dataSet.getStart();
		// Counts the bars that are in the window, have data and have an axis position.
		int n = Math.min(Math.min(dataSet.getEnd(), close.length) - start, axis.length);
		double[] open = series(7), high = series(8), low = series(9);
		// The body half-width is a third of the bar spacing, at least 1 px, and 2 px for a single
		// bar; e.g. a spacing of 12 gives 4.
		float half = n > 1 ? Math.max(1, (axis[1] - axis[0]) / 3f) : 2;
		for (int i = 0; i < n; i++) {
			int k = start + i;
			float x = axis[i];
			float y = height - 2 - (float) (close[k] - range[0]) * scale;
			if (type == CANDLE) {
				float yo = height - 2 - (float) (open[k] - range[0]) * scale;
				// Bars with close at or above open get one colour and falling bars the other.
				paint.setColor(close[k] >= open[k] ? 0xffe53935 : 0xff43a047);
				canvas.drawLine(x, height - 2 - (float) (high[k] - range[0]) * scale, x,
						height - 2 - (float) (low[k] - range[0]) * scale, paint);
				canvas.drawRect(x - half, Math.min(y, yo), x + half, Math.max(y, yo) + 1, paint);
			} else if (i > 0) {
				paint.setColor(color);
				canvas.drawLine(axis[i - 1], height - 2 - (float) (close[k - 1] - range[0]) * scale, x, y, paint);
			}
		}
	}
}
