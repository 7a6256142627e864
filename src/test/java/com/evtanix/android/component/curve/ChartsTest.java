/*
 * Robolectric tests of the K-line, indicator and intraday chart units, fed by the quote server the
 * application starts. Each test builds a K-line unit with a 320 × 240 graph and zoom tool bar,
 * plus an indicator unit linked to it with a 320 × 120 graph, and binds both to one CurveControl.
 * Helpers advance the main looper, draw onto a bitmap so item positions are laid out, and send
 * touches; results are read as start, end and count of each unit's window.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.plat.android.HexinApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = HexinApplication.class)
public class ChartsTest {
	private final StockInfo stock = new StockInfo("600000", "1");
	private final CurveControl control = new CurveControl();
	private HexinApplication app;
	private KlineUnit kline;
	private KlineGraph klineGraph;
	private CurveZoomToolBar toolBar;
	private TechCurveUnit tech;
	private KlineGraph techGraph;

	@Before
	public void setUp() {
		app = HexinApplication.getInstance();
		kline = new KlineUnit();
		kline.setup(app, 1, AppConfig.RID_KLINE, stock);
		klineGraph = new KlineGraph(new CurveContext(), 0, 0);
		kline.setGraph(klineGraph);
		// Series 11 is the close series, as the title check reads close prices from it.
		klineGraph.addRenderer(new CurveRenderer(CurveRenderer.CANDLE, 11, 0));
		toolBar = new CurveZoomToolBar(app);
		klineGraph.setToolBar(toolBar);
		klineGraph.setSize(320, 240);
		tech = new TechCurveUnit(AppConfig.RID_KLINE_TECH);
		tech.setup(app, 1, AppConfig.RID_KLINE_TECH, stock);
		tech.setLinkedUnit(kline);
		techGraph = new KlineGraph(new CurveContext(), 0, 0);
		tech.setGraph(techGraph);
		techGraph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 11, 0xffffffff));
		techGraph.setOverlay(new KlineOverlay(new CurveContext(), 0, 0));
		techGraph.setSize(320, 120);
	}

	private void attach() {
		kline.attachCurveControl("kline", control);
		tech.attachCurveControl("kline", control);
		// Runs what binding posted to the main looper before any window is read.
		idle(0);
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void draw(CurveGraph graph) {
		// Drawing lays out the tool bar and titles, whose positions the touch helpers read.
		graph.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
	}

	private static void touch(CurveGraph graph, int action, float x, float y) {
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses button (index in the tool bar) for ms. */
	private void press(int button, long ms) {
		draw(klineGraph);
		CurveItem item = toolBar.getChildren().get(button);
		// Touches one pixel inside the button's top-left corner; ms is the time the looper
		// advances between down and up, for held presses.
		touch(klineGraph, MotionEvent.ACTION_DOWN, item.left + 1, item.top + 1);
		idle(ms);
		touch(klineGraph, MotionEvent.ACTION_UP, item.left + 1, item.top + 1);
		idle(0);
	}

	private static int[] window(CurveUnit unit) {
		// E.g. {31, 60, 60}: bars 31 to 59 of the 60 loaded are shown.
		return new int[] {unit.getDataSet().getStart(), unit.getDataSet().getEnd(), unit.getDataInfo().getCount()};
	}

	/** Checks that graph's first renderer draws the values of the unit's own data set and window. */
	private static void assertDrawsOwnWindow(CurveGraph graph, CurveUnit unit, int type) {
		CurveRenderer own = new CurveRenderer(type, 11, 0);
		own.setDataSet(unit.getDataSet());
		// Both ranges start from an inverted min and max; expected[0] <= expected[1] then proves
		// the window held at least one value, so an empty window can't pass.
		double[] expected = {Double.MAX_VALUE, -Double.MAX_VALUE}, drawn = expected.clone();
		own.range(expected);
		graph.getRenderers().get(0).range(drawn);
		assertTrue(expected[0] <= expected[1]);
		assertArrayEquals(expected, drawn, 0);
	}

	private String techTitle() {
		return techGraph.techTitle.getTextViewModel();
	}

	@Test
	public void klineShowsNewestBarsAndZoomsBetweenItsLimits() {
		attach();
		// The default zoom shows the newest 29 bars, and the indicator copies the K-line window.
		assertArrayEquals(new int[] {31, 60, 60}, window(kline));
		assertArrayEquals(new int[] {31, 60, 60}, window(tech));
		for (int i = 0; i < 4; i++) {
			press(1, 0);
		}
		// Four zoom-ins raise the index from 2 to 6, where 60 − 47 = 13 bars remain.
		assertEquals(6, kline.getZoomIndex());
		assertArrayEquals(new int[] {47, 60, 60}, window(kline));
		assertArrayEquals(new int[] {47, 60, 60}, window(tech));
		assertNull(ShadowToast.getTextOfLatestToast());
		press(1, 0);
		// The fifth zoom-in is past the limit and only shows a toast.
		assertEquals("不能再放大了", ShadowToast.getTextOfLatestToast());
		press(2, 0);
		assertArrayEquals(new int[] {44, 60, 60}, window(kline));
		for (int i = 0; i < 5; i++) {
			press(2, 0);
		}
		assertEquals(0, kline.getZoomIndex());
		// Zooming out past the loaded bars refills them from the history.
		assertEquals(150, kline.getDataInfo().getCount());
		assertArrayEquals(new int[] {0, 150, 150}, window(tech));
		press(2, 0);
		assertEquals("不能再缩小了", ShadowToast.getTextOfLatestToast());
		assertEquals(7.89, kline.getLastValue(), 1e-9);
		assertEquals(7.90, kline.getPrevLastValue(), 1e-9);
	}

	@Test
	public void panningLeftLoadsOlderBarsUntilTheHistoryIsComplete() {
		attach();
		// Each press of button 3 is held 1500 ms; pressing stops at the first toast, at most ten
		// times.
		for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
			press(3, 1500);
		}
		assertEquals("数据请求完毕", ShadowToast.getTextOfLatestToast());
		assertTrue(kline.curveData.isHistoryComplete());
		// With all 150 bars loaded the view rests at the oldest 29, and the indicator keeps the
		// same window.
		assertArrayEquals(new int[] {0, 29, 150}, window(kline));
		assertArrayEquals(new int[] {0, 29, 150}, window(tech));
		assertDrawsOwnWindow(klineGraph, kline, CurveRenderer.CANDLE);
		assertDrawsOwnWindow(techGraph, tech, CurveRenderer.LINE);
		press(2, 0);
		double[] close = kline.getDataInfo().getSeries(11).getData();
		// The title is 日K plus the close of the last visible bar, end − 1, with two decimals.
		assertEquals(String.format(Locale.US, "日K %.2f", close[kline.getDataSet().getEnd() - 1]), klineGraph.techTitle.getTextViewModel());
		// Button 4 held 500 ms moves the window off the oldest bar, and the indicator's end
		// follows.
		press(4, 500);
		assertTrue(kline.getDataSet().getStart() > 0);
		assertEquals(kline.getDataSet().getEnd(), tech.getDataSet().getEnd());
	}

	@Test
	public void historyUpdateKeepsTheSameBarsInViewAndShorterUpdatesAreDropped() {
		attach();
		double first = kline.getTimeSeries(kline.getDataInfo())[31];
		CurveEventDispatcher.getInstance().requestData(1, (long) kline.getTimeSeries(kline.getDataInfo())[0], 60);
		idle(0);
		// 60 older bars go in front, so the window shifts by 60 to 91..120 and still shows the
		// same bars.
		assertArrayEquals(new int[] {91, 120, 120}, window(kline));
		assertEquals(first, kline.getTimeSeries(kline.getDataInfo())[91], 0);
		assertFalse(kline.curveData.isHistoryComplete());
		// A 30-bar update is shorter than the 120 loaded and leaves the window unchanged.
		kline.onReceiveData(new CurveData(false, 7101, new CurveDataInfo(30, 0, false), null, null, false));
		assertArrayEquals(new int[] {91, 120, 120}, window(kline));
		// A tech unit whose K-line has no data yet shows a longer update from its start.
		tech.setLinkedUnit(null);
		tech.onReceiveData(new CurveData(true, 7003, new CurveDataInfo(20, 0, false), null, null, false));
		tech.onReceiveData(new CurveData(false, 7003, new CurveDataInfo(60, 0, false), null, null, false));
		// The 60-bar update replaces the 20-bar one and is shown from its start, bars 0 to 28.
		assertArrayEquals(new int[] {0, 29, 60}, window(tech));
	}

	@Test
	public void toolBarToggleAndTheCollapseKeepOpenStateAndExpandedStateInStep() {
		attach();
		idle(3000);
		assertFalse(toolBar.isOpen());
		assertFalse(kline.getDataSet().isExpanded());
		draw(klineGraph);
		// Closed, only button 0 shows: 32 px wide at top 208, which is 240 − 32; button 1 has
		// width 0.
		assertEquals(32, toolBar.getChildren().get(0).width);
		assertEquals(208, toolBar.getChildren().get(0).top);
		assertEquals(0, toolBar.getChildren().get(1).width);
		press(0, 0);
		assertTrue(toolBar.isOpen());
		assertTrue(kline.getDataSet().isExpanded());
		draw(klineGraph);
		assertEquals(256, toolBar.getChildren().get(4).left);
		assertEquals(32, toolBar.getChildren().get(4).width);
	}

	@Test
	public void narrowToolBarShrinksItsButtons() {
		klineGraph.setSize(100, 240);
		draw(klineGraph);
		// At 100 px each button is 20 px wide, so button 4 starts at 4 × 20 = 80.
		assertEquals(80, toolBar.getChildren().get(4).left);
		assertEquals(20, toolBar.getChildren().get(4).width);
		// A lower tool bar takes its height as the button size, open and closed.
		toolBar.getLayoutParams().height = 16;
		klineGraph.setSize(100, 240);
		draw(klineGraph);
		assertEquals(16, toolBar.getChildren().get(4).width);
		toolBar.setOpen(false);
		draw(klineGraph);
		assertEquals(16, toolBar.getChildren().get(0).height);
	}

	@Test
	public void tappingAMarkSwitchesTheAdjustType() {
		kline.setZoomIndex(0);
		attach();
		// Zoom 0 shows all 60 loaded bars, and the data carries one mark.
		assertArrayEquals(new int[] {0, 60, 60}, window(kline));
		double close = kline.getDataInfo().getSeries(11).getData()[0];
		assertEquals(1, klineGraph.markPoints.size());
		AxisPoint mark = klineGraph.markPoints.get(0);
		// Releasing 2 px right of and below the mark hits it.
		touch(klineGraph, MotionEvent.ACTION_UP, mark.getX() + 2, mark.getY() + 2);
		idle(0);
		assertEquals(10, kline.getDataInfo().getAdjustType());
		// The first close becomes the old one divided by 1.05 and rounded to two decimals, e.g.
		// 7.94 becomes 7.56, while the window stays put.
		assertEquals(Math.round(close * 100 / 1.05) / 100.0, kline.getDataInfo().getSeries(11).getData()[0], 1e-9);
		assertArrayEquals(new int[] {0, 60, 60}, window(kline));
	}

	@Test
	public void techUnitStartsOnTheSavedTechAndChangesTechThroughEvent5() {
		FenshiDataUtil.saveTechId(7006, AppConfig.RID_KLINE_TECH);
		attach();
		// The id saved before binding picks the first indicator: 7006 shows MACD(12,26,9).
		assertTrue(techTitle(), techTitle().startsWith("MACD(12,26,9) "));
		List<Integer> told = new ArrayList<Integer>();
		tech.setOnTechChangeListener(told::add);
		tech.changeTech(7005);
		idle(0);
		// changeTech reports the new id once, saves it for this chart id and retitles to MA(5,10).
		assertEquals(Collections.singletonList(7005), told);
		assertEquals(7005, FenshiDataUtil.getSavedTechId(AppConfig.RID_KLINE_TECH));
		assertTrue(techTitle(), techTitle().startsWith("MA(5,10) "));
		// Each indicator comes with its own control icon resource.
		assertEquals(0x7f0200ec, techGraph.ctrlIconRes);
		tech.changeTech(7006);
		idle(0);
		assertEquals(0x7f0200ea, techGraph.ctrlIconRes);
	}

	@Test
	public void techListUpdateAndRemovalKeepACurrentTech() {
		attach();
		// With nothing saved the unit starts on VOL, with its value to two decimals.
		assertEquals("VOL 1667600.00", techTitle());
		HashMap<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		map.put(AppConfig.RID_KLINE_TECH, Arrays.asList(7005, 7006, 9999));
		tech.updateTechMap(map);
		// Ids the unit does not know, such as 9999, are dropped; the current id becomes the first
		// kept, 7005, and is saved.
		assertEquals(Arrays.asList(7005, 7006), tech.techList);
		assertEquals(7005, tech.currentTechId);
		assertEquals(7005, FenshiDataUtil.getSavedTechId(AppConfig.RID_KLINE_TECH));
		tech.removeTechs(Collections.singleton(7005));
		idle(0);
		// Removing the current indicator moves to the one left, 7006, which is MACD.
		assertEquals(7006, tech.currentTechId);
		assertTrue(techTitle(), techTitle().startsWith("MACD"));
		tech.removeTechs(Collections.singleton(7006));
		idle(0);
		assertTrue(tech.techListEmpty);
		// With no indicator left, changeTech(7006) keeps MACD on the title.
		tech.changeTech(7006);
		idle(0);
		assertTrue(techTitle(), techTitle().startsWith("MACD"));
		map.put(AppConfig.RID_KLINE_TECH, Arrays.asList(7003));
		tech.updateTechMap(map);
		tech.changeTech(7003);
		idle(0);
		assertTrue(techTitle(), techTitle().startsWith("VOL"));
	}

	@Test
	public void resumePicksTheSavedTechPauseClearsTheIconAndRefreshCancelsTheRequest() {
		attach();
		assertEquals(0, techGraph.ctrlIconRes);
		FenshiDataUtil.saveTechId(7005, AppConfig.RID_KLINE_TECH);
		// Resuming reads the saved id, so 7005 becomes current and an icon is set; pausing clears
		// it.
		tech.onResume();
		idle(0);
		assertEquals(7005, tech.currentTechId);
		assertTrue(techGraph.getCtrl().getIcon() != null);
		tech.onPause();
		assertNull(techGraph.getCtrl().getIcon());
		tech.refreshCtrlData(stock);
		CurveEventDispatcher.getInstance().requestData(1, (long) kline.getTimeSeries(kline.getDataInfo())[0], 60);
		idle(0);
		// After refreshCtrlData the indicator skips the older-bars answer: the K-line grows to 120
		// bars while the indicator stays at 60.
		assertEquals(120, kline.getDataInfo().getCount());
		assertEquals(60, tech.getDataInfo().getCount());
	}

	@Test
	public void overlayTapsOpenTheSelectorOrAskAboutTheTechOrDoNothingOnTheTitle() {
		attach();
		List<Integer> asked = new ArrayList<Integer>();
		CurveEventDispatcher.getInstance().setTechChangeListener(asked::add);
		draw(techGraph);
		CurveItem title = techGraph.techTitle;
		// The title starts at mid-width, 320 / 2 = 160.
		assertEquals(160, title.left);
		touch(techGraph, MotionEvent.ACTION_UP, title.left + 2, title.top + 2);
		// A tap on the title opens nothing; a tap elsewhere on the graph opens the indicator
		// selector, whose item 1 is 7005.
		assertNull(ShadowDialog.getLatestDialog());
		touch(techGraph, MotionEvent.ACTION_UP, 100, 60);
		assertEquals("选择指标", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle(0);
		assertEquals(7005, tech.currentTechId);
		touch(techGraph, MotionEvent.ACTION_DOWN, 20, 60);
		draw(techGraph);
		CurveCursorInfo box = techGraph.cursorInfo;
		// A press puts up the cursor box a quarter of the width from the right edge, at 320 − 80 =
		// 240; tapping it asks about the current indicator.
		assertEquals(320 - 320 / 4, box.left);
		touch(techGraph, MotionEvent.ACTION_UP, box.left + 2, box.top + 2);
		assertEquals(Collections.singletonList(7005), asked);
	}

	@Test
	public void cursorModeSwitchesAt30PercentAndShowsTheMarkLabel() {
		kline.setZoomIndex(0);
		attach();
		int[] axis = kline.getAxisPosList().get(0);
		touch(klineGraph, MotionEvent.ACTION_DOWN, axis[10], 100);
		// A press on bar 10 enters cursor mode 2 and, since that bar carries the mark, shows its
		// label; the first info line is that bar's date.
		assertEquals(2, klineGraph.getCurveState().getMode());
		assertEquals("除权 1.0→1.05", klineGraph.cursorHelper.getLabel());
		assertEquals("20240521", klineGraph.cursorInfo.getLines()[0]);
		touch(klineGraph, MotionEvent.ACTION_MOVE, axis[11], 100);
		// Bar 11 has no mark, so the label goes.
		assertFalse(klineGraph.cursorHelper.hasLabel());
		touch(klineGraph, MotionEvent.ACTION_MOVE, axis[48], 100);
		// The mode switch lies between bars 47 and 48: mode 0 at bar 48, mode 2 again at bar 47.
		assertEquals(0, klineGraph.getCurveState().getMode());
		touch(klineGraph, MotionEvent.ACTION_MOVE, axis[47], 100);
		assertEquals(2, klineGraph.getCurveState().getMode());
		// Without a date series there is no mark label.
		kline.getDataInfo().getDataTable().remove(1);
		touch(klineGraph, MotionEvent.ACTION_MOVE, axis[10], 100);
		assertFalse(klineGraph.cursorHelper.hasLabel());
	}

	@Test
	public void klineAxisPositionsPerZoomAndReloadOnWidthChange() {
		attach();
		// One axis position list per zoom index 0 to 6; zoom 2 holds 29 bars and zoom 6 holds 13,
		// as in the zoom test.
		assertEquals(7, kline.getAxisPosList().size());
		assertEquals(29, kline.getAxisLength(2));
		assertEquals(13, kline.getAxisLength(6));
		assertEquals(7, kline.getAxisPosList().get(2)[0]);
		assertEquals(16, kline.getAxisPosList().get(2)[1]);
		klineGraph.setSize(640, 240);
		// Doubling the width to 640 doubles the bar count to 58, and the window reloads to end at
		// the newest bar: 60 − 58 = 2.
		assertEquals(58, kline.getAxisLength());
		assertArrayEquals(new int[] {2, 60, 60}, window(kline));
		// Narrower than the widest step: that zoom has no points.
		klineGraph.setSize(20, 240);
		assertEquals(0, kline.getAxisPosList().get(6).length);
		// Zoom 0 still fits 10 bars in 20 px.
		assertEquals(10, kline.getAxisPosList().get(0).length);
	}

	@Test
	public void fenshiUnitBindsTheDayAndShowsTitleColorViewAndUpdateTime() {
		// Intraday unit 3 on its own 480 × 200 graph, with a color view for the title and a text
		// view for the update time.
		FenshiUnit fenshi = new FenshiUnit();
		fenshi.setup(app, 3, AppConfig.RID_FENSHI, stock);
		FenshiGraph graph = new FenshiGraph(new CurveContext(), 0, 0);
		fenshi.setGraph(graph);
		graph.addRenderer(new CurveRenderer(CurveRenderer.LINE, 11, 0xff1565c0));
		graph.setSize(480, 200);
		CurveColorView colorView = new CurveColorView(app);
		fenshi.setColorView(colorView);
		TextView infoBar = new TextView(app);
		fenshi.setInfoBar(infoBar);
		fenshi.attachCurveControl("fenshi", control);
		idle(0);
		// 241 points shown at once, with 242 axis positions from x 1 to x 476 across the 480 px
		// width.
		assertArrayEquals(new int[] {0, 241, 241}, window(fenshi));
		int[] axis = fenshi.getAxisPosList().get(0);
		assertEquals(242, axis.length);
		assertEquals(1, axis[0]);
		assertEquals(476, axis[241]);
		assertTrue(colorView.getTextViewModel(), colorView.getTextViewModel().startsWith("分时 7.94 "));
		assertTrue(infoBar.getText().toString().matches("更新于:\\d\\d:\\d\\d"));
		fenshi.requestData(stock);
		idle(0);
		// Two receives are logged: one from binding and one from requestData.
		assertEquals(2, ShadowLog.getLogsForTag("FenshiUnit").stream().filter(l -> l.msg.startsWith("FenshiUnit_receiveData")).count());
		fenshi.onUnbind();
		// Unbinding clears the title text.
		assertNull(colorView.getTextViewModel());
	}

	@Test
	public void indexBarDataShowsDashesAndZoomTableFollowsTheScreenWidth() {
		IndexBarData data = new IndexBarData();
		assertEquals("--", data.getStockName());
		assertEquals("--", data.getZhangdieFu());
		// setStockPrice stores the text and returns it, while getPriceColor stays -1.
		assertEquals("7.89", IndexBarData.setStockPrice(data, "7.89"));
		assertEquals("7.89", data.getStockPrice());
		assertEquals(-1, data.getPriceColor());
		// The screen is 320 px wide: small tables, highest zoom index 3.
		assertEquals(1, KlineZoomTable.getStep(0));
		assertEquals(11, KlineZoomTable.getSecondaryStep(2));
		// Index 9, past the highest zoom index, still answers 11, the same as index 2.
		assertEquals(11, KlineZoomTable.getSecondaryStep(9));
		assertEquals(3, KlineZoomTable.getMaxZoomIndex());
	}
}
