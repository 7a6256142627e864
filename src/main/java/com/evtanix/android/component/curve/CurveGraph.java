/*
 * Draws one chart area of a unit. Its renderers plot the unit's visible window over axis positions
 * that the unit keeps per zoom index, with mark icons, a cursor line, an optional bottom tool bar
 * and a top-right tech control. Data and axes come through the owning unit, so renderers draw
 * nothing until unit is set. An overlay graph shares this graph's unit, titles, cursor info, state
 * and cursor helper, and it is sized, drawn and touched after this graph. A press or move picks
 * the nearest bar, moves the cursor and calls refresh, which rebuilds the mark points and
 * invalidates the view.
 */
package com.evtanix.android.component.curve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart area owned by a unit: its renderers, the axis positions the unit keeps for it, title
 * items, cursor, optional tool bar and overlay. Touches move the cursor or go to the unit.
 */
public class CurveGraph extends CurveItem {
	protected int widthSpec, heightSpec;
	protected CurveTitleItem techTitle = new CurveTitleItem();
	protected CurveTitleItem legend = new CurveTitleItem();
	protected CurveCursorInfo cursorInfo = new CurveCursorInfo(this);
	protected CurveUnit operationListener;
	protected CurveIndicator indicator = new CurveIndicator();
	protected int indicatorOffset;
	protected CurveContext curveContext;
	protected CurveGraphData graphData = new CurveGraphData(this);
	protected List<AxisPoint> markPoints = new ArrayList<AxisPoint>();
	/**
	 * Not final, so that setOverlay can hand this helper to the overlay; curveState below is
	 * shared the same way.
	 */
	GraphCursorHelper cursorHelper = new GraphCursorHelper(this);
	CurveUnit unit;
	CurveZoomToolBar toolBar;
	int ctrlIconRes;
	private CurveState curveState = new CurveState();
	private final List<CurveRenderer> renderers = new ArrayList<CurveRenderer>();
	private final CurveCtrl ctrl = new CurveCtrl();
	private CurveGraph overlay;
	private Bitmap markBitmap;
	private View view;
	private final Paint paint = new Paint();

	public CurveGraph(CurveContext context, int width, int height) {
		curveContext = context;
		this.width = width;
		this.height = height;
		ctrl.actionId = 4;
	}

	public void addRenderer(CurveRenderer renderer) {
		renderers.add(renderer);
	}

	public List<CurveRenderer> getRenderers() {
		return renderers;
	}

	/** Puts a tool bar along the bottom edge; its clicks go to the unit. */
	public void setToolBar(CurveZoomToolBar toolBar) {
		this.toolBar = toolBar;
		CurveLayoutParams params = new CurveLayoutParams();
		params.height = AppConfig.sizes[11];
		toolBar.setLayoutParams(params);
		// The unit must be assigned before this call, because the tool bar's callback is copied
		// from it now; a later change of unit does not reach the tool bar.
		toolBar.setCallback(unit);
	}

	/** Draws the overlay over this graph, sharing its unit, titles and cursor. */
	public void setOverlay(CurveGraph overlay) {
		this.overlay = overlay;
		// The overlay copies these references at this moment, so unit must already be set, and
		// title items or state replaced later here are not seen by the overlay.
		overlay.unit = unit;
		overlay.operationListener = unit;
		overlay.techTitle = techTitle;
		overlay.legend = legend;
		overlay.cursorInfo = cursorInfo;
		overlay.curveState = curveState;
		overlay.cursorHelper = cursorHelper;
	}

	/** The view that shows this graph, invalidated on refresh. */
	public void setView(View view) {
		this.view = view;
	}

	public CurveUnit getCurveUnit() {
		return unit;
	}

	public CurveState getCurveState() {
		return curveState;
	}

	public CurveDataInfo getDataInfo() {
		return unit == null ? null : unit.getDataInfo();
	}

	public CurveDataSet getDataSet() {
		return unit == null ? null : unit.getDataSet();
	}

	public CurveData getCurveModel() {
		return unit == null ? null : unit.curveData;
	}

	public CurveCtrl getCtrl() {
		return ctrl;
	}

	public CurveMarker getMarker() {
		return null;
	}

	public void setCtrlIcon(int drawableRes) {
		ctrlIconRes = drawableRes;
		ctrl.setIcon(drawableRes == 0 ? null : ImageLoader.getBitmap(HexinApplication.getInstance(), drawableRes));
	}

	public Bitmap getMarkBitmap() {
		if (markBitmap == null) {
			// Created on first use and reused for every mark point.
			markBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			markBitmap.eraseColor(0xffff9800);
		}
		return markBitmap;
	}

	/** Sets the size, recomputing axis positions, sub items and the overlay. */
	public void setSize(int width, int height) {
		// The overlay is moved to this graph's origin before its own sizing, so its axis and
		// layout work uses the same position.
		onSizeChanged(width, height);
		if (overlay != null) {
			overlay.setPosition(left, top);
			overlay.onSizeChanged(width, height);
		}
	}

