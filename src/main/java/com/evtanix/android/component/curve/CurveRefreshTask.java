/*
 * Delayed job for a KlineUnit's handler: collapses the unit's data set, if present, and redraws
 * its charts.
 */
package com.evtanix.android.component.curve;

class CurveRefreshTask implements Runnable{
    
    final KlineUnit owner;
    CurveRefreshTask(KlineUnit klineUnit){
        owner=klineUnit;
    }
    
    @Override
    public void run() {
        if (owner.dataSet != null) {
            owner.dataSet.setExpanded(false);
            owner.refreshCharts();
        }
    }
}
