/*
 * Closes the guide popup on the first touch, clearing its image first, then switches the page to
 * tech id 7006.
 */
package com.evtanix.android.component.curve.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

class GuideTouchListener implements View.OnTouchListener {
	final GuideShower owner;
	final ImageView imageView;
	final PopupWindow popupWindow;
	
	GuideTouchListener(GuideShower owner, ImageView imageView, PopupWindow popupWindow){
		this.owner = owner;
		this.imageView = imageView;
		this.popupWindow = popupWindow;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		imageView.setImageBitmap(null);
		popupWindow.dismiss();
		owner.page.changeTech(7006);
		// Returns false, so the touch is not reported as consumed.
		return false;
	}
}
