package com.evtanix.android.component.curve;

import java.util.HashMap;
import java.util.Map;

/**
 * The columns of an answer by series id (1 = x values, 7/8/9 = open/high/low, 11 = close or
 * tech value, 12 and up = further lines, 36865 = marks), their point count and adjust type.
 */
public class CurveDataInfo {
	private final int count;
	private final int adjustType;
	private final boolean showIcon;
	private final Map<Integer, Object> dataTable = new HashMap<Integer, Object>();
	private final Map<Integer, Object> extras = new HashMap<Integer, Object>();
	int pointCount;

	public CurveDataInfo(int count, int adjustType, boolean showIcon) {
		this.count = count;
		this.adjustType = adjustType;
		this.showIcon = showIcon;
	}

	public void putSeries(int id, double[] values, Object extra) {
		if (values != null) {
			dataTable.put(id, values);
		}
		if (extra != null) {
			extras.put(id, extra);
		}
	}

	public CurveSeries getSeries(int id) {
		if (!dataTable.containsKey(id) && !extras.containsKey(id)) {
			return null;
		}
		return new CurveSeries((double[]) dataTable.get(id), extras.get(id));
	}

	public Map<Integer, Object> getDataTable() {
		return dataTable;
	}

	public int getCount() {
		return count;
	}

	public int getAdjustType() {
		return adjustType;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	/** Points of a whole trading day, for intraday answers. */
	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}
}
