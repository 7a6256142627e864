/*
 * A plain View that draws one line of text in a fixed blue at size 14. Setting the text does not
 * redraw, so callers must invalidate.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the legend and prices of an intraday chart's title.
 */
public class CurveColorView extends View {
	private String textViewModel;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurveColorView(Context context) {
		super(context);
		paint.setTextSize(14);
		paint.setColor(0xff1565c0);
	}

	public void setTextViewModel(String textViewModel) {
		this.textViewModel = textViewModel;
	}

	public String getTextViewModel() {
		return textViewModel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (textViewModel != null) {
			// A baseline at y 16 leaves room above size-14 text, and x 4 is the left inset.
			canvas.drawText(textViewModel, 4, 16, paint);
		}
	}
}
