/*
 * Computes one x position per intraday point across the graph width and stores it as the unit's
 * single axis position array. The point count comes from the curve model, with 242 used when the
 * model reports none, and the work is skipped when the stored array already holds that many
 * positions.
 */
package com.evtanix.android.component.curve;

import java.util.List;

public class FenshiGraph extends CurveGraph {

	public FenshiGraph(CurveContext context, int width, int height) {
		super(context, width, height);
	}
	
	@Override
	protected void calculateAxisPos() {
		if (width <= 0 || height <= 0) {
			return;
		}
		CurveUnit unit = getCurveUnit();
		int zoomIndex = unit.getZoomIndex();
		List<int[]> mAxisPosList = unit.getAxisPosList();
		int DEFAULT_FENSHI_POINTS = 242;
		int horiPoints = FenshiDataUtil.getPointCount(getCurveModel());
		if(horiPoints==0){
			horiPoints = DEFAULT_FENSHI_POINTS;
			CurveLog.info("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi Defualt data point="+horiPoints);
		}else{
			CurveLog.info("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi data point="+horiPoints);
		}
		// The check compares only the count, so an unchanged count keeps the earlier positions.
		if(mAxisPosList!=null && mAxisPosList.size()==horiPoints){
			CurveLog.info("AM_CURVE", "FenshiGraph_horiPoints == mAxisPosList.size=="+horiPoints);
			return ;
		}
		unit.setDataCount(zoomIndex, horiPoints);
		int[] axisArray = new int[horiPoints];
		// Positions are held scaled by 100 so the fractional step does not lose its remainder at
		// each point; e.g. width 480 and 242 points give step 48000/243 = 197, placing the first
		// points at 1, 3 and 5. With one point the step is 0 and that point sits at 0.
		int factor = 100;
		int step = 0;
		if (horiPoints > 1) {
			step = (width * factor) / (horiPoints + 1);
		}
		int temp = step;
		for (int i = 0; i < horiPoints; i++) {
			axisArray[i] = temp / factor;
			temp += step;
		}
		
		CurveLog.info("AM_CURVE", "FenshiGraph calculateAxisPos(), fenshi: horiPoints=" + horiPoints + ", mWidth=" + width);
		mAxisPosList.clear();
		mAxisPosList.add(axisArray);			
	}

}
