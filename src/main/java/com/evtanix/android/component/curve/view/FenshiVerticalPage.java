/*
 * Builds two units, each bound to its own graph with two line renderers and an overlay, and stacks
 * the two graphs in one view. The intraday graph takes the top two thirds and the tech graph the
 * rest. Both units are registered with the shared control under the key "fenshi" only when the
 * view is attached. Drawing paints the intraday graph, then shifts the canvas down by its height
 * for the tech graph.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evtanix.android.component.curve.AppConfig;
import com.evtanix.android.component.curve.CurveContext;
import com.evtanix.android.component.curve.CurveControl;
import com.evtanix.android.component.curve.CurveRenderer;
import com.evtanix.android.component.curve.FenshiGraph;
import com.evtanix.android.component.curve.FenshiUnit;
import com.evtanix.android.component.curve.HexinUtils;
import com.evtanix.android.component.curve.KlineOverlay;
import com.evtanix.android.component.curve.StockInfo;
import com.evtanix.android.component.curve.TechCurveUnit;

/**
 * Portrait intraday page (page 2205): the intraday chart over a tech chart. When shown it becomes
 * the current page and posts the first-visit guide.
 */
public class FenshiVerticalPage extends View {
	public static final int PAGE_ID = 2205;

	private final CurveControl control;
	private final FenshiUnit fenshi = new FenshiUnit();
	private final FenshiGraph fenshiGraph = new FenshiGraph(new CurveContext(), 0, 0);
	private final TechCurveUnit tech = new TechCurveUnit(AppConfig.RID_FENSHI_TECH);
	private final FenshiGraph techGraph = new FenshiGraph(new CurveContext(), 0, 0);

	public FenshiVerticalPage(Context context, StockInfo stock, CurveControl control) {
		super(context);
		this.control = control;
		// Both units use PAGE_ID as their unitId, so the control treats them as one chart.
		fenshi.setup(context, PAGE_ID, AppConfig.RID_FENSHI, stock);
		fenshi.setGraph(fenshiGraph);
		// Each graph draws series 11 and 12 as lines, in their own colors.
		fenshiGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 11, 0xff42a5f5));
		fenshiGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 12, 0xffef6c00));
		fenshiGraph.setOverlay(new KlineOverlay(new CurveContext(), 0, 0));
		fenshiGraph.setView(this);
		tech.setup(context, PAGE_ID, AppConfig.RID_FENSHI_TECH, stock);
		tech.setGraph(techGraph);
		techGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 11, 0xffb0bec5));
		techGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 12, 0xffef6c00));
		techGraph.setOverlay(new KlineOverlay(new CurveContext(), 0, 0));
		techGraph.setView(this);
	}

	public TechCurveUnit getTechUnit() {
		return tech;
	}

	/** Switches the tech chart to techId. */
	public void changeTech(int techId) {
		tech.changeTech(techId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration waits for attach, not the constructor, so the units join the control only
		// once the page is in a window.
		fenshi.attachCurveControl("fenshi", control);
		tech.attachCurveControl("fenshi", control);
		HexinUtils.setCurrentPageId(PAGE_ID);
		// Posting runs the guide after the current attach pass has finished.
		post(new GuideShower(this));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer division splits the height. For h 1001 the top gets 667 and the bottom 334, so
		// the two parts always add up to h.
		fenshiGraph.setSize(w, h * 2 / 3);
		techGraph.setSize(w, h - h * 2 / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xff101418);
		fenshiGraph.draw(canvas);
		// save and restore keep the translation from leaking into any later drawing on this
		// canvas.
		canvas.save();
		canvas.translate(0, fenshiGraph.height);
		techGraph.draw(canvas);
		canvas.restore();
	}
}
