package com.evtanix.android.component.curve;

/**
 * A point relative to its graph.
 */
public class AxisPoint {
	private final float x;
	private final float y;

	public AxisPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
