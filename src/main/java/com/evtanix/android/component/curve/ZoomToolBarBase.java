/*
 * Base for a graph's tool bar. Buttons added as children get each touch in the order they were
 * added, and subclasses measure and draw them.
 */
package com.evtanix.android.component.curve;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a graph's tool bar: holds its buttons and passes touches to them.
 */
public abstract class ZoomToolBarBase extends CurveItem {
	protected int defaultWidth;
	private final List<CurveItem> children = new ArrayList<CurveItem>();

	public void addChild(CurveItem item) {
		children.add(item);
	}

	public List<CurveItem> getChildren() {
		return children;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first child that consumes the event ends the loop, so where buttons overlap the
		// earlier-added one wins. false means no child took it.
		for (CurveItem item : children) {
			if (item.onTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}

	public abstract void measureSize(int parentWidth, int parentHeight);

	public abstract void drawButtons(int parentWidth, int parentHeight, Canvas canvas);
}
