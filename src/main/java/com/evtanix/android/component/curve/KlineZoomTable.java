/*
 * Static zoom tables for the kline unit. The screen width, read once at class load, picks a small
 * or large pair of step tables and a maximum zoom index. Lookups fall back to the default index
 * when the index is out of range.
 */
package com.evtanix.android.component.curve;

public class KlineZoomTable {
    public static int defaultZoomIndex = 2;

    private static int[] primaryStepTable;
    private static int[] secondaryStepTable;

    /**
     * 小分辨率情况下的步长
     */
    private static final int[] smallStepsA = {1, 3, 7, 9, 12, 15, 19};
    private static final int[] smallStepsB = {2, 5, 11, 13, 16, 19, 23};

    private static final int[] largeStepsA = {3, 7, 11, 15, 21, 28, 37};
    private static final int[] largeStepsB = {4, 8, 13, 20, 29, 37, 45};

    static {
        initMaxZoomIndex();
        selectTables();
    }

    public static int getStep(int index) {
        if (index < 0 || index >= primaryStepTable.length) {
            // Any index outside 0..6 reads default index 2 instead; for example, -1 on a large
            // screen yields 11.
            index = defaultZoomIndex;
        }
        return primaryStepTable[index];
    }

    public static int getSecondaryStep(int index) {
        if (index < 0 || index >= secondaryStepTable.length) {
            index = defaultZoomIndex;
        }
        return secondaryStepTable[index];
    }

    public static int getZoomLevelCount() {
        // Always 7, the length shared by every table, whichever pair was selected.
        return smallStepsA.length;
    }

    private static void selectTables() {
        int width = ScreenUtil.getScreenWidth();
        if (width >= 1000) {
            primaryStepTable = largeStepsA;
            secondaryStepTable = largeStepsB;
        } else {
            primaryStepTable = smallStepsA;
            secondaryStepTable = smallStepsB;
        }
    }

    private static int maxZoomIndex;
    
    private static void initMaxZoomIndex(){
        int width=ScreenUtil.getScreenWidth();
        // A width of 1000 or more gives 5, 720 to 999 gives 4, and anything smaller gives 3.
        if(width >= 1000){
            maxZoomIndex=smallStepsA.length - 2;
        }else if(width >= 720){
            maxZoomIndex=smallStepsA.length - 3;
        }else{
            maxZoomIndex=smallStepsA.length - 4;
        }
    }
    
    public static int getMaxZoomIndex(){
        return maxZoomIndex;
    }
}
