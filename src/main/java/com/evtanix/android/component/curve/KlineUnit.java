/*
 * Candlestick unit that attaches control data for the current stock and turns zoom, pan, refresh
 * and adjust-type operations into draw-range changes and dispatcher events. It also merges
 * incoming data into the visible window. Fresh data (isNew) replaces everything and jumps to the
 * newest bar, while appended data shifts the existing window. moveLeft and zoomDown ask the
 * dispatcher for more history when the window reaches index 0. The data set's requesting-history
 * flag ties these together: moveLeft sets it, and onReceiveData and updateDrawRange clear it.
 */
package com.evtanix.android.component.curve;

import android.os.Message;
import android.view.MotionEvent;

import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.List;

/**
 * K线图单元.
 */
public class KlineUnit extends CurveUnit {

    private String[] periodLabels = new String[] {"1分", "5分", "15分", "30分", "60分",
            "日线", "周线", "月线"};

    /**
     * Makes sure the delayed collapse in attachCurveControl is scheduled at most once per unit,
     * even if attach runs again.
     */
    private boolean initialRefreshPending = true;

    /**
     * A single shared instance, so removeCallbacks in handleOperation cancels exactly the job
     * posted in attachCurveControl.
     */
    private Runnable refreshTask = new CurveRefreshTask(this);

