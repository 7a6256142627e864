/*
 * A K-line graph that adds an indicator drawn over the graph, touch handling for mark icons and x
 * positions for every zoom level. calculateAxisPos builds one position array per zoom level from
 * KlineZoomTable steps, a width change reloads the unit's data and refreshes, and drawGraph draws
 * the indicator after the base graph in the graph's own coordinates.
 */
package com.evtanix.android.component.curve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class KlineGraph extends CurveGraph {
	
	public KlineGraph(CurveContext context, int width, int height) {
		super(context, width, height);
	}
	
	@Override
	protected void updateSubViews() {
		super.updateSubViews();
		
		// indicator
		if (indicator != null) {			
			// The indicator is resized with zero arguments, then placed at the graph's left edge,
			// indicatorOffset below its top.
			indicator.onSizeChanged(0, 0);
			
			indicator.left = left;
			indicator.top = top + indicatorOffset;
		}					
	}
	
	@Override
	protected void onSizeChanged(int width, int height) {
		// Width is captured before super updates it, so only a width change reloads data; a height
		// change alone does not.
		int mOldWidth = this.width;
		super.onSizeChanged(width, height);
		
		if (mOldWidth != this.width){
			getCurveUnit().reloadData(curveContext, getCurveModel(), false);
			refresh();
		}
	}
	
	@Override
	protected void drawGraph(int type, int status, Canvas canvas) {		
		super.drawGraph(type, status, canvas);
		
		canvas.save();
		// Translating lets the indicator draw relative to the graph's top-left corner; restore
		// undoes it.
		canvas.translate(left, top);
		
		if (indicator != null && hasDrawingData() && getCurveUnit().isIndicatorVisible() ) {
			indicator.draw(canvas, graphData.getDrawData(), width);
		}
		
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		if (contains(x, y)) {
			if (callback != null) {
				Bitmap bitmap;
				
				// A touch on a mark icon, tested against the mark bitmap's size at each point
				// shifted by the graph offset, is consumed, and only ACTION_UP reports action 16
				// to the callback; other touches inside go to the base class.
				if ((bitmap = getMarkBitmap()) != null && markPoints != null) {
					for (AxisPoint point : markPoints) {
						float l = point.getX() + left;
						float h = point.getY() + top;
						
						if (x >= l && x <= l + bitmap.getWidth() && y >= h && y <= h + bitmap.getHeight()) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								callback.onButtonClick(this, 16, event);
							}
							return true;
						}
					}
				}			
				return super.onTouchEvent(event);
			}
		}
		// Touches outside the graph, or with no callback set, are not handled.
		return false;
	}

	/**
	 * 按每个缩放级别计算横轴坐标
	 */
	@Override
	protected void calculateAxisPos() {
		if (width > 0 && height > 0) {
			CurveUnit unit = getCurveUnit();
			unit.clearAxisPosList();
			
			// Positions are rebuilt for each zoom level, with as many points as whole steps fit in
			// the width; e.g. width 480 and step 8 give 60 points.
			int zoomLevelCount = KlineZoomTable.getZoomLevelCount();
			
			for (int id = 0; id < zoomLevelCount; id++) {
				int step = KlineZoomTable.getSecondaryStep(id);
				int horiPoints = width / step;
				CurveLog.info("AM_CURVE", "KlineGraph calculateAxisPos(), kline: horiPoints=" + horiPoints + ", mWidth=" + width);		
				
				unit.setDataCount(id, horiPoints);
				CurveLog.info("TMP", "put data count:" + horiPoints + ", mWidth=" + width);
				
				int[] axisArray = new int[horiPoints];
				if (horiPoints > 0) {
					// The first point sits at 2 + step/2 and later ones at i*step + step/2; e.g.
					// step 8 gives 6, 12, 20, 28.
					axisArray[0] = 2 + step / 2;
				}
				
				for (int i = 1; i < horiPoints; i++) {
					axisArray[i] = i * step + step / 2;
				}						
				unit.addAxisPos(axisArray);
			}
		}
	}
	
	protected boolean allowScroll() {
		return true;
	}
	
	private boolean hasDrawingData() {
		return graphData != null && graphData.isValid();
	}		
}
