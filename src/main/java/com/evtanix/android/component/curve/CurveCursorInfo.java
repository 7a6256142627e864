package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

/**
 * The cross cursor: a line at the cursor's bar and a box with its x value, its values and the
 * K-line mark label. The box sits right in cursor mode 2 and left in mode 0.
 */
public class CurveCursorInfo extends CurveItem {
	private final CurveGraph graph;
	int position = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CurveCursorInfo(CurveGraph graph) {
		this.graph = graph;
		visibility = 8;
		paint.setTextSize(CurveTitleItem.TEXT_SIZE);
	}

	/** The lines the box shows. */
	public String[] getLines() {
		CurveDataInfo info = graph.getDataInfo();
		CurveDataSet set = graph.getDataSet();
		int index = set == null ? -1 : set.getStart() + position;
		if (info == null || position < 0 || index >= info.getCount()) {
			return new String[0];
		}
		CurveSeries x = info.getSeries(1);
		String first = x == null ? "" : String.format(Locale.US, "%.0f", x.getData()[index]);
		String values = CurveTitleItem.format(info, new int[] {11, 12}, index).trim();
		GraphCursorHelper helper = graph.cursorHelper;
		return helper.hasLabel() ? new String[] {first, values, helper.getLabel()}
				: new String[] {first, values};
	}

	public void draw(int l, int t, int w, int h, int xSpan, int ySpan, Canvas canvas) {
		if (visibility != 0) {
			return;
		}
		CurveState state = graph.getCurveState();
		left = state != null && state.getMode() == 2 ? l + w - xSpan : l;
		top = t;
		width = xSpan;
		height = ySpan;
		paint.setColor(0xcc263238);
		canvas.drawRect(left - l, top - t, left - l + width, top - t + height, paint);
		paint.setColor(0xffffffff);
		int y = top - t + CurveTitleItem.TEXT_SIZE + 2;
		for (String line : getLines()) {
			canvas.drawText(line, left - l + 4, y, paint);
			y += CurveTitleItem.TEXT_SIZE + 4;
		}
	}
}
