/*
 * Carries one data source answer to a unit: whether it replaces or updates the data, its tech id,
 * columns, title, indicator data and whether older history is exhausted. Each instance owns a
 * fresh CurveDataSet whose window starts at 0 to 0.
 */
package com.evtanix.android.component.curve;

/**
 * One answer to a request: new data (replaces everything) or an update (merged), with its window
 * object, title and indicator.
 */
public class CurveData {
	private final boolean isNew;
	private final int techId;
	private final CurveDataInfo dataInfo;
	private final CurveDataSet dataSet = new CurveDataSet();
	private final CurveTitle title;
	private final IndicatorData indicatorData;
	private final boolean historyComplete;

	public CurveData(boolean isNew, int techId, CurveDataInfo dataInfo, CurveTitle title,
			IndicatorData indicatorData, boolean historyComplete) {
		this.isNew = isNew;
		this.techId = techId;
		this.dataInfo = dataInfo;
		this.title = title;
		this.indicatorData = indicatorData;
		this.historyComplete = historyComplete;
	}

	public boolean isNew() {
		return isNew;
	}

	public int getTechId() {
		return techId;
	}

	public CurveDataInfo getDataInfo() {
		return dataInfo;
	}

	public CurveDataSet getDataSet() {
		return dataSet;
	}

	public CurveTitle getTitle() {
		return title;
	}

	public IndicatorData getIndicatorData() {
		return indicatorData;
	}

	public boolean isHistoryComplete() {
		return historyComplete;
	}

	/**
	 * Gives 0 when there are no columns, otherwise the column object's point count.
	 */
	public int getDataCount() {
		return dataInfo == null ? 0 : dataInfo.getCount();
	}
}
