package com.evtanix.android.component.curve;

/**
 * A tech (indicator) offered to the user.
 */
public class TechItem {
	private final String name;

	public TechItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
