package com.evtanix.android.component.curve;

import java.util.Arrays;
import java.util.List;

/**
 * A tech's parameters: their keys in display order and their values.
 */
public class TechDefinition {
	public final TechFormatter formatter = new TechFormatter();
	public final List paramKeys;

	TechDefinition(String[] keys, String[] values) {
		paramKeys = Arrays.asList(keys);
		for (int i = 0; i < keys.length; i++) {
			formatter.getParamMap().put(keys[i], values[i]);
		}
	}

	/** The value of a parameter as a number. */
	public int getInt(String key) {
		return Integer.parseInt((String) formatter.getParamMap().get(key));
	}
}
