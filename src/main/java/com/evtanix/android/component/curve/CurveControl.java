package com.evtanix.android.component.curve;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The chart control of a page: takes the units' requests and registrations for the dispatcher and
 * holds the tech configuration (tech ids offered per rid).
 */
public class CurveControl {
	private final HashMap<Integer, List<Integer>> techParams = new HashMap<Integer, List<Integer>>();

	public CurveControl() {
		techParams.put(AppConfig.RID_KLINE_TECH, Arrays.asList(7003, 7005, 7006));
		techParams.put(AppConfig.RID_FENSHI_TECH, Arrays.asList(7003, 7006));
	}

	public void attachCtrlData(String pageId, CurveCtrlData ctrlData) {
		ctrlData.setPageId(pageId);
		CurveEventDispatcher.getInstance().addCtrlData(ctrlData.unit.unitId, ctrlData);
	}

	public void registerUnit(int unitId, CurveUnit unit) {
		CurveEventDispatcher.getInstance().registerUnit(unitId, unit);
	}

	public HashMap getTechParams() {
		return techParams;
	}
}
