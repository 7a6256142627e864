package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evtanix.android.component.curve.CurveTitle;
import com.evtanix.android.component.curve.CurveTitleItem;

/**
 * Landscape intraday page of a Hong Kong stock: shows its title, which a new title text replaces
 * on the main thread.
 */
public class HKFenshiHorizontalPage extends View {
	private final CurveTitleItem titleModel = new CurveTitleItem();

	public HKFenshiHorizontalPage(Context context) {
		super(context);
	}

	public static CurveTitleItem getTitleModel(HKFenshiHorizontalPage page) {
		return page.titleModel;
	}

	public static CurveTitle buildTitle(HKFenshiHorizontalPage page, String text) {
		return new CurveTitle(text);
	}

	public void setTitleText(String text) {
		post(new HKFenshiTitleUpdater(this, text));
	}

	public void notifyDraw() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		titleModel.draw(canvas);
	}
}
