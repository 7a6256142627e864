/*
 * Draws the K-line indicator strip as one text row in a fixed colour. For each line of the
 * IndicatorData, it writes the name followed by that series' formatted value at the window's last
 * bar. The strip stays empty until setIndicatorData supplies data.
 */
package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The K-line's indicator strip: the names and values of its lines at the last visible bar.
 */
public class CurveIndicator extends CurveItem {
	private IndicatorData data;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurveIndicator() {
		paint.setTextSize(CurveTitleItem.TEXT_SIZE);
		paint.setColor(0xffffc107);
	}

	public void setIndicatorData(IndicatorData data) {
		this.data = data;
	}

	boolean hasData() {
		return data != null;
	}

	public void onSizeChanged(int width, int height) {
		this.width = width;
		// A zero or negative height falls back to one text row plus 4 px.
		this.height = height > 0 ? height : CurveTitleItem.TEXT_SIZE + 4;
	}

	String text(CurveDataSet drawData) {
		StringBuilder sb = new StringBuilder();
		// Values are read at drawData.getEnd() - 1, the last visible bar; entries are joined by
		// two spaces, and the trailing pair is trimmed off.
		for (int i = 0; data != null && i < data.names.length; i++) {
			sb.append(data.names[i]).append(CurveTitleItem.format(drawData.getDataInfo(),
					new int[] {data.seriesIds[i]}, drawData.getEnd() - 1)).append("  ");
		}
		return sb.toString().trim();
	}

	public void draw(Canvas canvas, CurveDataSet drawData, int width) {
		canvas.drawText(text(drawData), left, top + CurveTitleItem.TEXT_SIZE, paint);
	}
}
