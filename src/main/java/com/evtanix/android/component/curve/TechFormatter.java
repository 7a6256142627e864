package com.evtanix.android.component.curve;

import java.util.HashMap;

/**
 * The parameter values of a tech, by key.
 */
public class TechFormatter {
	private final HashMap<String, String> paramMap = new HashMap<String, String>();

	public HashMap getParamMap() {
		return paramMap;
	}
}