    @Override
    public void attachCurveControl(String key, CurveControl ctrl) {
        super.attachCurveControl(key, ctrl);
        periodNames = periodLabels;// 设置窗体要显示的周期
        currentTechId = 7101;

        StockInfo stockInfo = getStockInfo();
        if (stockInfo != null && stockInfo.stockCode != null) {
            CurveCtrlData ctrlmsg = new CurveCtrlData();
            ctrlmsg.setCurveType(curveType);
            ctrlmsg.setRid(rid);
            ctrlmsg.setEnabled(true);
            ctrlmsg.setTechId(currentTechId);
            ctrlmsg.setCurveUnit(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("stockcode", stockInfo.stockCode);
            params.put("marketid", stockInfo.marketId);
            params.put("klinecount", "" + getKlineCount());
            ctrlmsg.setParams(params);

            ctrl.attachCtrlData(key, ctrlmsg);
            CurveLog.d("KlineUnit", "KlineUnit_notifyCurveCtrlInitComplete():RID="
                    + rid + ", mCurrentPeriod=" + currentPeriod + ", mCurrentTechId=" + currentTechId);
        }
        // An expanded data set is collapsed by refreshTask 3000 ms later, unless a zoom, pan or
        // refresh operation cancels it first.
        if (initialRefreshPending && handler != null && dataSet != null && dataSet.isExpanded()) {
            initialRefreshPending = false;
            handler.postDelayed(refreshTask, 3000);
        }
    }

    @Override
    public void handleOperation(CurveItem obj, int opid, MotionEvent event) {
        // The base class always handles the operation; the kline-specific handling below runs only
        // when both the item and the graph exist.
        super.handleOperation(obj, opid, event);
        if (obj == null || graph == null) {
            return;
        }
        String zhiGuId = null;
        switch (opid) {
        case 7: // 放大
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
            int index = getZoomIndex();
            // Zoom-in stops at the last level: getZoomLevelCount is 7, so index 6 is the highest
            // reachable here.
            if (index >= KlineZoomTable.getZoomLevelCount() - 1) {
                ToastUtil
                        .makeText(HexinApplication.getInstance(), "不能再放大了", 2000, 1).show();
                return;
            }
            final int oldIndex = index;
            index++;
            setZoomIndex(index);

            if (isDataReady()) {
                int oldcount = getAxisLength();
                // Rescales the offset by the ratio of secondary steps. With the small tables,
                // going from index 2 (step 11) to 3 (step 13) with axis length 100 gives 100 * 11
                // / 13 = 84, and that value then passes through computeOffset.
                int offset = oldcount * KlineZoomTable.getSecondaryStep(oldIndex)
                        / KlineZoomTable.getSecondaryStep(index);
                setOffset(computeOffset(getDataInfo(), offset));
            } else {
                resetOffset();
            }
            OperationEvent e = new OperationEvent(opid);
            CurveEventDispatcher.getInstance()
                    .dispatchOperation(unitId, 11, e);
            zhiGuId = "fangda";
            break;
        case 8: // 缩小
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
            int index2 = getZoomIndex();
            // Index 0 is the lower bound; at 0 a toast is shown and nothing else changes.
            if (index2 <= 0) {
                CurveLog.d("AM_CURVE", "KlineUnit_zoomDown(), zoomindex reach the min!");
                ToastUtil.makeText(HexinApplication.getInstance(),
                        "不能再缩小了", 2000, 1).show();
                return;
            }
            final int oldIndex2 = index2;
            index2--;
            setZoomIndex(index2);
            if (isDataReady()) {
                int oldcount = getAxisLength();
                // The same ratio reversed: going from index 3 (13) to 2 (11), an axis length of 84
                // becomes 84 * 13 / 11 = 99.
                int offset = oldcount * KlineZoomTable.getSecondaryStep(oldIndex2)
                        / KlineZoomTable.getSecondaryStep(index2);
                setOffset(computeOffset(getDataInfo(), offset));
            } else {
                resetOffset();
            }
            OperationEvent e2 = new OperationEvent(opid);
            CurveEventDispatcher.getInstance()
                    .dispatchOperation(unitId, 11, e2);
            zhiGuId = "suoxiao";
            break;
        case 9: // 平移
        case 10:
            // event must be non-null here, since getAction is read before any check; the pan
            // itself only happens when a handler exists.
            int state = event.getAction();
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
                if (state == MotionEvent.ACTION_DOWN) {
                    OperationEvent e3 = new OperationEvent(opid);
                    e3.state = 1;
                    CurveEventDispatcher.getInstance().dispatchOperation(unitId,
                            11, e3);
                    setPanning(true);
                    // On finger-down the pan starts: a state-1 event is dispatched, panning is
                    // flagged, and message 3 carrying the opid is posted 200 ms later. Finger-up
                    // drops that message through stopPanning.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = opid;
                    handler.sendMessageDelayed(msg, 200L);
                } else if (state == MotionEvent.ACTION_UP) {
                    stopPanning();
                }
            }
            zhiGuId = "pingyi";
            break;
        case 12:
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
            // The statistics key depends on the expanded state as it is after refreshCharts.
            refreshCharts();
            if (dataSet != null && dataSet.isExpanded()) {
                zhiGuId = "zhankaicaozuotiao";
            } else {
                zhiGuId = "yincangcaozuotiao";
            }
            break;
        case 16: // 除复权
            if (getDataInfo() != null) {
                // Toggles the adjust type: a current type of 10 requests 0, and any other value
                // requests 10; the choice is dispatched with the current data set.
                int type = getDataInfo().getAdjustType() == 10 ? 0 : 10;
                CurveEventDispatcher.getInstance().dispatchDataSet(unitId,
                        type, getDataSet());
            }
            zhiGuId = "chufuquan";
            break;
        default:
            break;
        }
        // Operations that hit default or return early log nothing.
        if (zhiGuId != null) {
            StatisticsUtil.logEvent(zhiGuId);
        }
    }

