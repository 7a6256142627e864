/*
 * Builds a row of five square image controls for a curve view, lays them out across the bar when
 * open, and collapses to the lone toggle control when closed. The constructor creates the
 * controls, measureSize clamps the shared unitSize to the layout height, and drawButtons resets
 * every child's bounds, reloads icons and places the controls left to right. A click with action
 * id 12 flips the open flag, and every click is then passed to the outer callback, so the next
 * draw uses the open or closed layout.
 */
package com.evtanix.android.component.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.plat.android.HexinApplication;

import java.util.List;

import me.wzdr.R;

public class CurveZoomToolBar extends ZoomToolBarBase implements CurveUnitCallback {
	
	private CurveCtrl toggleButton = null;
	private CurveCtrl menuButton = null;
	private CurveCtrl numberButton = null;
	private CurveCtrl zoomInButton = null;
	private CurveCtrl zoomOutButton = null;	
	
	/**
	 * Read by drawButtons on every draw to choose between the full row and the lone toggle; starts
	 * open.
	 */
	private boolean open = true;
	/**
	 * Side length used for every control; it starts from AppConfig.sizes[11] and only shrinks, in
	 * measureSize to the layout height and in drawButtons to one fifth of the width.
	 */
	private int unitSize = 0;
	
	public CurveZoomToolBar(Context context) {
		// unitSize must be set before initButtons, which sizes each control from it.
		unitSize = AppConfig.sizes[11];
		initButtons();
	}
	
	private void initButtons() {
		HexinApplication application = HexinApplication.getInstance();
		CurveLayoutParams model = null;
		
		{
			// The same params instance is handed to all five controls below.
			model = new CurveLayoutParams();
			model.height = unitSize;
			model.width = unitSize;
			model.gravity = 1;
		}
		
		{
			toggleButton = new CurveCtrl();
			toggleButton.height = unitSize;
			toggleButton.width = unitSize;
			toggleButton.setIcon(ImageLoader.getBitmap(application, R.drawable.left04));
			toggleButton.setLayoutParams(model);
			toggleButton.setCallback(this);
			toggleButton.actionId = 12;
			
			addChild(toggleButton);
		}
		
		{
			zoomInButton = new CurveCtrl();
			zoomInButton.height = unitSize;
			zoomInButton.width = unitSize;
			zoomInButton.setIcon(ImageLoader.getBitmap(application, R.drawable.font2));
			zoomInButton.setLayoutParams(model);
			zoomInButton.setCallback(this);
			zoomInButton.actionId = 7;
			
			addChild(zoomInButton);				
		}
		
		{
			zoomOutButton = new CurveCtrl();
			zoomOutButton.height = unitSize;
			zoomOutButton.width = unitSize;
			zoomOutButton.setIcon(ImageLoader.getBitmap(application, R.drawable.left04));
			zoomOutButton.setLayoutParams(model);
			zoomOutButton.setCallback(this);
			zoomOutButton.actionId = 8;
			
			addChild(zoomOutButton);						
		}		
		
		{
			menuButton = new CurveCtrl();
			menuButton.height = unitSize;
			menuButton.width = unitSize;
			menuButton.setIcon(ImageLoader.getBitmap(application, R.drawable.menu4_1));
			menuButton.setLayoutParams(model);
			// Only the controls with action ids 9 and 10 are made selectable.
			menuButton.setSelectable(true);
			menuButton.setCallback(this);
			menuButton.actionId = 9;
			
			addChild(menuButton);						
		}	
		
		{
			numberButton = new CurveCtrl();
			numberButton.height = unitSize;
			numberButton.width = unitSize;
			numberButton.setIcon(ImageLoader.getBitmap(application, R.drawable.num2_0));
			numberButton.setLayoutParams(model);
			numberButton.setCallback(this);
			numberButton.setSelectable(true);
			numberButton.actionId = 10;
			
			addChild(numberButton);						
		}		
	}
	
