/*
 * Holds one singleton map from tech id to its display item, filled when the class loads. Callers
 * look up tech names in it and filter tech lists against its keys.
 */
package com.evtanix.android.component.curve;

import java.util.HashMap;

/**
 * The techs known to the charts, by id.
 */
public class TechManager {
	private static final TechManager instance = new TechManager();
	private final HashMap<Integer, TechItem> techMap = new HashMap<Integer, TechItem>();

	private TechManager() {
		techMap.put(7001, new TechItem("分时"));
		techMap.put(7002, new TechItem("指数分时"));
		techMap.put(7003, new TechItem("VOL"));
		techMap.put(7005, new TechItem("MA"));
		techMap.put(7006, new TechItem("MACD"));
		techMap.put(7101, new TechItem("K线"));
		techMap.put(7102, new TechItem("成交量"));
	}

	public static TechManager getInstance() {
		return instance;
	}

	/**
	 * Returns the live map rather than a copy, so any change a caller makes affects every later
	 * lookup.
	 */
	public HashMap getTechMap() {
		return techMap;
	}
}
