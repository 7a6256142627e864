package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.widget.ScrollView;

import com.evtanix.android.component.curve.ScrollToOffsetRunnable;

/**
 * Outer scroll view of an intraday tab; once it is laid out (again) it scrolls down to where the
 * chart starts (the top offset), but never back up.
 */
public class FenshiOutScrollView extends ScrollView {
	private int topOffset;

	public FenshiOutScrollView(Context context) {
		super(context);
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	public static int getTopOffset(FenshiOutScrollView view) {
		return view.topOffset;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			post(new ScrollToOffsetRunnable(this));
		}
	}
}
