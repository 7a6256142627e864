package com.evtanix.android.component.curve;

import android.view.MotionEvent;

/**
 * Told of a click on a control or graph, with the control's action id.
 */
public interface CurveUnitCallback {
	void onButtonClick(CurveItem item, int actionId, MotionEvent event);
}