    @Override
    public void onReceiveData(CurveData data) {
        super.onReceiveData(data);
        if (data != null) {
            CurveLog.d("KlineUnit", "KlineUnit_receiveData: kline data coming! isNew="
                    + data.isNew());
            // Fresh data replaces curveData and is laid out from scratch; any other data is merged
            // as an extension of what is already held.
            if (data.isNew()) {
                curveData = data;
                CurveDataInfo dataInfo = curveData.getDataInfo();
                CurveDataSet dataSet = curveData.getDataSet();
                CurveTitle title = curveData.getTitle();
                IndicatorData indData = curveData.getIndicatorData();

                if (dataInfo != null) {
                    // Passing true puts the window end at the newest bar and clears the
                    // requesting-history flag.
                    updateDrawRange(dataSet, dataInfo, true);
                    int startIndex = computeStartIndex(dataInfo);
                    // Top and bottom items share one title, differing only in the boolean flag,
                    // and every item is aligned to the same start index.
                    if (title != null) {
                        if (topItem != null) {
                            topItem.setTitle(title, false);
                            updateItemRange(topItem, startIndex, dataInfo);
                        }
                        if (bottomItem != null) {
                            bottomItem.setTitle(title, true);
                            updateItemRange(bottomItem, startIndex, dataInfo);
                        }
                    }
                    if (indicatorItem != null && indData != null) {
                        indicatorItem.setIndicatorData(indData);
                        updateItemRange(indicatorItem, startIndex, dataInfo);
                    }
                    // This local hides the graph field; each renderer gets the new data set before
                    // the graph refreshes and the layout is sized to the axis length.
                    CurveGraph graph = getCurveGraph();
                    if (graph != null) {
                        List<CurveRenderer> renderers = graph.getRenderers();
                        for (CurveRenderer renderer : renderers) {
                            renderer.setDataSet(dataSet);
                        }
                        graph.refresh();
                        updateLayout(getAxisLength());
                    }
                    updateItemData(mainItem, data, dataInfo);
                }
            } else {
                CurveDataSet dataSet = getDataSet();
                CurveDataInfo originDataInfo = getDataInfo();
                if (originDataInfo != null && dataSet != null) {
                    final int oldCount = originDataInfo.getCount();
                    final int oldStart = dataSet.getStart();
                    final int oldEnd = dataSet.getEnd();

                    final CurveDataInfo newCurveDataInfo = data.getDataInfo();
                    CurveDataSet newDataSet = data.getDataSet();

                    if (newCurveDataInfo != null && newDataSet != null) {
                        final int newCount = newCurveDataInfo.getCount();

                        // A smaller count than before is rejected, and the method returns before
                        // refreshCharts, so the old data stays on screen; an equal count is
                        // accepted.
                        if (oldCount > newCount) {
                            CurveLog.e("AM_CURVE",
                                    "KlineUnit_receiveData():oldataCount>=newCount ===>"
                                            + oldCount + ">=" + newCount);
                            return;
                        }

                        this.curveData = data;

                        // Clearing the flag lets moveLeft request more history.
                        newDataSet.setRequestingHistory(false);
                        newDataSet.setDataInfo(newCurveDataInfo);
                        int count = getAxisLength(getZoomIndex());

                        // When getAxisLength returns -1 the draw range is left as it is, though
                        // sub-charts are still refreshed.
                        if (count != -1) {
                            final int receiveCount = newCurveDataInfo.getCount()
                                    - oldCount;
                            // The end shifts right by the number of added rows, so rows added
                            // before the old ones keep the same bars on screen. For example, old
                            // count 300, new count 400, old end 300 and count 84 give the range
                            // 316 to 400. With old count 20, new count 60, old end 20 and count
                            // 120, the end of 60 falls short, so the range becomes 0 to 60.
                            int newEnd = oldEnd + receiveCount;

                            int newStart;
                            if (newEnd >= count) {
                                newStart = newEnd - count;
                            } else {
                                if (count > newCount) {
                                    newStart = 0;
                                    newEnd = newCount;
                                } else {
                                    newStart = 0;
                                    newEnd = count;
                                }
                            }
                            setDrawRange(newDataSet, newStart, newEnd);
                            CurveLog.d("AM_CURVE",
                                    "KlineUnit_receiveData():"
                                            + "new Count="
                                            + data.getDataInfo().getCount() + ",oldCount=" + oldCount
                                            + ", oldStart=" + oldStart + ", oldEnd="
                                            + oldEnd + ", receiveCOunt=" + receiveCount
                                            + ", newStart = " + (newEnd - count)
                                            + ", newEnd=" + (oldEnd + receiveCount));
                        }
                        refreshSubCharts(true);
                    }
                }
            }

            refreshCharts();
        }

    }

