package com.evtanix.android.component.curve;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes the units' requests to the one data source and each answer back to its unit on the main
 * thread; routes operations and events to the units registered under a unit id (one chart).
 */
public class CurveEventDispatcher {

	/** Where requests are answered. */
	public interface DataSource {
		/**
		 * Answers req: with beforeX 0 the newest bars; with count 0 the bars from x value beforeX
		 * on; else also count older bars before beforeX.
		 */
		CurveData answer(CurveCtrlData req, long beforeX, int count, boolean isNew);
	}

	private static CurveEventDispatcher instance;

	private final DataSource source;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, List<CurveUnit>> units = new HashMap<Integer, List<CurveUnit>>();
	private final HashMap<CurveUnit, CurveCtrlData> requests = new HashMap<CurveUnit, CurveCtrlData>();
	private TechChangeListener techListener;

	private CurveEventDispatcher(DataSource source) {
		this.source = source;
	}

	/** Starts a dispatcher on the given source (at application start). */
	public static void init(DataSource source) {
		instance = new CurveEventDispatcher(source);
	}

	public static CurveEventDispatcher getInstance() {
		if (instance == null) {
			init(null);
		}
		return instance;
	}

	public void registerUnit(int unitId, CurveUnit unit) {
		List<CurveUnit> list = getUnits(unitId);
		if (!list.contains(unit)) {
			list.add(unit);
		}
	}

	public List<CurveUnit> getUnits(int unitId) {
		List<CurveUnit> list = units.get(unitId);
		if (list == null) {
			list = new ArrayList<CurveUnit>();
			units.put(unitId, list);
		}
		return list;
	}

	/** The oldest x value loaded in the chart, 0 when it has none. */
	private long oldestX(int unitId) {
		long oldest = 0;
		for (CurveUnit unit : getUnits(unitId)) {
			CurveDataInfo info = unit.getDataInfo();
			CurveSeries x = info == null ? null : info.getSeries(1);
			if (x != null && x.getData().length > 0 && (oldest == 0 || x.getData()[0] < oldest)) {
				oldest = (long) x.getData()[0];
			}
		}
		return oldest;
	}

	private void answer(final CurveCtrlData req, long beforeX, int count, boolean isNew) {
		if (source == null || !req.isEnabled()) {
			CurveLog.warn("CurveEventDispatcher", "request not answered, tech " + req.getTechId());
			return;
		}
		final CurveData data = source.answer(req, beforeX, count, isNew);
		if (data != null) {
			mainHandler.post(() -> req.unit.onReceiveData(data));
		}
	}

	/** Takes the unit's (new) request and answers it over the bars the chart already holds. */
	public void addCtrlData(int unitId, CurveCtrlData ctrlData) {
		registerUnit(unitId, ctrlData.unit);
		requests.put(ctrlData.unit, ctrlData);
		answer(ctrlData, oldestX(unitId), 0, true);
	}

	/** Cancels the unit's request if it still asks for the same tech. */
	public void removeCtrlData(int unitId, CurveCtrlData ctrlData) {
		CurveCtrlData current = requests.get(ctrlData.unit);
		if (current != null && current.getTechId() == ctrlData.getTechId()) {
			requests.remove(ctrlData.unit);
		}
	}

	/** Asks for count bars older than x value oldestX, for every unit of the chart. */
	public void requestData(int unitId, long oldestX, int count) {
		for (CurveUnit unit : new ArrayList<CurveUnit>(getUnits(unitId))) {
			CurveCtrlData req = requests.get(unit);
			if (req != null) {
				answer(req, oldestX, count, false);
			}
		}
	}

	/** Asks the chart's data again with another adjust type. */
	public void dispatchDataSet(int unitId, int adjustType, CurveDataSet dataSet) {
		long oldest = oldestX(unitId);
		for (CurveUnit unit : new ArrayList<CurveUnit>(getUnits(unitId))) {
			CurveCtrlData req = requests.get(unit);
			if (req != null) {
				req.setAdjustType(adjustType);
				answer(req, oldest, 0, false);
			}
		}
	}

	public void dispatchOperation(int unitId, int code, OperationEvent event) {
		for (CurveUnit unit : new ArrayList<CurveUnit>(getUnits(unitId))) {
			unit.onEventAction(code, event);
		}
	}

	public void setTechChangeListener(TechChangeListener listener) {
		techListener = listener;
	}

	/** Tells the listener which tech the user asked about. */
	public void dispatchTechChange(int techId) {
		if (techListener != null) {
			techListener.onTechChange(techId);
		}
	}
}
