/*
 * Drives an intraday chart unit: on attach it registers a realtime request for the current stock
 * with the curve control, and on each data arrival it stores the data, sets the draw range,
 * updates the title and an optional legend view, recalculates axis positions, gives the data set
 * to every renderer and refreshes the charts. requestData queues a similar request through the
 * event dispatcher instead. The legend view is supplied through setColorView and loses its text
 * model on unbind.
 */
package com.evtanix.android.component.curve;

import android.util.Log;

import com.evtanix.android.component.curve.view.CurveColorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FenshiUnit extends CurveUnit {
	
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());
	private CurveColorView curveColorView;
	
	@Override
	public void attachCurveControl(String source, CurveControl control) {
		super.attachCurveControl(source, control);
		
		// 设置期望请求技术指标
		currentTechId = (AppConfig.isIndexRid(rid) ? 7002 : 7001);	
		
		StockInfo stockInfo = getStockInfo();
		// Without a stock code no request is registered.
		if (stockInfo != null && stockInfo.stockCode != null) {
			CurveCtrlData ctrlData = new CurveCtrlData();
			ctrlData.setPageId(pageId);
			ctrlData.setRid(rid);
			ctrlData.setTechId(currentTechId);
			ctrlData.setDefaultTechId(currentTechId);
			ctrlData.setRealtime(true);
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("stockcode", stockInfo.stockCode);
			// The market id is sent here, while requestData sends only the stock code.
			hm.put("marketid", stockInfo.marketId);
			ctrlData.setParams(hm);	
			ctrlData.setCurveUnit(this);	
			
			control.attachCtrlData(pageId, ctrlData);

			Log.i("FenshiUnit", "FenshiUnit_notifyCurveCtrlInitComplete():"
					+ "RID=" + rid + ", " + "mCurrentPeriod=" + currentPeriod + ", "
					+ "mCurrentTechId=" + currentTechId);
		}		
			
	}	
	
	@Override
	public void onReceiveData(CurveData curveData) {
		
		super.onReceiveData(curveData);
		
		int updating_curr_info = 0;
		
		if (curveData != null) {
			
			Log.i("FenshiUnit", "FenshiUnit_receiveData():"
					+ "techid=" + curveData.getTechId() + ","
					+ "dataCount=" + curveData.getDataCount());
			
			this.curveData = curveData;
			
			CurveDataInfo dataInfo = this.curveData.getDataInfo();
			CurveDataSet dataSet = this.curveData.getDataSet();
			CurveTitle title = this.curveData.getTitle();	
			
			if (dataSet != null && dataInfo != null) {
				dataSet.setDataInfo(dataInfo);
				// The data info is attached to the set before the draw range spans from 0 to the
				// reported count.
				setDrawRange(dataSet, 0, dataInfo.getCount());
			}
			
			int count = getVisibleCount(dataInfo);
			
			if (title != null && titleModel != null) {
				// Records that a title came with this data; it decides below whether the info bar
				// shows an update time or is cleared.
				updating_curr_info = 1;
				titleModel.setTitle(title);
				updateTitle(titleModel, count, dataInfo);
			
				// 同时更新Legend和具体的价格
				if (curveColorView != null) {
					curveColorView.setTextViewModel(titleModel.getTextViewModel());
					curveColorView.invalidate();
				}
			}
			
			CurveGraph curveGraph = getCurveGraph();
			if (curveGraph != null) {
				// Axis positions are recalculated before the renderers get the new data set and
				// the graph refreshes.
				curveGraph.calculateAxisPos();
				
				for (CurveRenderer renderer : curveGraph.getRenderers()) {
					renderer.setDataSet(dataSet);
				}
				
				curveGraph.refresh();
			}
			
			// 更新信息栏的更新于:15:00 字样
			if (infoBar != null) {
				if (updating_curr_info != 0) {
					// The text reads "updated at" plus the current hour and minute, e.g.
					// 更新于:14:05; with no title it is cleared.
					infoBar.setText("更新于:" + timeFormat.format(new Date(System.currentTimeMillis())));
				} else {
					infoBar.setText("");
				}
			} else if (curvePage != null) {
				// The page's request time is updated only when there is no info bar.
				curvePage.updateRequestTime();
			}
			
			refreshCharts();	
			
		}
	}	
	
	public void requestData(StockInfo stockInfo) {
		if (stockInfo != null && stockInfo.stockCode != null) {
			CurveCtrlData ctrlData = new CurveCtrlData();
			ctrlData.setPageId(pageId);
			ctrlData.setRid(rid);
			ctrlData.setTechId(currentTechId);
			ctrlData.setRealtime(true);
			
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("stockcode", stockInfo.stockCode);
			ctrlData.setParams(hm);	
			ctrlData.setCurveUnit(this);	
			
			// Goes through the dispatcher keyed by unitId rather than to a control, and sets no
			// default tech id.
			CurveEventDispatcher.getInstance().addCtrlData(unitId, ctrlData);
		}
	}	
	
	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		
		if (curveColorView != null) {
			curveColorView.invalidate();
		}
	}
	
	@Override
	public void onUnbind() {
		super.onUnbind();
		
		if (curveColorView != null) {
			// Dropping the text model stops the legend showing this unit's title after unbind.
			curveColorView.setTextViewModel(null);
		}
	}
	
	public void setColorView(CurveColorView curveColorView) {
		this.curveColorView = curveColorView;
	}	
	
}
