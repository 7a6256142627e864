/*
 * Click listener that smoothly scrolls the layout's scroll view back to the very top and then logs
 * the click under the "zhiding" key.
 */
package com.evtanix.android.component.curve;

import android.view.View;

import com.evtanix.android.component.fenshitab.FenshiFrameLayout;

public class ScrollToTopClickListener implements View.OnClickListener {
	final FenshiFrameLayout layout;

	public ScrollToTopClickListener(FenshiFrameLayout fl) {
		layout = fl;
	}

	@Override
	public void onClick(View paramView) {
		FenshiFrameLayout.getScrollView(layout).smoothScrollTo(0, 0);
		StatisticsUtil.logClick("zhiding");
	}
}
