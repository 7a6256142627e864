package com.evtanix.android.component.curve;

/**
 * A page showing a chart, told when its data was last received.
 */
public interface CurvePage {
	void updateRequestTime();
}
