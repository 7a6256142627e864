package com.evtanix.android.component.curve;

/**
 * What a graph draws: the window of its unit.
 */
public class CurveGraphData {
	private final CurveGraph graph;

	CurveGraphData(CurveGraph graph) {
		this.graph = graph;
	}

	public CurveDataSet getDrawData() {
		return graph.getDataSet();
	}

	public boolean isValid() {
		CurveDataSet set = getDrawData();
		return set != null && set.getDataInfo() != null && set.getEnd() > set.getStart();
	}
}