	/**
	 * Reloads the icons of the four non-toggle controls on each draw; the toggle's icon is set in
	 * drawButtons according to the open flag.
	 */
	private void refreshIcons() {
		HexinApplication application = HexinApplication.getInstance();
		
		zoomInButton.setIcon(ImageLoader.getBitmap(application, R.drawable.font2));
		zoomOutButton.setIcon(ImageLoader.getBitmap(application, R.drawable.left04));	
		menuButton.setIcon(ImageLoader.getBitmap(application, R.drawable.menu4_1));
		numberButton.setIcon(ImageLoader.getBitmap(application, R.drawable.num2_0));
	}
	
	@Override
	public void measureSize(int parentWidth, int parentHeight) {
		CurveLog.debug("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:1");		
		left = parentHeight + layoutParams.leftMargin;
        top = parentWidth;   		
        // Falls back to defaultWidth when the layout width is not positive, then subtracts the
        // left offset; e.g. width 500 and left 20 give 480.
        width = (layoutParams.width > 0 ? layoutParams.width : defaultWidth) - left;
        
        // Keeps the controls within the bar height; e.g. unitSize 60 with height 48 resizes every
        // child to 48x48.
        if (unitSize > layoutParams.height) {
        	unitSize = layoutParams.height;
        	setButtonSize(unitSize, unitSize);
        	CurveLog.debug("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:2");		
        }
	}
	
	@Override
	public void drawButtons(int parentWidth, int parentHeight, Canvas canvas) {
		
		CurveLog.debug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:mTop="+top+",mLeft="+left);	
		
		int buttonLeft = 0, buttonTop = 0;			
		refreshIcons();
		
		// Every child's bounds are zeroed first, so when closed only the toggle sized below gets
		// any area.
		for (CurveItem item : getChildren()) {
			item.left = 0;
			item.top = 0;
			item.height = 0;
			item.width = 0;
		}		
		
		if (open) {
			CurveLog.debug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:open:mTop="+top+",mLeft="+left);	
			
			// 修正开关按钮的样式
			toggleButton.setIcon(ImageLoader.getBitmap(HexinApplication.getInstance(), R.drawable.no));
			
			// The width is split into five equal slots; e.g. width 480 gives slots of 96.
			int w = width / 5;
			int w2 = 0;
			
			buttonTop = top;
			buttonLeft = left;
			
			// 可用宽度不足时缩小按钮
			if (w < unitSize) {
				unitSize = w;
				setButtonSize(unitSize, unitSize);
				
				for (CurveItem item : getChildren()) {
					((CurveCtrl)item).drawButtons(buttonTop, buttonLeft, canvas);
					buttonLeft += w;
				}
			} else {
				// Otherwise each control keeps unitSize and the next one starts unitSize + 2*w2
				// further on; e.g. slot 96 and unitSize 60 give w2 = 18 and a step of 96, while
				// slot 95 gives w2 = 17 and a step of 94.
				w2 = (w - unitSize) / 2;
				setButtonSize(unitSize, unitSize);
				
				for (CurveItem item : getChildren()) {
					((CurveCtrl)item).drawButtons(buttonTop, buttonLeft, canvas);
					buttonLeft += (unitSize + 2 * w2);
				}				
			}
			
		} else {
			toggleButton.setIcon(ImageLoader.getBitmap(HexinApplication.getInstance(), R.drawable.menu2_2));
			// Only the toggle is resized, because the loop above zeroed every child.
			toggleButton.width = toggleButton.height = unitSize;
			toggleButton.drawButtons(top, left, canvas);
		}		
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public void setOpen(boolean isOpen) {
		open = isOpen;
	}		

	public void setButtonSize(int width, int height) {
		List<CurveItem> list = null;
		
		// Non-positive sizes are ignored and leave every child's size as it was.
		if (width > 0 && height > 0) {
			list = getChildren();
			if (list != null) {
				for (CurveItem item : list) {
					item.width = width;
					item.height = height;
				}
			}
		}
	}

	@Override
	public void onButtonClick(CurveItem item, int control, MotionEvent event) {
		// Only action id 12 changes state here; every id, 12 included, is then forwarded if a
		// callback is set.
		switch(control) {
		case 12:
			if (open) {
				open = false;
			} else {
				open = true;
			}			
			break;
		
		default:
			break;
		}
		
		if (callback != null) {
			callback.onButtonClick(item, control, event);
		}
	}

}