    @Override
    protected void moveLeft(int interval) {
        super.moveLeft(interval);
        CurveDataInfo dataInfo = getDataInfo();
        CurveDataSet dataSet = getDataSet();
        // Missing or empty data stops panning, which drops any pending pan message.
        if (dataInfo == null || dataInfo.getCount() <= 0 || dataSet == null
                || curveData == null) {
            CurveLog.e("KlineUnit", "moveLeft():" + "curveobj=" + dataInfo
                    + ", graphModel=" + dataSet + ", dataModel=" + curveData);
            stopPanning();
            return;
        }
        int start = dataSet.getStart();

        // At index 0 with history complete, the user is told the data is finished and panning
        // stops.
        if (curveData.isHistoryComplete() && start <= 0) {
            ToastUtil.makeText(HexinApplication.getInstance(),
                    "数据请求完毕", 2000, 1).show();
            stopPanning();
        } else if (!dataSet.isRequestingHistory() && !curveData.isHistoryComplete() && start <= 10) {
            double[] times = getTimeSeries(dataInfo);
            if (times == null) {
                return;
            }
            // The request is anchored at the first time value, cast from double to long, and an
            // empty series sends 0. A null series returns without stopping panning.
            long lastMillisecond = times.length > 0 ? (long) times[0] : 0l;
            int requestklineCount = getKlineCount();
            // 如果是从左往后平移，并且此时还有数据 还没请求完毕，则需要请求数据
            // 标志已经请求数据
            dataSet.setRequestingHistory(true);
            CurveEventDispatcher.getInstance().requestData(unitId, lastMillisecond,
                    requestklineCount);
            stopPanning();
            CurveLog.d("AM_CURVE", "KlineUnit moveLeft(), request data, start=" + start
                    + ", requestklineCount=" + requestklineCount);
        } else {
            CurveLog.d("AM_CURVE",
                    "KlineUnit moveLeft():" + "isRequestingHistroy=" + dataSet.isRequestingHistory()
                            + ", start=" + start);
        }
    }

    @Override
    protected void zoomDown() {
        super.zoomDown();
        CurveDataSet dataSet = getDataSet();
        CurveDataInfo dataInfo = getDataInfo();

        if (dataInfo == null || dataInfo.getCount() <= 0) {
            CurveLog.e("KlineUnit", "zoomDown():curveobj is null or no data");
            stopPanning();
            return;
        }

        int index = getZoomIndex();
        if (dataSet != null && curveData != null) {
            // 缩小的时候，要保证和原来的数据一致
            int axisLen = getAxisLength(index);
            final int count = dataInfo.getCount();
            int end = dataSet.getEnd();
            int start;
            // An end at least 5 past the axis length keeps that end and sets start = end -
            // axisLen; otherwise the window starts at 0 and ends at the smaller of count and
            // axisLen. For example, axisLen 84 with end 200 gives 116 to 200, and end 87 with
            // count 300 gives 0 to 84.
            if (end >= axisLen + 5) {
                start = end - axisLen;
            } else {
                if (axisLen >= count) {
                    start = 0;
                    end = count;
                } else {
                    start = 0;
                    end = axisLen;
                }
            }
            setDrawRange(dataSet, start, end);
            CurveLog.d("AM_CURVE", "KlineUnit_zoomDown():start=" + start + ", end=" + end
                    + ", zoomindex=" + index + ", axisLen=" + axisLen);
            // When the window starts at 0 and history is complete, the user is told and panning
            // stops.
            if (curveData.isHistoryComplete() && start <= 0 && count > 0) {
                ToastUtil.makeText(HexinApplication.getInstance(),
                        "数据请求完毕", 2000, 1).show();
                stopPanning();
            } else if (!curveData.isHistoryComplete() && end < axisLen + 5) {
                double[] times = getTimeSeries(dataInfo);
                if (times == null) {
                    return;
                }
                long lastMillisecond = times.length > 0 ? (long) times[0] : 0l;
                int requestCount = getKlineCount();
                CurveLog.d("AM_CURVE", "KlineUnit_zoomDown():"
                        + "request kline requestCount=" + requestCount + ", end=" + end
                        + ", axisLen=" + axisLen);
                CurveEventDispatcher.getInstance().requestData(unitId, lastMillisecond,
                        requestCount);
            }
        }
    }

