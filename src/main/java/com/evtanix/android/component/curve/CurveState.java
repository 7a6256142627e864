package com.evtanix.android.component.curve;

/**
 * Cursor state of a graph: mode 2 puts the info box on the right, 0 on the left.
 */
public class CurveState {
	private boolean enabled = true;
	private int mode;

	public boolean isEnabled() {
		return enabled;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
