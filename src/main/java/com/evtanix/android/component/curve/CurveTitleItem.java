/*
 * Builds one title line for a chart. showValues formats each of the title's series values at one
 * index into a cached string, and measure and draw append that string to the title text. Nothing
 * shows until a title is set, and showValues has to run again after the title changes, or the
 * cached values will still belong to the old series.
 */
package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Locale;

/**
 * A title row of a chart: the title text followed by the values of its series at one index.
 */
public class CurveTitleItem extends CurveItem {
	static final int TEXT_SIZE = 12;
	private CurveTitle title;
	private String values = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurveTitleItem() {
		layoutParams = new CurveLayoutParams();
		paint.setTextSize(TEXT_SIZE);
	}

	public void setTitle(CurveTitle title) {
		this.title = title;
	}

	/**
	 * The bottom flag is ignored, so this acts exactly like setTitle(title).
	 */
	public void setTitle(CurveTitle title, boolean bottom) {
		setTitle(title);
	}

	@Override
	void showValues(CurveDataInfo info, int index) {
		// With no title the value string becomes empty, so no values from an earlier title are
		// kept.
		values = title == null ? "" : format(info, title.seriesIds, index);
	}

	/**
	 * Adds " %.2f" for each series that has data at index, and skips missing series or arrays that
	 * are too short. An index outside the info's count gives "". For example, values 3.14159 and
	 * 10 give " 3.14 10.00". Locale.US keeps the decimal point a dot.
	 */
	static String format(CurveDataInfo info, int[] seriesIds, int index) {
		StringBuilder sb = new StringBuilder();
		if (info != null && index >= 0 && index < info.getCount()) {
			for (int id : seriesIds) {
				CurveSeries series = info.getSeries(id);
				if (series != null && series.getData() != null && index < series.getData().length) {
					sb.append(String.format(Locale.US, " %.2f", series.getData()[index]));
				}
			}
		}
		return sb.toString();
	}

	/** The text shown, or null when there is no title. */
	public String getTextViewModel() {
		return title == null ? null : title.getTitleText() + values;
	}

	@Override
	public void measure(int widthSpec, int heightSpec) {
		String text = getTextViewModel();
		width = text == null ? 0 : (int) paint.measureText(text);
		// The height is fixed at the text size plus 4, that is 16, whatever the text.
		height = TEXT_SIZE + 4;
		super.measure(widthSpec, heightSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		String text = getTextViewModel();
		// The text is non-null only when a title exists, so title is non-null inside this branch.
		if (text != null && visibility == 0) {
			paint.setColor(title.getTitleColor());
			canvas.drawText(text, left, top + TEXT_SIZE, paint);
		}
	}
}
