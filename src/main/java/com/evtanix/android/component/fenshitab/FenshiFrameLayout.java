/*
 * An intraday tab that lays a full-size outer scroll view under a top button pinned to the
 * bottom-end corner. The button's click listener is given this layout.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evtanix.android.component.curve.ScrollToTopClickListener;

/**
 * An intraday tab: its outer scroll view and a "置顶" button that scrolls it back to the top.
 */
public class FenshiFrameLayout extends FrameLayout {
	private final FenshiOutScrollView scrollView;
	private final Button topButton;

	public FenshiFrameLayout(Context context) {
		super(context);
		scrollView = new FenshiOutScrollView(context);
		// The scroll view is added first, so the button added after it draws on top.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		topButton = new Button(context);
		topButton.setText("置顶");
		topButton.setOnClickListener(new ScrollToTopClickListener(this));
		addView(topButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));
	}

	/**
	 * A static accessor that takes the layout as its argument and returns its scroll view.
	 */
	public static FenshiOutScrollView getScrollView(FenshiFrameLayout layout) {
		return layout.scrollView;
	}

	public Button getTopButton() {
		return topButton;
	}
}
