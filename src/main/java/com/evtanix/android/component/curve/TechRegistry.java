package com.evtanix.android.component.curve;

import java.util.HashMap;

/**
 * Parameter definitions of the techs that have parameters: 7005 MA(N1, N2), 7006 MACD(SHORT,
 * LONG, MID).
 */
public class TechRegistry {
	private static final HashMap<Integer, TechDefinition> definitions = new HashMap<Integer, TechDefinition>();

	static {
		definitions.put(7005, new TechDefinition(new String[] {"N1", "N2"}, new String[] {"5", "10"}));
		definitions.put(7006, new TechDefinition(new String[] {"SHORT", "LONG", "MID"},
				new String[] {"12", "26", "9"}));
	}

	public static TechDefinition getDefinition(int techId) {
		return definitions.get(techId);
	}
}
