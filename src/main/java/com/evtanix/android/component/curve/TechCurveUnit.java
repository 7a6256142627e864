/*
 * Tech-indicator chart unit that decides which tech id to draw, attaches control data to request
 * it, and redraws when data arrives. attachCurveControl registers the unit and picks a starting
 * tech: 7102 in fenshi mode, otherwise the saved or first entry of the filtered tech list. Tech
 * changes go through event 5: removeTechs dispatches it, and onEventAction saves the tech, queues
 * new control data, notifies the listener and refreshes. onReceiveData either installs a new
 * series with a fresh draw window or merges an update into the current window. selectDefaultTech
 * and updateTechMap set techIndex and currentTechId together, so the id is the list entry at that
 * index.
 */
package com.evtanix.android.component.curve;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.wzdr.R;

public class TechCurveUnit extends CurveUnit implements CurveUnitCallback, DataListener {
    private TechChangeListener techChangeListener;

    /**
     * The unit type 1 and rid set here are later passed to updateTechMapList to build this unit's
     * tech list.
     */
    public TechCurveUnit(int rid) {
        unitType = 1;
        this.rid = rid;
        currentPeriod = -1;
    }

    @Override
    public void attachCurveControl(String pageId, CurveControl curveCtrl) {
        super.attachCurveControl(pageId, curveCtrl);
        // Registered under unitId, the same id used below when posting event 5 and adding ctrl
        // data.
        curveCtrl.registerUnit(unitId, this);

        // Fenshi mode skips the tech list entirely and fixes tech 7102 at index 0. Otherwise the
        // list comes from the control's tech params.
        if (isFenshiMode()) {
            currentTechId = 7102;
            techIndex = 0;
        } else {
            HashMap list = curveCtrl.getTechParams();
            if (list != null) {
                techList = updateTechMapList(rid, unitType, list);
                if (techList != null && !techList.isEmpty()) {
                    // The list is filtered before the left and right arrays are built and the
                    // default is chosen, so the default always comes from the filtered list.
                    filterTechList(techList);
                    leftTechs = FenshiDataUtil.getTechArray(techList, false);
                    rightTechs = FenshiDataUtil.getTechArray(techList, true);
                    selectDefaultTech();
                }
            }
        }

        // Control data carrying the stock code and market id is attached only when a stock code is
        // known. The init event below is logged either way.
        StockInfo stockInfo = getStockInfo();
        if (stockInfo != null && stockInfo.stockCode != null) {
            CurveCtrlData ctrlData = new CurveCtrlData();
            ctrlData.setCurveType(curveType);
            ctrlData.setRid(rid);
            ctrlData.setTechId(currentTechId);
            HashMap map = new HashMap();
            map.put("stockcode", stockInfo.stockCode);
            map.put("marketid", stockInfo.marketId);
            ctrlData.setParams(map);
            ctrlData.setCurveUnit(this);
            curveCtrl.attachCtrlData(pageId, ctrlData);

            CurveLog.debug("TechUnit", "TechUnit_notifyCurveCtrlInitComplete():RID=" + rid + ", mCurrentPeriod=" + currentPeriod
                    + ", mCurrentTechId=" + currentTechId);
        }

        StatisticsUtil.logEvent(new Object[]{
                "InitTechAction",
                "techid",
                StatisticsUtil.formatTechId(currentTechId)
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the saved tech when it differs from the current one. A saved id of 0 is
        // ignored, as it is in selectDefaultTech.
        if (AppConfig.isTechEnabled(rid) && !isFenshiMode()) {
            int oldTechId = FenshiDataUtil.getSavedTechId(rid);
            if (currentTechId != oldTechId && oldTechId != 0) {
                changeTech(oldTechId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CurveGraph curveGraph = getCurveGraph();
        if (curveGraph != null) {
            // Passing 0 clears the control icon while the unit is paused. updateCtrlIcon sets it
            // again when data arrives.
            curveGraph.setCtrlIcon(0);
        }
    }

    @Override
    public void handleOperation(CurveItem item, int operType, MotionEvent event) {
        super.handleOperation(item, operType, event);
        if (item != null && context != null) {
            // Runs only when there is an item and a context. Type 4 opens the tech selector
            // outside fenshi mode, and type 17 re-dispatches the current tech id.
            switch (operType) {
                case 4:
                    if (!isFenshiMode()) {
                        showTechSelector();
                        StatisticsUtil.logClick("zhibiaocontent");
                    }
                    break;
                case 17:
                    CurveEventDispatcher.getInstance().dispatchTechChange(currentTechId);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEventAction(int operCode, OperationEvent event) {
        super.onEventAction(operCode, event);
        switch (operCode) {
            // Event 5 is the tech-change path. The order is: persist the id, queue control data
            // built with techListEmpty, notify the single listener, then refresh. Nothing happens
            // in fenshi mode or without a stock code.
            case 5:
                if (!isFenshiMode()) {
                    StockInfo stockInfo = getStockInfo();
                    if (stockInfo != null && stockInfo.stockCode != null) {
                        FenshiDataUtil.saveTechIdForFenshi(currentTechId, AppConfig.isFenshi(rid));
                        CurveCtrlData ctrlData = buildCtrlData(currentTechId, curveType, rid, stockInfo.stockCode, currentPeriod, techListEmpty);
                        CurveEventDispatcher.getInstance().addCtrlData(unitId, ctrlData);
                        if (techChangeListener != null) {
                            techChangeListener.onTechChange(currentTechId);
                        }

                        refreshCharts();

                        CurveLog.debug("TechUnit", "TechUnit_onEventAction ACTION_TECH_CHANGED, mCurrentTechId=" + currentTechId);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveData(CurveData curveData) {
        super.onReceiveData(curveData);
        if (curveData != null) {
            CurveLog.debug("TechUnit", "TechUnit_receiveData: tech data coming! techid=" + curveData.getTechId() + ", isNew=" + curveData.isNew());

            // A new series replaces the stored data and resets the window. Otherwise the branch
            // below merges the update into the existing window.
            if (curveData.isNew()) {
                this.curveData = curveData;
                CurveDataInfo curveDataInfo = this.curveData.getDataInfo();
                CurveDataSet curveDataSet = this.curveData.getDataSet();
                CurveTitle curveTitle = this.curveData.getTitle();

                if (curveTitle != null) {
                    fillTechTitle(curveTitle);
                }

                if (curveDataSet != null && curveDataInfo != null) {
                    curveDataSet.setDataInfo(curveDataInfo);
                    int dataSize = curveDataInfo.getCount();
                    int markerIndex = dataSize - 1;

                    // Fenshi data is drawn in full, from 0 to dataSize. Other data gets a window
                    // ending at the kline end through updateDrawRange.
                    if (AppConfig.isFenshi(rid)) {
                        CurveLog.debug("TechUnit", "receiveData():fenshi graph start=" + 0 + ", end=" + dataSize + ", techid=" + currentTechId);
                        setDrawRange(curveDataSet, 0, dataSize);
                    } else {
                        updateDrawRange(curveDataSet, curveDataInfo, true);
                    }

                    // The last-index value set above is always overwritten here. The marker and
                    // title both use this index.
                    markerIndex = getMarkerIndex(curveDataInfo);

                    CurveGraph curveGraph = getCurveGraph();
                    if (curveGraph != null) {
                        List<CurveRenderer> curveRenderList = curveGraph.getRenderers();
                        // Every renderer of the graph gets the same data set before the single
                        // refresh.
                        for (CurveRenderer curveRender : curveRenderList) {
                            curveRender.setDataSet(curveDataSet);
                        }

                        curveGraph.refresh();

                        CurveCtrl curveCtrl = curveGraph.getCtrl();
                        if (curveCtrl != null) {
                            updateCtrlData(curveCtrl, curveData, curveDataInfo);
                        }

                        // The marker and the title model are updated only when the data carries a
                        // title.
                        if (curveTitle != null) {
                            CurveMarker curveMarker = curveGraph.getMarker();
                            if (curveMarker != null) {
                                curveMarker.setMarkerTitle(curveTitle, false);
                                updateMarker(curveMarker, markerIndex, curveDataInfo);
                            }
                        }
                    }

                    if (curveTitle != null && titleModel != null) {
                        titleModel.setTitle(curveTitle);
                        updateTitle(titleModel, markerIndex, curveDataInfo);
                    }

                    // The icon and the linked unit follow the new data only on this new-series
                    // path.
                    updateCtrlIcon(curveDataInfo);
                    syncLinkedUnit(linkedUnit, curveData, curveDataInfo);
                }
            } else {
                CurveDataSet oldDataSet = getDataSet();
                CurveDataInfo oldDataInfo = getDataInfo();

                if (oldDataInfo != null && oldDataSet != null) {
                    int oldCount = oldDataInfo.getCount();
                    int oldStart = oldDataSet.getStart();
                    int oldEnd = oldDataSet.getEnd();

                    CurveDataInfo newDataInfo = curveData.getDataInfo();
                    CurveDataSet newDataSet = curveData.getDataSet();

                    if (newDataInfo != null && newDataSet != null) {
                        int receiveCount = newDataInfo.getCount();

                        // When the count does not grow, the previous window is kept. For example,
                        // with oldStart 10 and oldEnd 70, a 70-bar update still draws 10 to 70. An
                        // empty update is ignored, and the old data stays.
                        if (receiveCount <= oldCount) {
                            if (receiveCount != 0) {
                                this.curveData = curveData;
                                newDataSet.setRefreshFlag(false);
                                newDataSet.setDataInfo(newDataInfo);
                                setDrawRange(newDataSet, oldStart, oldEnd);
                                CurveLog.debug("AM_CURVE", "TechUnit" + "_receiveData()--0  :new Count=" + newDataInfo.getCount() + ",oldCount=" + oldCount + ", oldStart=" + oldStart + ", oldEnd=" + oldEnd);
                            }
                        } else {
                            // When the count grows, the window is rebuilt from the kline end. With
                            // graphNum 60: index 150 gives 90 to 150; index 40 with 50 bars gives
                            // 0 to 50; index 40 with 100 bars gives 0 to 60; index -1 gives 0 to
                            // min(60, count).
                            this.curveData = curveData;
                            newDataSet.setRefreshFlag(false);
                            newDataSet.setDataInfo(newDataInfo);
                            int gap = receiveCount - oldCount;

                            // An axis length of -1 leaves the range untouched, even though the new
                            // data has already been stored.
                            int graphNum = getAxisLength(getZoomIndex());
                            if (graphNum != -1) {
                                int index = getKlineEnd();
                                int newStart;
                                int newEnd = index;
                                if (index != -1) {
                                    if (index >= graphNum) {
                                        newStart = index - graphNum;
                                    } else if (graphNum >= receiveCount) {
                                        newStart = 0;
                                        newEnd = receiveCount;
                                    } else {
                                        newStart = 0;
                                        newEnd = graphNum;
                                    }
                                } else {
                                    newStart = 0;
                                    newEnd = Math.min(graphNum, receiveCount);
                                }
                                setDrawRange(newDataSet, newStart, newEnd);
                                CurveLog.debug("AM_CURVE", "TechUnit" + "_receiveData()---1  :new Count=" + curveData.getDataInfo().getCount() + ",oldCount=" + oldCount + ", oldStart=" + oldStart + ", oldEnd=" + oldEnd + ", receiveCOunt=" + gap + ", newStart = " + (newEnd - graphNum) + ", newEnd=" + (oldEnd + gap));
                            }
                        }

                        // Runs after both the shrink branch and the grow branch whenever the new
                        // data is complete.
                        refreshSubCharts(true);
                    } else {
                        CurveLog.warn("AM_CURVE", "TechUnit" + "newCurveObj== null || newGraphModel == null");
                    }
                } else {
                    CurveLog.warn("AM_CURVE", "TechUnit" + "oldCurveObj== null || oldGraphModel == null");
                }
            }
        }

        // Runs on every call, including a null or incomplete update.
        refreshCharts();
    }

    @Override
    protected void zoomDown() {
        // The super call changes the zoom first, so getZoomIndex below already returns the new
        // level. The window stays anchored at the current end. For example, with end 200 and a new
        // axis length of 80, the window becomes 120 to 200.
        super.zoomDown();
        CurveDataSet dataSet = getDataSet();
        CurveDataInfo dataInfo = getDataInfo();
        int zoomIndex = getZoomIndex();

        if (dataSet != null && dataInfo != null) {
            int newStart;
            int newEnd;
            int receiveCount = dataInfo.getCount();
            int graphNum = getAxisLength(zoomIndex);

            int index = dataSet.getEnd();
            if (index >= graphNum) {
                newStart = index - graphNum;
                newEnd = index;
            } else {
                // Fewer bars than the axis length are drawn in full. Otherwise the window shows
                // the first graphNum bars.
                if (graphNum >= receiveCount) {
                    newStart = 0;
                    newEnd = receiveCount;
                } else {
                    newStart = 0;
                    newEnd = graphNum;
                }
            }

            setDrawRange(dataSet, newStart, newEnd);

            CurveLog.warn("AM_CURVE", "TechUnit_zoomDown():start=" + newStart
                    + ", end =" + newEnd + ", zoomindex=" + zoomIndex + ", axisLen=" + graphNum);
        }
    }

    @Override
    public void updateDrawRange(CurveDataSet dataSet, CurveDataInfo dataInfo, boolean resetMarkerIndex) {
        if (dataSet != null && dataInfo != null) {
            int graphNum = getAxisLength(getZoomIndex());
            int index = getKlineEnd();
            if (index != -1) {
                int newStart;
                int newEnd;
                if (index >= graphNum) {
                    newStart = index - graphNum;
                    newEnd = index;
                } else {
                    int receiveCount = dataInfo.getCount();
                    if (graphNum > receiveCount) {
                        newStart = 0;
                        newEnd = receiveCount;
                    } else {
                        newStart = 0;
                        newEnd = graphNum;
                    }
                }

                setDrawRange(dataSet, newStart, newEnd);
            } else {
                // When the kline end is -1, the current range is left as it is.
                CurveLog.warn("AM_CURVE", "TechUnit" + "_setGraphValue():get kline end = -1");
            }
        }
    }

    @Override
    public void updateTechMap(HashMap techMap) {
        super.updateTechMap(techMap);
        if (techMap != null && !isFenshiMode()) {
            techList = updateTechMapList(rid, unitType, techMap);
            if (techList != null && !techList.isEmpty()) {
                techListEmpty = false;
                if (AppConfig.isTechListEnabled(rid)) {
                    filterTechList(techList);
                }

                leftTechs = FenshiDataUtil.getTechArray(techList, false);
                rightTechs = FenshiDataUtil.getTechArray(techList, true);
                // For example, with list [7006, 7102] and current tech 7102, the index is 1. If
                // 7102 were missing, the index would be 0 and the current tech would become 7006.
                int newIndex = techList.indexOf(currentTechId);
                techIndex = newIndex < 0 ? 0 : newIndex;
                currentTechId = techList.get(techIndex);
                FenshiDataUtil.saveTechId(currentTechId, rid);
                if (AppConfig.isTechEnabled(rid) && techCtrl != null) {
                    techCtrl.setPeriodTechL2Values(techList);
                }
            }
        }
    }

    @Override
    public void removeTechs(Set techIds) {
        super.removeTechs(techIds);
        if (!isFenshiMode() && techList != null && techIds != null && !techIds.isEmpty()) {
            // indexOf followed by remove(int) deletes by position. Each id removes only its first
            // occurrence, and ids that are not listed are skipped.
            for (Integer techId : (Set<Integer>) techIds) {
                int indexTech = techList.indexOf(techId);
                if (indexTech != -1) {
                    techList.remove(indexTech);
                }
            }

            leftTechs = FenshiDataUtil.getTechArray(techList, false);
            rightTechs = FenshiDataUtil.getTechArray(techList, true);

            // When nothing is left, fenshi units fall back to 7003. The list is marked empty, and
            // event 5 is dispatched so onEventAction builds control data with techListEmpty set.
            if (techList.isEmpty() && (rightTechs == null || rightTechs.length == 0)) {
                if (AppConfig.isFenshi(rid)) {
                    currentTechId = 7003;
                    FenshiDataUtil.saveTechId(currentTechId, rid);
                }

                techIndex = 0;
                techListEmpty = true;
                CurveEventDispatcher.getInstance().dispatchOperation(unitId, 5, new OperationEvent(0));
            } else {
                // If the current tech was removed, a default is chosen and event 5 is dispatched.
                // Otherwise only techIndex is realigned and no event fires.
                int index = techList.indexOf(currentTechId);
                if (-1 == index) {
                    selectDefaultTech();
                    CurveEventDispatcher.getInstance().dispatchOperation(unitId, 5, new OperationEvent(0));
                } else {
                    techIndex = index;
                }
            }

            if (AppConfig.isTechEnabled(rid) && techCtrl != null) {
                techCtrl.setPeriodTechL2Values(techList);
            }

            // Removing 7102 in double-tech mode triggers a remeasure, but only when
            // changeVerticalWeight reports a change.
            if (techCtrl != null && techCtrl.isDoubleTechMode()
                    && techIds != null && techIds.contains(7102)) {
                if (techCtrl.changeVerticalWeight()) {
                    techCtrl.forceMeasure();
                }
            }
        }
    }

    /**
     * Uses the saved id when it is non-zero and still listed. Otherwise it takes the first entry
     * and persists it. The list must be non-empty, because get(0) on an empty list throws.
     */
    public void selectDefaultTech() {
        if (techList != null) {
            int savedTechId = FenshiDataUtil.getSavedTechId(rid);
            int index = techList.indexOf(savedTechId);

            if (savedTechId != 0 && index != -1) {
                currentTechId = savedTechId;
                techIndex = index;
            } else {
                techIndex = 0;
                currentTechId = techList.get(techIndex);
                FenshiDataUtil.saveTechId(currentTechId, rid);
            }
        }
    }

    /**
     * Shows the icon for the current tech only when the data asks for one, and clears it with 0
     * otherwise.
     */
    private void updateCtrlIcon(CurveDataInfo dataInfo) {
        CurveGraph curveGraph = getCurveGraph();
        if (curveGraph != null && dataInfo != null) {
            if (dataInfo.isShowIcon()) {
                int drawableRes = getTechIconRes(currentTechId);
                curveGraph.setCtrlIcon(drawableRes);
            } else {
                curveGraph.setCtrlIcon(0);
            }
        }
    }

    private int getTechIconRes(int techId) {
        int resId = 0;
        switch (techId) {
            case 7006:
                resId = ImageLoader.getDrawableRes(context, R.drawable.curve_tech_icon_macd);
                break;
            default:
                resId = ImageLoader.getDrawableRes(context, R.drawable.curve_tech_icon);
                break;
        }
        // Tech 7006 gets its own icon, and every other tech gets the generic one. A lookup result
        // of 0 falls back to the default drawable.
        return (0 == resId) ? R.drawable.curve_tech_icon_default : resId;
    }

    private void fillTechTitle(CurveTitle curveTitle) {
        if (curveTitle != null) {
            // A tech with a registered definition, formatter and parameters gets "name(values)". A
            // tech with a definition but no formatter or parameters keeps the title text it
            // arrived with. A cloud tech gets fixed text, and any other tech gets its plain name.
            curveTitle.setTitleColor(ColorUtil.getColor(-1, context));

            TechDefinition techDefinition = TechRegistry.getDefinition(currentTechId);
            if (techDefinition != null) {
                TechFormatter techFormatter = techDefinition.formatter;
                if (techFormatter != null && techDefinition.paramKeys != null && techDefinition.paramKeys.size() > 0) {
                    int paramsSize = techDefinition.paramKeys.size();
                    if (paramsSize > 0) {
                        HashMap map = techFormatter.getParamMap();
                        if (map != null && map.size() > 0) {
                            if (paramsSize > 0) {
                                // title format: name(param1,param2,...)
                                StringBuilder sb = new StringBuilder(getTechName(currentTechId));
                                sb.append("(");
                                for (int i = 0; i < paramsSize; i++) {
                                    String value = (String) map.get(techDefinition.paramKeys.get(i));
                                    sb.append(value).append(",");
                                }
                                // Drops the trailing comma. For example, name X with values 12 and
                                // 26 gives "X(12,26," and then "X(12,26)".
                                sb.delete(sb.length() - 1, sb.length());
                                sb.append(")");
                                curveTitle.setTitleText(sb.toString());
                            }
                        }
                    }
                }
            } else if (isCloudTech(currentTechId)) {
                curveTitle.setTitleText("\u4e91\u53c2\u6570");
            } else {
                curveTitle.setTitleText(getTechName(currentTechId));
            }
        }
    }

    private String getTechName(int techId) {
        String name = null;
        // The name comes from TechManager's map when tech is enabled for this rid, and from
        // FenshiDataUtil otherwise. It is null when the map or the item is missing.
        if (AppConfig.isTechEnabled(rid)) {
            HashMap techMap = TechManager.getInstance().getTechMap();
            if (techMap != null) {
                TechItem techItem = (TechItem) techMap.get(techId);
                name = (techItem == null) ? null : techItem.getName();
            }
        } else {
            name = FenshiDataUtil.getTechNameById(techId);
        }
        return name;
    }

    /**
     * Removes, for unitId, the ctrl data built from the current tech, type, rid, code and period.
     */
    public void refreshCtrlData(StockInfo stockInfo) {
        if (stockInfo != null && stockInfo.stockCode != null) {
            CurveCtrlData ctrlData = buildCtrlData(currentTechId, curveType, rid, stockInfo.stockCode, currentPeriod, techListEmpty);
            CurveEventDispatcher.getInstance().removeCtrlData(unitId, ctrlData);
        }
    }

    public void clearOnTechChangeListener() {
        techChangeListener = null;
    }

    /**
     * Only one listener is held, so each call replaces the previous listener. It is invoked from
     * onEventAction on event 5.
     */
    public void setOnTechChangeListener(TechChangeListener listener) {
        techChangeListener = listener;
    }
}
