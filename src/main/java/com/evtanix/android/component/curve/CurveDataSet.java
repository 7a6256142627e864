package com.evtanix.android.component.curve;

/**
 * The visible window [start, end) over an answer's data, with the expanded state of the operation
 * bar and the history request flag.
 */
public class CurveDataSet {
	private int start;
	private int end;
	private CurveDataInfo dataInfo;
	private boolean expanded = true;
	private boolean requestingHistory;
	private boolean refreshFlag = true;

	void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setDataInfo(CurveDataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	public CurveDataInfo getDataInfo() {
		return dataInfo;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setRequestingHistory(boolean requestingHistory) {
		this.requestingHistory = requestingHistory;
	}

	public boolean isRequestingHistory() {
		return requestingHistory;
	}

	public void setRefreshFlag(boolean refreshFlag) {
		this.refreshFlag = refreshFlag;
	}
}
