package com.evtanix.android.component.curve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A button of a chart: draws its icon and reports its action id to the callback when touched.
 * A selectable (press-and-hold) button reports the press and the release, others only the release.
 */
public class CurveCtrl extends CurveItem {
	public int actionId;
	private Bitmap icon;
	private boolean selectable;

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** Draws at (left, top); a size zeroed by the toolbar comes back from the layout params. */
	public void drawButtons(int top, int left, Canvas canvas) {
		this.left = left;
		this.top = top;
		if ((width <= 0 || height <= 0) && layoutParams != null) {
			width = layoutParams.width;
			height = layoutParams.height;
		}
		if (icon != null && width > 0 && height > 0) {
			canvas.drawBitmap(icon, null, new Rect(left, top, left + width, top + height), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!contains(event.getX(), event.getY())) {
			return false;
		}
		int action = event.getAction();
		if (callback != null && (action == MotionEvent.ACTION_UP
				|| (selectable && action == MotionEvent.ACTION_DOWN))) {
			callback.onButtonClick(this, actionId, event);
		}
		return true;
	}
}
