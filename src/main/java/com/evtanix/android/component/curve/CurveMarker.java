package com.evtanix.android.component.curve;

/**
 * The marker of a graph: a title row showing the values at the marked index.
 */
public class CurveMarker extends CurveTitleItem {

	public void setMarkerTitle(CurveTitle title, boolean bottom) {
		setTitle(title, bottom);
	}
}
