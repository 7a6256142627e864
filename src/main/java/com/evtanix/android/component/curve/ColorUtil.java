package com.evtanix.android.component.curve;

import android.content.Context;

/**
 * Colours of the charts: -1 is the default title colour, other ids are colour resources.
 */
public class ColorUtil {

	public static int getColor(int id, Context context) {
		return id == -1 ? 0xffe0e0e0 : context.getResources().getColor(id, null);
	}
}
