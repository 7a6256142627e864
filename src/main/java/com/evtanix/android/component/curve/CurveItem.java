package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base of everything drawn in a chart: bounds, layout params, click callback, hit test and drawing.
 */
public class CurveItem {
	public int left, top, width, height;
	/** 0 = visible, as View.VISIBLE. */
	public int visibility;
	protected CurveLayoutParams layoutParams;
	protected CurveUnitCallback callback;

	public void setLayoutParams(CurveLayoutParams params) {
		layoutParams = params;
	}

	public CurveLayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setCallback(CurveUnitCallback callback) {
		this.callback = callback;
	}

	public boolean contains(float x, float y) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/** Takes the size from the layout params where they give one. */
	public void measure(int widthSpec, int heightSpec) {
		if (layoutParams != null) {
			if (layoutParams.width > 0) {
				width = layoutParams.width;
			}
			if (layoutParams.height > 0) {
				height = layoutParams.height;
			}
		}
	}

	public void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	public void draw(Canvas canvas) {
	}

	/** Shows the values at index of the given data, for items that show values. */
	void showValues(CurveDataInfo info, int index) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public int getVisibility() {
		return visibility;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
