/*
 * Holds one unit's chart request: rid, tech id, curve type, adjust type, enabled and realtime
 * flags, page id, string parameters and the receiving CurveUnit. CurveControl.attachCtrlData
 * stamps the page id and hands the request to the dispatcher, which checks isEnabled, logs
 * getTechId and posts answers to unit.
 */
package com.evtanix.android.component.curve;

import java.util.HashMap;

/**
 * A unit's request: what to show (rid, tech, stock params, adjust type) and who receives it.
 */
public class CurveCtrlData {
	private int rid;
	private int techId;
	private int curveType;
	private int defaultTechId;
	private int adjustType;
	private boolean enabled = true;
	private boolean realtime;
	private String pageId;
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Must be set through setCurveUnit before attachCtrlData, which reads its unitId; the
	 * dispatcher also keys its request map by it.
	 */
	CurveUnit unit;

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getRid() {
		return rid;
	}

	public void setTechId(int techId) {
		this.techId = techId;
	}

	public int getTechId() {
		return techId;
	}

	public void setCurveType(int curveType) {
		this.curveType = curveType;
	}

	public void setDefaultTechId(int defaultTechId) {
		this.defaultTechId = defaultTechId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setRealtime(boolean realtime) {
		this.realtime = realtime;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/** 0 = prices as traded, 10 = adjusted for dividends and splits. */
	public int getAdjustType() {
		return adjustType;
	}

	/**
	 * Package-private because the dispatcher sets it when it asks for a chart's data again under
	 * another adjust type.
	 */
	void setAdjustType(int adjustType) {
		this.adjustType = adjustType;
	}

	public void setCurveUnit(CurveUnit unit) {
		this.unit = unit;
	}
}
