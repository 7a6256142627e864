package com.evtanix.android.component.curve;

import java.util.List;

/**
 * Layout of the tech panes of a page: the techs offered, and in double tech mode the weight of
 * the 7102 pane, which goes to 0 once 7102 is no longer offered.
 */
public class CurveTechCtrl {
	private List<Integer> techs;
	private final boolean doubleTechMode;
	private float weight = 0.5f;
	private int measures;

	public CurveTechCtrl(boolean doubleTechMode) {
		this.doubleTechMode = doubleTechMode;
	}

	public void setPeriodTechL2Values(List<Integer> techs) {
		this.techs = techs;
	}

	public boolean isDoubleTechMode() {
		return doubleTechMode;
	}

	public boolean changeVerticalWeight() {
		float newWeight = techs != null && techs.contains(7102) ? 0.5f : 0f;
		boolean changed = newWeight != weight;
		weight = newWeight;
		return changed;
	}

	public void forceMeasure() {
		measures++;
	}
}
