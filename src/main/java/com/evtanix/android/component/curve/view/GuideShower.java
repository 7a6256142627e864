/*
 * Shows a one-time full-screen guide image over the vertical intraday page the first time it runs
 * while that page is current. It writes the shown flag to preferences before building the popup,
 * places the image at the page's bottom edge in screen coordinates, and hands the popup to
 * GuideTouchListener, which dismisses it on touch.
 */
package com.evtanix.android.component.curve.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.android.component.curve.BitmapCache;
import com.evtanix.android.component.curve.HexinUtils;
import com.evtanix.android.component.curve.PreferenceUtil;

import me.wzdr.R;

public class GuideShower implements Runnable {
	final FenshiVerticalPage page;
    
    public GuideShower(FenshiVerticalPage page){
    	this.page = page;
    }
    
	@Override
	public void run() {
		// 第一次游览用户给予指导
		if (!PreferenceUtil.getBoolean(page.getContext(), "showFSBYGuide", "fsby", false) && HexinUtils.getCurrentPageId()==FenshiVerticalPage.PAGE_ID) {
			// The flag is written before the popup is built, so the guide counts as shown even if
			// a later step fails.
			PreferenceUtil.putBoolean(page.getContext(), "showFSBYGuide", "fsby", true);
			
			View guideView = LayoutInflater.from(page.getContext()).inflate(R.layout.curve_fenshi_guide_vertical, null);
			ImageView imageView = (ImageView)guideView.findViewById(R.id.GuideImage);
			Bitmap image = BitmapCache.getInstance().getBitmap(page.getContext(), R.drawable.fsby_guide_vert);
			// The image spans the page width at its own height.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(page.getWidth(), image.getHeight());
			
			// 获取页面在屏幕上的像素位置
			int location[] = new int[2];
			page.getLocationOnScreen(location);
			// Places the image's bottom on the page's bottom edge; e.g. page top at screen y 100,
			// height 800 and image height 300 give 600.
			lp.topMargin = location[1] + page.getHeight() - image.getHeight();
			
			imageView.setLayoutParams(lp);
			imageView.setImageBitmap(image);
			
			// -1 is MATCH_PARENT, so the popup fills the window in both directions.
			PopupWindow popupWindow = new PopupWindow(guideView, -1, -1);
			// 点击popup外部，dismiss
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set along with outside touch so that touches outside the
			// popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 点击popup外部，dismiss
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(guideView, Gravity.NO_GRAVITY, 0, 0);
			
			GuideTouchListener listener = new GuideTouchListener(this, imageView, popupWindow);
			
			// Any touch on the content view goes to the listener, which closes the guide.
			popupWindow.getContentView().setOnTouchListener(listener);			
		}
	}
}
