/*
 * Moves a graph's cursor state and picks the cursor's label from the graph's series data.
 * adjustCursorState switches the curve state between modes 2 and 0 at 30% of the visible axis.
 * updateLabel maps the cursor position to a date, matches it against the extra indexes of series
 * 36865, and copies the matching name into labelInfo.
 */
package com.evtanix.android.component.curve;

/**
 * Rejects a null graph up front, so getCurveUnit only throws when the graph has no CurveUnit.
 */
public class GraphCursorHelper extends CurveCursorHelper {

	public GraphCursorHelper(CurveGraph curveGraph) {
		if (curveGraph == null) {
			throw new NullPointerException("curveGraph can not be null!");
		}
		this.curveGraph = curveGraph;
	}

	@Override
	public void adjustCursorState(int position) {
		// Does nothing when the curve state is missing or disabled, or when the axis length is -1
		// or the position falls outside [0, axisLen).
		if (curveGraph != null) {
			CurveState curveState = curveGraph.getCurveState();
			if (curveState == null || !curveState.isEnabled()) {
				return;
			}
			int zoomIndex = getCurveUnit().getZoomIndex();
			int axisLen = getCurveUnit().getAxisLength(zoomIndex);
			// switch the mode when the position crosses 30% of the visible axis
			if (axisLen != -1 && position >= 0 && position < axisLen) {
				// With axisLen 100, position 30 moves mode 2 to mode 0, and position 29 moves mode
				// 0 back to mode 2. Any other mode is left alone.
				if (curveState.getMode() == 2) {
					if (position >= axisLen * 0.3) {
						curveState.setMode(0);
					}
				} else if (curveState.getMode() == 0) {
					if (position < axisLen * 0.3) {
						curveState.setMode(2);
					}
				}
			}
		}
	}

	@Override
	public void updateLabel(int position) {
		// The flag is cleared first, so every early return below leaves no valid label.
		labelInfo.valid = false;

		// getCurveUnit throws when the graph has no CurveUnit. Only KlineUnit graphs get a label.
		if (curveGraph == null || !(getCurveUnit() instanceof KlineUnit)) {
			return;
		}
		if (position == -1) {
			return;
		}
		CurveDataInfo curveObj = curveGraph.getDataInfo();
		CurveDataSet dataSet = curveGraph.getDataSet();
		if (curveObj == null || dataSet == null) {
			return;
		}

		double[] dateArray = null;
		CurveSeries dateSeries = curveObj.getSeries(1);
		if (dateSeries != null) {
			dateArray = dateSeries.getData();
		}
		if (dateArray == null || dateArray.length == 0) {
			CurveLog.warn("GraphMovingImp", "setCFQState():dateArray is null");
			return;
		}

		int start = dataSet.getStart();
		int end = dataSet.getEnd();
		// An end of 0 means the data set has no visible bars, and dateArray[end - 1] would be out
		// of range.
		if (end == 0) {
			return;
		}

		CurveSeries klineInfo = curveObj.getSeries(36865);
		if (klineInfo == null) {
			return;
		}
		int type = -1;
		SeriesExtra klineInfoExtra = null;
		double start_day = dateArray[start];
		double end_day = dateArray[end - 1];
		// The position is relative to the visible window. For example, with start 40, end 100 and
		// position 70, the index 110 is clamped to 99, the last visible bar.
		int cursorIndex = position + start;
		cursorIndex = Math.min(cursorIndex, end - 1);
		double cursorDate = dateArray[cursorIndex];
		int period = getCurveUnit().getBarCount();

		if (klineInfo.getExtra() instanceof SeriesExtra) {
			klineInfoExtra = (SeriesExtra) klineInfo.getExtra();
			int[] indexes = klineInfoExtra.getIndexes();
			if (indexes != null && indexes.length > 0) {
				// Keeps only the indexes whose value lies within the visible date span, maps each
				// one back to a bar through findIndexByDate, and takes the first index that lands
				// on the cursor bar.
				if (period >= 5) {
					for (int i = 0; i < indexes.length; i++) {
						if (indexes[i] >= start_day && indexes[i] <= end_day) {
							int reverse = FenshiDataUtil.findIndexByDate(start, end - 1, dateArray, indexes[i]);
							if (reverse == cursorIndex) {
								type = i;
								break;
							}
						}
					}
				} else if (period < 5) {
					// Compares each index with the integer part of cursorDate / 10000. For
					// example, 123456789 gives 12345. The first match wins.
					for (int i = 0; i < indexes.length; i++) {
						if (indexes[i] == (int) (cursorDate / 10000)) {
							type = i;
							break;
						}
					}
				}
			}
		}

		if (type != -1) {
			String[] klineInfoNames = klineInfoExtra.getNames();
			// When the names array is missing or too short for the matched type, valid stays
			// false.
			if (klineInfoNames == null || klineInfoNames.length <= type) {
				return;
			}
			labelInfo.valid = true;
			String text = klineInfoNames[type];
			// A single trailing "$" is stripped, so "ABC$" becomes "ABC". A null name still sets
			// valid, but hasLabel then reports false.
			if (text != null && text.endsWith("$")) {
				text = text.substring(0, text.length() - 1);
			}
			labelInfo.label = text;
		}
	}

}
