package com.evtanix.android.component.curve;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Controller of one chart: ids, stock, techs, zoom index and point counts per zoom, the draw
 * window, the pan handler, the data and the requests. Units sharing a unitId form one chart; a
 * unit whose linkedUnit is set follows that unit's window.
 */
public class CurveUnit implements CurveUnitCallback, DataListener {
	private static final int PAN_STEP = 2;

	protected int rid;
	protected int unitType;
	protected int unitId;
	protected String pageId;
	/** Period index: 0-4 minute periods, 5-7 day/week/month; the quote source serves days. */
	protected int currentPeriod = 5;
	protected int currentTechId;
	protected int techIndex;
	protected List<Integer> techList;
	protected int[] leftTechs, rightTechs;
	protected boolean techListEmpty;
	protected CurveTechCtrl techCtrl;
	protected String[] periodNames;
	protected int curveType;
	protected Handler handler = new Handler(Looper.getMainLooper(), this::onPanMessage);
	protected CurveDataSet dataSet = new CurveDataSet();
	protected CurveGraph graph;
	protected CurveData curveData;
	protected CurveTitleItem topItem, bottomItem, mainItem, titleModel;
	protected CurveIndicator indicatorItem;
	protected CurveUnit linkedUnit;
	protected Context context;
	protected TextView infoBar;
	protected CurvePage curvePage;
	private StockInfo stockInfo;
	private int zoomIndex = KlineZoomTable.defaultZoomIndex;
	private final HashMap<Integer, Integer> dataCounts = new HashMap<Integer, Integer>();
	private final List<int[]> axisPosList = new ArrayList<int[]>();
	private boolean panning;

	/** Sets what the host knows of this unit before it attaches it to a control. */
	public void setup(Context context, int unitId, int rid, StockInfo stockInfo) {
		this.context = context;
		this.unitId = unitId;
		this.rid = rid;
		this.stockInfo = stockInfo;
	}

	/** Binds the graph (and its items) to this unit. */
	public void setGraph(CurveGraph graph) {
		this.graph = graph;
		graph.unit = this;
		graph.callback = this;
		graph.operationListener = this;
		graph.getCtrl().setCallback(this);
		topItem = graph.legend;
		mainItem = titleModel = graph.techTitle;
		indicatorItem = graph.indicator;
	}

	/** The unit whose window this one follows (the K-line of a tech chart). */
	public void setLinkedUnit(CurveUnit unit) {
		linkedUnit = unit;
	}

	public void setInfoBar(TextView infoBar) {
		this.infoBar = infoBar;
	}

	public void attachCurveControl(String key, CurveControl ctrl) {
		pageId = key;
		ctrl.registerUnit(unitId, this);
	}

	public void handleOperation(CurveItem item, int op, MotionEvent event) {
		// The data set's expanded state follows the tool bar's toggle.
		if (op == 12 && graph != null && graph.toolBar != null) {
			dataSet.setExpanded(graph.toolBar.isOpen());
		}
	}

	@Override
	public void onButtonClick(CurveItem item, int actionId, MotionEvent event) {
		handleOperation(item, actionId, event);
	}

	@Override
	public void onReceiveData(CurveData data) {
	}

	/** Message 3 repeats the pan step while panning: op 9 to older bars, op 10 to newer. */
	private boolean onPanMessage(Message msg) {
		if (msg.what == 3 && panning) {
			if (msg.arg1 == 9) {
				moveLeft(PAN_STEP);
			} else {
				moveRight(PAN_STEP);
			}
			refreshCharts();
			refreshSubCharts(false);
			if (panning) {
				handler.sendMessageDelayed(Message.obtain(handler, 3, msg.arg1, 0), 100L);
			}
		}
		return true;
	}

	protected void moveLeft(int interval) {
		int shift = Math.min(interval, dataSet.getStart());
		setDrawRange(dataSet, dataSet.getStart() - shift, dataSet.getEnd() - shift);
	}

	protected void moveRight(int interval) {
		CurveDataInfo info = dataSet.getDataInfo();
		int shift = info == null ? 0 : Math.max(0, Math.min(interval, info.getCount() - dataSet.getEnd()));
		setDrawRange(dataSet, dataSet.getStart() + shift, dataSet.getEnd() + shift);
	}

	protected void zoomDown() {
	}

	public void updateDrawRange(CurveDataSet dataSet, CurveDataInfo dataInfo, boolean isFromReceiveData) {
	}

