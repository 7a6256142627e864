/*
 * Wires a K-line unit and a tech unit to one CurveControl, each unit with its own KlineGraph,
 * renderers and overlay, and links the tech unit to the K-line unit. After that it works them only
 * through touch events on the graphs and main-looper idling, and prints both data windows after
 * each step. Tool bar buttons are reached by their place in the tool bar's children. The printed
 * step labels name them: 0 toggle, 1 zoom in, 2 zoom out, 3 move left, 4 move right. Last, both
 * graphs are drawn one above the other onto a 320 by 360 bitmap, which is saved as a PNG.
 */
package com.evtanix.android.component.curve;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evtanix.plat.android.HexinApplication;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Builds, as a host app does, a K-line chart with its tool bar and a tech chart below it on the
 * quote server stand-in's data, works them by touch and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HexinApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsExample {
	/**
	 * These are fields so that tap, hold and print reach the same units, graphs and tool bar that
	 * run builds.
	 */
	private KlineUnit kline;
	private TechCurveUnit tech;
	private KlineGraph klineGraph;
	private KlineGraph techGraph;
	private CurveZoomToolBar toolBar;

	@Test
	public void run() throws Exception {
		HexinApplication app = HexinApplication.getInstance();
		StockInfo stock = new StockInfo("600000", "1");
		CurveControl control = new CurveControl();

		kline = new KlineUnit();
		kline.setup(app, 1, AppConfig.RID_KLINE, stock);
		klineGraph = new KlineGraph(new CurveContext(), 0, 0);
		kline.setGraph(klineGraph);
		// Each renderer takes a kind, a series id and an ARGB colour; the candle renderer is given
		// 0 as its colour.
		klineGraph.addRenderer(new CurveRenderer(CurveRenderer.CANDLE, 11, 0));
		klineGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 12, 0xffffc107));
		klineGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 13, 0xff29b6f6));
		toolBar = new CurveZoomToolBar(app);
		klineGraph.setToolBar(toolBar);
		klineGraph.setOverlay(new KlineOverlay(new CurveContext(), 0, 0));
		// 320 by 240 matches the bitmaps that tap and the final frame draw into; the tech graph
		// below gets 320 by 120, so the frame is 240 + 120 = 360 high.
		klineGraph.setSize(320, 240);

		tech = new TechCurveUnit(AppConfig.RID_KLINE_TECH);
		tech.setup(app, 1, AppConfig.RID_KLINE_TECH, stock);
		// The tech unit follows the K-line unit, which is why print reports both data windows
		// after each K-line step.
		tech.setLinkedUnit(kline);
		techGraph = new KlineGraph(new CurveContext(), 0, 0);
		tech.setGraph(techGraph);
		techGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 11, 0xffffffff));
		techGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 12, 0xffffc107));
		techGraph.setOverlay(new KlineOverlay(new CurveContext(), 0, 0));
		techGraph.setSize(320, 120);
		// Prints the id that the dispatcher passes when tech information is asked for.
		CurveEventDispatcher.getInstance().setTechChangeListener(id -> System.out.println("tech info asked: " + id));

		// Both units attach under the same key and the same control, K-line first.
		kline.attachCurveControl("kline", control);
		tech.attachCurveControl("kline", control);
		// idle(0) runs work already due without moving the clock on; idle(3000) below moves it 3 s
		// so delayed tasks also run.
		idle(0);
		print("attached");
		System.out.println("last value " + kline.getLastValue() + ", previous " + kline.getPrevLastValue());
		idle(3000);
		System.out.println("3 s later: tool bar open=" + toolBar.isOpen() + ", expanded=" + kline.getDataSet().isExpanded());
		tap(toolBar.getChildren().get(0));
		print("toggle");

		// At most 6 taps; the loop stops early once the latest toast shows the text checked here,
		// which ends zooming in.
		for (int i = 0; i < 6 && !"不能再放大了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			tap(toolBar.getChildren().get(1));
			print("zoom in");
		}
		// Same for zooming out, with at most 8 taps.
		for (int i = 0; i < 8 && !"不能再缩小了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			tap(toolBar.getChildren().get(2));
			print("zoom out");
		}
		for (AxisPoint mark : klineGraph.markPoints) {
			// Only an UP event is sent, 3 px right of and below each mark point, with the looper
			// idled after each one.
			touch(klineGraph, MotionEvent.ACTION_UP, mark.getX() + 3, mark.getY() + 3);
			idle(0);
			print("mark tapped (adjust type)");
		}

		// A DOWN at x=40 and then a MOVE to x=300 print the graph's mode and cursor lines at both
		// places.
		touch(klineGraph, MotionEvent.ACTION_DOWN, 40, 100);
		System.out.println("cursor at 40: mode=" + klineGraph.getCurveState().getMode() + " " + String.join(" | ", klineGraph.cursorInfo.getLines()));
		touch(klineGraph, MotionEvent.ACTION_MOVE, 300, 100);
		System.out.println("cursor at 300: mode=" + klineGraph.getCurveState().getMode() + " " + String.join(" | ", klineGraph.cursorInfo.getLines()));
		// Sweeps in 2 px steps, at most 160 moves, and stops at the first x where the cursor
		// helper has a label.
		for (int x = 0; x < 320; x += 2) {
			touch(klineGraph, MotionEvent.ACTION_MOVE, x, 100);
			if (klineGraph.cursorHelper.hasLabel()) {
				System.out.println("cursor at " + x + ": label " + klineGraph.cursorHelper.getLabel());
				break;
			}
		}

		tap(toolBar.getChildren().get(1));
		tap(toolBar.getChildren().get(1));
		print("zoom in twice");

		// The reset makes the loop below end only on a toast raised by these holds.
		ShadowToast.reset();
		for (int i = 0; i < 40 && !"数据请求完毕".equals(ShadowToast.getTextOfLatestToast()); i++) {
			// Each hold keeps the move-left button pressed for 1500 ms of looper time; there are
			// at most 40 holds.
			hold(toolBar.getChildren().get(3), 1500);
		}
		print("moved left");
		hold(toolBar.getChildren().get(4), 800);
		print("moved right");

		// An UP on the tech graph brings up the selector dialog; clickOnItem(2) picks its third
		// item.
		touch(techGraph, MotionEvent.ACTION_UP, 100, 60);
		AlertDialog selector = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("tech selector: " + shadowOf(selector).getTitle());
		shadowOf(selector).clickOnItem(2);
		idle(0);
		print("tech picked");

		Bitmap frame = Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(0xff101418);
		klineGraph.draw(canvas);
		// Moving down by the K-line graph's 240 px height puts the tech graph directly below it.
		canvas.translate(0, 240);
		techGraph.draw(canvas);
		// The relative path needs a target folder; try-with-resources closes the stream even if
		// compress throws.
		try (FileOutputStream out = new FileOutputStream("target/charts-frame.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame saved: target/charts-frame.png");
	}

	/**
	 * idleFor moves the main looper clock by ms and runs what falls due; the idle() after it runs
	 * anything those tasks posted for now.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down time and event time are both the current uptime, and meta state is 0.
	 */
	private static void touch(CurveGraph graph, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Presses 2 px inside the button's top-left corner on the K-line graph, which holds the tool
	 * bar. It then runs a draw pass into a bitmap that is then dropped.
	 */
	private void tap(CurveItem button) {
		touch(klineGraph, MotionEvent.ACTION_DOWN, button.left + 2, button.top + 2);
		touch(klineGraph, MotionEvent.ACTION_UP, button.left + 2, button.top + 2);
		idle(0);
		klineGraph.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * DOWN, then ms of looper time while pressed, then UP, so the button sees a press that long.
	 */
	private void hold(CurveItem button, long ms) {
		touch(klineGraph, MotionEvent.ACTION_DOWN, button.left + 2, button.top + 2);
		idle(ms);
		touch(klineGraph, MotionEvent.ACTION_UP, button.left + 2, button.top + 2);
		idle(0);
	}

	/**
	 * Ranges print as half-open [start,end) of the data count. The tech unit's data info can be
	 * null, and is then counted as 0.
	 */
	private void print(String step) {
		CurveDataSet k = kline.getDataSet();
		CurveDataSet t = tech.getDataSet();
		System.out.println(step + ": zoom " + kline.getZoomIndex() + ", kline [" + k.getStart() + "," + k.getEnd() + ") of "
				+ kline.getDataInfo().getCount() + ", tech [" + t.getStart() + "," + t.getEnd() + ") of "
				+ (tech.getDataInfo() == null ? 0 : tech.getDataInfo().getCount()) + ", adjust " + kline.getDataInfo().getAdjustType() + ", tool bar open=" + toolBar.isOpen()
				+ ", titles: " + klineGraph.techTitle.getTextViewModel() + " / " + techGraph.techTitle.getTextViewModel()
				+ ", toast: " + ShadowToast.getTextOfLatestToast());
	}
}
