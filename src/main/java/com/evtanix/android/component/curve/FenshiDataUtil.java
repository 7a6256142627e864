package com.evtanix.android.component.curve;

import android.content.SharedPreferences;

import com.evtanix.plat.android.HexinApplication;

import java.util.List;

/**
 * Helpers of the charts: date lookup, tech list halves, the saved tech (one slot for intraday
 * charts, one for the others), tech names and intraday point counts.
 */
public class FenshiDataUtil {

	/** Index i in [start, end] whose x value is date, else -1. */
	public static int findIndexByDate(int start, int end, double[] x, int date) {
		for (int i = Math.max(0, start); i <= end && i < x.length; i++) {
			if ((int) x[i] == date) {
				return i;
			}
		}
		return -1;
	}

	/** The first half of the list (left) or the rest (right). */
	public static int[] getTechArray(List<Integer> techs, boolean right) {
		int half = (techs.size() + 1) / 2;
		int from = right ? half : 0;
		int to = right ? techs.size() : half;
		int[] ids = new int[to - from];
		for (int i = from; i < to; i++) {
			ids[i - from] = techs.get(i);
		}
		return ids;
	}

	private static SharedPreferences prefs() {
		return HexinApplication.getInstance().getSharedPreferences("curve_tech", 0);
	}

	private static String slot(boolean isFenshi) {
		return isFenshi ? "fenshi_tech" : "kline_tech";
	}

	public static int getSavedTechId(int rid) {
		return prefs().getInt(slot(AppConfig.isFenshi(rid)), 0);
	}

	public static void saveTechId(int techId, int rid) {
		saveTechIdForFenshi(techId, AppConfig.isFenshi(rid));
	}

	public static void saveTechIdForFenshi(int techId, boolean isFenshi) {
		prefs().edit().putInt(slot(isFenshi), techId).apply();
	}

	public static String getTechNameById(int techId) {
		TechItem item = (TechItem) TechManager.getInstance().getTechMap().get(techId);
		return item == null ? null : item.getName();
	}

	/** Points of the model's trading day, 0 when unknown. */
	public static int getPointCount(CurveData model) {
		return model == null || model.getDataInfo() == null ? 0 : model.getDataInfo().pointCount;
	}
}
