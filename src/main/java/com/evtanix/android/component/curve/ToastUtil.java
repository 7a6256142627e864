package com.evtanix.android.component.curve;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages; a duration from 3500 ms on is a long toast.
 */
public class ToastUtil {

	public static Toast makeText(Context context, CharSequence text, int durationMs, int type) {
		return Toast.makeText(context, text, durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