	protected void onSizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
		techTitle.getLayoutParams().width = width / 2;
		// Places the indicator strip above the tool bar band: height minus the tool bar height,
		// one text row and a 6 px gap.
		indicatorOffset = height - AppConfig.sizes[11] - CurveTitleItem.TEXT_SIZE - 6;
		calculateAxisPos();
		updateSubViews();
	}

	protected void onReset() {
	}

	protected void updateSubViews() {
		layoutChildren();
	}

	protected void layoutChildren() {
		if (toolBar != null) {
			toolBar.defaultWidth = left + width;
			toolBar.measureSize(top + height - AppConfig.sizes[11], left);
		}
		// The control is a square half the tool bar height, pinned to the right edge 6 px below
		// the title text row.
		ctrl.width = ctrl.height = AppConfig.sizes[11] / 2;
		ctrl.setPosition(left + width - ctrl.width, top + CurveTitleItem.TEXT_SIZE + 6);
	}

	protected void calculateAxisPos() {
	}

	/** Axis positions of the unit's current zoom; intraday graphs keep one array. */
	int[] axisPositions() {
		List<int[]> list = unit == null ? null : unit.getAxisPosList();
		if (list == null || list.isEmpty()) {
			return null;
		}
		// The zoom index is clamped to the last entry, so a graph holding one array always uses
		// it; e.g. zoom index 3 with a single array reads index 0.
		return list.get(Math.min(unit.getZoomIndex(), list.size() - 1));
	}

	/** Recomputes the mark points of the window and redraws. */
	public void refresh() {
		// Each date in the 36865 series' SeriesExtra is looked up in the window's x values. A hit
		// inside the axis array becomes an icon 5 px left of its bar and 12 px above the tool bar
		// band; e.g. window start 100 and hit 103 use axis[3] - 5.
		markPoints.clear();
		CurveDataInfo info = getDataInfo();
		CurveDataSet set = getDataSet();
		int[] axis = axisPositions();
		CurveSeries marks = info == null ? null : info.getSeries(36865);
		if (axis != null && marks != null && marks.getExtra() instanceof SeriesExtra && info.getSeries(1) != null) {
			double[] x = info.getSeries(1).getData();
			for (int date : ((SeriesExtra) marks.getExtra()).getIndexes()) {
				int i = FenshiDataUtil.findIndexByDate(set.getStart(), set.getEnd() - 1, x, date);
				// A negative result is skipped, as is a bar past the axis array.
				if (i >= 0 && i - set.getStart() < axis.length) {
					markPoints.add(new AxisPoint(axis[i - set.getStart()] - 5, height - AppConfig.sizes[11] - 12));
				}
			}
		}
		if (view != null) {
			// postInvalidate is used so refresh can also be called off the main thread.
			view.postInvalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Layout runs on every draw so the tool bar and control follow any bounds change. The draw
		// order is graph, cursor line, tool bar, control, and the overlay last so it lies on top.
		layoutChildren();
		drawGraph(0, 0, canvas);
		drawContent(width, height, canvas);
		if (toolBar != null) {
			toolBar.drawButtons(0, 0, canvas);
		}
		ctrl.drawButtons(ctrl.top, ctrl.left, canvas);
		if (overlay != null) {
			overlay.draw(canvas);
		}
	}

	protected void drawGraph(int type, int status, Canvas canvas) {
		int[] axis = axisPositions();
		if (axis == null || renderers.isEmpty()) {
			return;
		}
		canvas.save();
		canvas.translate(left, top);
		// Starts inverted so the first value sets both ends; every renderer widens it and then all
		// of them share one vertical scale. With no data it stays inverted and renderers skip
		// drawing.
		double[] range = {Double.MAX_VALUE, -Double.MAX_VALUE};
		for (CurveRenderer renderer : renderers) {
			renderer.range(range);
		}
		for (CurveRenderer renderer : renderers) {
			// The tool bar band is excluded from the plotting height when there is a tool bar.
			renderer.draw(canvas, axis, height - (toolBar == null ? 0 : AppConfig.sizes[11]), range);
		}
		for (AxisPoint point : markPoints) {
			canvas.drawBitmap(getMarkBitmap(), point.getX(), point.getY(), null);
		}
		canvas.restore();
	}

	/** Draws the cursor line. */
	protected void drawContent(int w, int h, Canvas canvas) {
		int[] axis = axisPositions();
		// position is relative to the window start and indexes the axis array; a position past the
		// array is not drawn.
		if (cursorInfo.visibility == 0 && axis != null && cursorInfo.position < axis.length) {
			paint.setColor(0xff90a4ae);
			int x = left + axis[cursorInfo.position];
			canvas.drawLine(x, top, x, top + h, paint);
		}
	}

	/** Passes a touch to the tool bar, the tech control, this graph and then the overlay. */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The first handler returning true consumes the event; the control takes touches only once
		// it has an icon.
		return (toolBar != null && toolBar.onTouchEvent(event))
				|| (ctrl.getIcon() != null && ctrl.onTouchEvent(event))
				|| onTouchEvent(event) || (overlay != null && overlay.onTouchEvent(event));
	}

	/** A press or move inside the graph moves the cursor to the nearest bar. */
	public boolean onTouchEvent(MotionEvent event) {
		int[] axis = axisPositions();
		CurveDataSet set = getDataSet();
		// A release is not consumed, so lifting the finger leaves the cursor where it was.
		if (event.getAction() == MotionEvent.ACTION_UP || axis == null || set == null
				|| !contains(event.getX(), event.getY())) {
			return false;
		}
		// Only bars both in the window and in the axis array are candidates, and the strict
		// comparison keeps the earlier bar on a tie; e.g. axis {10, 20, 30}, left 0 and touch x 24
		// give position 1.
		int n = Math.min(axis.length, set.getEnd() - set.getStart());
		int position = -1;
		for (int i = 0; i < n; i++) {
			if (position < 0 || Math.abs(axis[i] + left - event.getX()) < Math.abs(axis[position] + left - event.getX())) {
				position = i;
			}
		}
		if (position < 0) {
			return false;
		}
		// The helper and the cursor box are updated before refresh so the redraw shows the new
		// bar.
		cursorHelper.updatePosition(position);
		cursorInfo.position = position;
		cursorInfo.visibility = 0;
		refresh();
		return true;
	}
}