    /**
     * Get time series.
     */
    public double[] getTimeSeries(CurveDataInfo info) {
        // Returns column 1 of the data table as the time series, or null when info or its table is
        // missing. That column must hold a double[] or the cast fails.
        if (info == null || info.getDataTable() == null) {
            return null;
        }
        return (double[]) info.getDataTable().get(1);
    }

    @Override
    public void updateDrawRange(CurveDataSet dataSet, CurveDataInfo dataInfo,
            boolean isFromReceiveData) {
        // From receive, the window ends at the newest bar and the requesting flag is cleared;
        // otherwise the current end is kept. With count 84, 300 rows and end 300 the range is 216
        // to 300; with only 50 rows it is 0 to 50.
        if (dataSet != null && dataInfo != null) {
            final int dataCount = dataInfo.getCount();
            int end;
            if (isFromReceiveData) {
                dataSet.setRequestingHistory(false);
                end = dataCount;
            } else {
                end = dataSet.getEnd();
            }

            // The data info is attached before the axis length is read, and it stays attached even
            // when that length is -1 and the range is left alone.
            dataSet.setDataInfo(dataInfo);
            int index = getZoomIndex();
            int count = getAxisLength(index);
            CurveLog.d("TMP", "get draw count from klineunit isfromReceiveData:"
                    + isFromReceiveData + ",need draw count=" + count
                    + ", currentzoom=" + index);
            if (count != -1) {
                int start;
                if (end >= count) {
                    start = end - count;
                } else if (count >= dataCount) {
                    start = 0;
                    end = dataCount;
                } else {
                    start = 0;
                    end = count;
                }
                setDrawRange(dataSet, start, end);
                CurveLog.d("AM_CURVE", "KlineUnit_receiveData: start =" + start + ", end="
                        + dataCount + ", dataCount=" + dataCount);
            }
        }
    }

    @Override
    public void refreshSubCharts(boolean needRefreshTopItem) {
        // After the base refresh, the bottom and indicator items are realigned to the current
        // index; the top item is left to the base class.
        super.refreshSubCharts(needRefreshTopItem);
        CurveDataInfo dataInfo = getDataInfo();
        CurveDataSet dataSet = getDataSet();
        if (dataSet != null) {
            int startIndex = getCurrentIndex();
            updateItemRange(bottomItem, startIndex, dataInfo);
            updateItemRange(indicatorItem, startIndex, dataInfo);
        }
    }

    /**
     * 停止平移
     */
    public void stopPanning() {
        // Clears the panning flag and drops any pending message 3, ending the delayed pan
        // scheduled on finger-down.
        setPanning(false);
        if (handler != null) {
            handler.removeMessages(3);
        }
    }

    /**
     * 获取最后一个值.
     */
    public double getLastValue() {
        // Reads the last value of series 11; returns 0 when the series or its data is missing,
        // which callers cannot tell apart from a real 0.
        CurveDataInfo curveInfo = getDataInfo();
        if (curveInfo != null) {
            CurveSeries series = curveInfo.getSeries(11);
            if (series != null) {
                double[] data = series.getData();
                if (data != null && data.length > 0) {
                    return data[data.length - 1];
                }
            }
        }
        return 0;
    }

    /**
     * Like getLastValue but returns the second-to-last value; it needs at least two points,
     * otherwise it returns 0.
     */
    public double getPrevLastValue() {
        CurveDataInfo curveInfo = getDataInfo();
        if (curveInfo != null) {
            CurveSeries series = curveInfo.getSeries(11);
            if (series != null) {
                double[] data = series.getData();
                if (data != null && data.length > 1) {
                    return data[data.length - 2];
                }
            }
        }
        return 0;
    }
}
