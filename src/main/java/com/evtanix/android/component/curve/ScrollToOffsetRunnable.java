/*
 * Runnable that smoothly scrolls the given scroll view to its top offset. It moves only when the
 * current vertical scroll is above that offset; at or below it, nothing happens.
 */
package com.evtanix.android.component.curve;

import com.evtanix.android.component.fenshitab.FenshiOutScrollView;

public class ScrollToOffsetRunnable implements Runnable {
	final FenshiOutScrollView scrollView;

	public ScrollToOffsetRunnable(FenshiOutScrollView outScrollView) {
		scrollView = outScrollView;
	}

	@Override
	public void run() {
		if (scrollView.getScrollY() < FenshiOutScrollView.getTopOffset(scrollView))
			scrollView.smoothScrollTo(0, FenshiOutScrollView.getTopOffset(scrollView));
	}
}
