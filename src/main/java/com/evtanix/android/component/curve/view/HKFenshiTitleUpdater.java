/*
 * Rebuilds the page's title model from the given text, using an empty string for null, then asks
 * the page to redraw.
 */
package com.evtanix.android.component.curve.view;

public class HKFenshiTitleUpdater implements Runnable {

	final HKFenshiHorizontalPage page;
	final String text;
	
	public HKFenshiTitleUpdater(HKFenshiHorizontalPage page, String text) {
		this.page = page;
		this.text = text;
	}
	
	@Override
	public void run() {
		HKFenshiHorizontalPage.getTitleModel(page).setTitle(HKFenshiHorizontalPage.buildTitle(page, text != null ? text : ""));
		page.notifyDraw();		
	}
	
}