	/** Shows the window's values in the title and the top item. */
	public void refreshSubCharts(boolean refreshTop) {
		updateTitle(titleModel, getMarkerIndex(getDataInfo()), getDataInfo());
		if (refreshTop) {
			updateItemRange(topItem, getCurrentIndex(), getDataInfo());
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Event 11 (zoom) takes the linked unit's zoom and recomputes the window. */
	public void onEventAction(int code, OperationEvent event) {
		if (code == 11 && event.state == 0) {
			if (linkedUnit != null) {
				zoomIndex = linkedUnit.zoomIndex;
			}
			zoomDown();
			refreshCharts();
		}
	}

	public void updateTechMap(HashMap techMap) {
	}

	public void removeTechs(Set techIds) {
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	public void onUnbind() {
	}

	public StockInfo getStockInfo() {
		return stockInfo;
	}

	public int getKlineCount() {
		return 60;
	}

	/** Keeps the tool bar in step with the expanded state, re-windows the units that follow this one, refreshes the titles and redraws. */
	public void refreshCharts() {
		if (graph != null && graph.toolBar != null) {
			graph.toolBar.setOpen(dataSet.isExpanded());
		}
		updateTitle(titleModel, getMarkerIndex(getDataInfo()), getDataInfo());
		for (CurveUnit unit : CurveEventDispatcher.getInstance().getUnits(unitId)) {
			if (unit.linkedUnit == this && unit.curveData != null) {
				unit.updateDrawRange(unit.curveData.getDataSet(), unit.getDataInfo(), false);
				unit.refreshCharts();
			}
		}
		if (graph != null) {
			graph.refresh();
		}
	}

	public int getZoomIndex() {
		return zoomIndex;
	}

	public void setZoomIndex(int zoomIndex) {
		this.zoomIndex = zoomIndex;
	}

	/** Points the window shows now. */
	public int getAxisLength() {
		return dataSet.getEnd() - dataSet.getStart();
	}

	/** Points the graph shows at that zoom, -1 before the graph has measured. */
	public int getAxisLength(int zoom) {
		Integer count = dataCounts.get(zoom);
		return count == null ? -1 : count;
	}

	public void setDataCount(int zoom, int count) {
		dataCounts.put(zoom, count);
	}

	public List<int[]> getAxisPosList() {
		return axisPosList;
	}

	public void clearAxisPosList() {
		axisPosList.clear();
	}

	public void addAxisPos(int[] axis) {
		axisPosList.add(axis);
	}

	public boolean isDataReady() {
		return getDataInfo() != null && getDataInfo().getCount() > 0;
	}

	/** The window start that shows count bars up to the current end. */
	public int computeOffset(CurveDataInfo info, int count) {
		return Math.max(0, Math.min(dataSet.getEnd(), info.getCount()) - count);
	}

	/** Starts the window at start, as wide as the current zoom allows. */
	public void setOffset(int start) {
		CurveDataInfo info = dataSet.getDataInfo();
		if (info != null && getAxisLength(zoomIndex) > 0) {
			setDrawRange(dataSet, start, Math.min(info.getCount(), start + getAxisLength(zoomIndex)));
		}
	}

	/** Shows the newest bars. */
	public void resetOffset() {
		CurveDataInfo info = dataSet.getDataInfo();
		if (info != null) {
			setOffset(Math.max(0, info.getCount() - getAxisLength(zoomIndex)));
		}
	}

	public CurveDataInfo getDataInfo() {
		return curveData == null ? null : curveData.getDataInfo();
	}

	public CurveDataSet getDataSet() {
		return dataSet;
	}

	public void setPanning(boolean panning) {
		this.panning = panning;
	}

	public int computeStartIndex(CurveDataInfo info) {
		return dataSet.getStart();
	}

	public int getCurrentIndex() {
		return dataSet.getStart();
	}

	/** Shows in item the values of the last bar of the window starting at start. */
	public void updateItemRange(CurveItem item, int start, CurveDataInfo info) {
		if (item != null) {
			item.showValues(info, Math.max(start, dataSet.getEnd() - 1));
		}
	}

	public void updateItemData(CurveTitleItem item, CurveData data, CurveDataInfo info) {
		if (item != null && info != null) {
			item.setTitle(data.getTitle());
			item.showValues(info, info.getCount() - 1);
		}
	}

	public CurveGraph getCurveGraph() {
		return graph;
	}

	public void updateLayout(int axisLength) {
		if (graph != null) {
			graph.updateSubViews();
		}
	}

	/** Sets the window [start, end) on the data set, which becomes this unit's window and its graph's data. */
	public void setDrawRange(CurveDataSet dataSet, int start, int end) {
		if (dataSet != this.dataSet) {
			dataSet.setExpanded(this.dataSet.isExpanded());
			if (graph != null) {
				for (CurveRenderer renderer : graph.getRenderers()) {
					renderer.setDataSet(dataSet);
				}
			}
		}
		dataSet.setRange(start, end);
		this.dataSet = dataSet;
	}

	/** The period index (see currentPeriod). */
	public int getBarCount() {
		return currentPeriod;
	}

	/** The volume pane of an intraday chart: tech pinned to 7102, no tech list. */
	public boolean isFenshiMode() {
		return rid == AppConfig.RID_FENSHI_VOLUME;
	}

	/** Tech ids configured for rid (a copy the unit may change), null when none. */
	public List<Integer> updateTechMapList(int rid, int unitType, HashMap techParams) {
		Object ids = techParams.get(rid);
		return ids == null ? null : new ArrayList<Integer>((List<Integer>) ids);
	}

	/** Removes the techs that no tech item describes. */
	public void filterTechList(List<Integer> list) {
		list.removeIf(id -> !TechManager.getInstance().getTechMap().containsKey(id));
	}

	public void changeTech(int techId) {
		currentTechId = techId;
		techIndex = techList == null ? 0 : Math.max(0, techList.indexOf(techId));
		CurveEventDispatcher.getInstance().dispatchOperation(unitId, 5, new OperationEvent(0));
	}

	/** Offers the listed techs by name; the one picked becomes the current tech. */
	public void showTechSelector() {
		if (techList == null || techList.isEmpty()) {
			return;
		}
		final List<Integer> ids = new ArrayList<Integer>(techList);
		String[] names = new String[ids.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = FenshiDataUtil.getTechNameById(ids.get(i));
		}
		new AlertDialog.Builder(context).setTitle("选择指标")
				.setItems(names, (dialog, which) -> changeTech(ids.get(which))).show();
	}

	public CurveCtrlData buildCtrlData(int techId, int curveType, int rid, String code, int period,
			boolean techListEmpty) {
		CurveCtrlData ctrlData = new CurveCtrlData();
		ctrlData.setCurveType(curveType);
		ctrlData.setRid(rid);
		ctrlData.setTechId(techId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stockcode", code);
		params.put("marketid", stockInfo == null ? null : stockInfo.marketId);
		ctrlData.setParams(params);
		// An emptied list asks for nothing, except the intraday fallback tech.
		ctrlData.setEnabled(!techListEmpty || AppConfig.isFenshi(rid));
		ctrlData.setCurveUnit(this);
		return ctrlData;
	}

	public int getMarkerIndex(CurveDataInfo info) {
		return dataSet.getEnd() > 0 ? dataSet.getEnd() - 1 : (info == null ? -1 : info.getCount() - 1);
	}

	/** The graph's control shows only when there are points. */
	public void updateCtrlData(CurveCtrl ctrl, CurveData data, CurveDataInfo info) {
		ctrl.visibility = info.getCount() > 0 ? 0 : 8;
	}

	public void updateMarker(CurveMarker marker, int index, CurveDataInfo info) {
		marker.showValues(info, index);
	}

	public void updateTitle(CurveTitleItem item, int index, CurveDataInfo info) {
		if (item != null) {
			item.showValues(info, index);
		}
	}

	/** Redraws the linked unit's chart, which shows the new data beside it. */
	public void syncLinkedUnit(CurveUnit linked, CurveData data, CurveDataInfo info) {
		if (linked != null && linked.graph != null) {
			linked.graph.refresh();
		}
	}

	/** End of the linked unit's window, -1 if it has no data. */
	public int getKlineEnd() {
		return linkedUnit == null || linkedUnit.getDataInfo() == null ? -1 : linkedUnit.dataSet.getEnd();
	}

	/** Techs whose parameters the server keeps (ids from 9000). */
	public boolean isCloudTech(int techId) {
		return techId >= 9000;
	}

	public int getVisibleCount(CurveDataInfo info) {
		return info == null ? -1 : info.getCount() - 1;
	}

	public boolean isEmptyUnit() {
		return !isDataReady();
	}

	public void reloadData(CurveContext context, CurveData model, boolean reset) {
		if (model != null) {
			updateDrawRange(model.getDataSet(), model.getDataInfo(), reset);
		}
	}

	public boolean isIndicatorVisible() {
		return indicatorItem != null && indicatorItem.hasData();
	}
}
