/*
 * Robolectric tests for the intraday chart pages and the scrolling tab container, all attached to
 * one real Activity whose main looper the tests advance by hand. showPage builds a
 * FenshiVerticalPage, sets it as content and idles so its posted work runs; guide() then finds the
 * guide popup by searching every window root for GuideImage. tab() builds a FenshiFrameLayout over
 * 5000 pixels of content with a top offset of 300, and frames() alternates 16 ms looper steps with
 * draws, which is what moves a smooth scroll on. The first test relies on state kept in HexinUtils
 * and FenshiDataUtil between its steps, so their order matters.
 */
package com.evtanix.android.component.curve.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;

import com.evtanix.android.component.curve.AppConfig;
import com.evtanix.android.component.curve.CurveControl;
import com.evtanix.android.component.curve.FenshiDataUtil;
import com.evtanix.android.component.curve.HexinUtils;
import com.evtanix.android.component.curve.ScrollToOffsetRunnable;
import com.evtanix.android.component.curve.StockInfo;
import com.evtanix.android.component.fenshitab.FenshiFrameLayout;
import com.evtanix.android.component.fenshitab.FenshiOutScrollView;
import com.evtanix.plat.android.HexinApplication;

import java.time.Duration;

import me.wzdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HexinApplication.class)
public class ChartPagesTest {
	/**
	 * setup() takes the Activity through create, start and resume, so views set as its content are
	 * attached and laid out.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void idle() {
		// Runs every main-looper task due within two seconds of fake time, delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private FenshiVerticalPage showPage() {
		FenshiVerticalPage page = new FenshiVerticalPage(activity, new StockInfo("600000", "1"), new CurveControl());
		activity.setContentView(page);
		idle();
		return page;
	}

	/** The guide's content view, while the guide popup is shown. */
	private static View guide() {
		// Each window, popups included, has its own root registered with WindowManagerGlobal, so
		// the popup is found by scanning all roots rather than the activity's.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View image = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.GuideImage);
			if (image != null) {
				// The parent is returned rather than the image, so touches can be sent to the
				// guide's whole content view.
				return (View) image.getParent();
			}
		}
		return null;
	}

	@Test
	public void guideShowsOnTheFirstVisitOnlyAndATouchClosesItAndSwitchesTheTech() {
		HexinUtils.setCurrentPageId(2201);
		// This page is never attached; the test expects running a GuideShower on it to show no
		// popup.
		new GuideShower(new FenshiVerticalPage(activity, new StockInfo("600000", "1"), new CurveControl())).run();
		assertNull(guide());

		FenshiVerticalPage page = showPage();
		// After the page is shown, the test expects the current page id 2205, a visible guide and
		// no series 12 in the tech unit yet.
		assertEquals(2205, HexinUtils.getCurrentPageId());
		assertNull(page.getTechUnit().getDataInfo().getSeries(12));
		View guide = guide();
		// A single ACTION_DOWN at (10, 10) must close the guide; idling afterwards runs whatever
		// the touch posted.
		guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		assertNull(guide());
		// Closing the guide must save tech id 7006 under RID_FENSHI_TECH and add series 12 to the
		// page's data.
		assertEquals(7006, FenshiDataUtil.getSavedTechId(AppConfig.RID_FENSHI_TECH));
		assertTrue(page.getTechUnit().getDataInfo().getSeries(12) != null);

		// A second visit finds the guide already seen and shows no popup; this holds only after
		// the steps above have run.
		showPage();
		assertNull(guide());
	}

	@Test
	public void titleUpdaterSetsTheTitleFromTheTextOnTheMainThread() {
		HKFenshiHorizontalPage page = new HKFenshiHorizontalPage(activity);
		activity.setContentView(page);
		page.setTitleText("腾讯控股 00700");
		// The title model is still null right after setTitleText and is set only once the looper
		// runs, so the update goes through the main thread.
		assertNull(HKFenshiHorizontalPage.getTitleModel(page).getTextViewModel());
		idle();
		assertEquals("腾讯控股 00700", HKFenshiHorizontalPage.getTitleModel(page).getTextViewModel());
		// A null text ends up as an empty string in the title model.
		page.setTitleText(null);
		idle();
		assertEquals("", HKFenshiHorizontalPage.getTitleModel(page).getTextViewModel());
	}

	private FenshiFrameLayout tab() {
		FenshiFrameLayout layout = new FenshiFrameLayout(activity);
		FenshiOutScrollView scrollView = FenshiFrameLayout.getScrollView(layout);
		View content = new View(activity);
		content.setMinimumHeight(5000);
		// 5000 pixels of content leave room to scroll to the 300 offset and on to 800.
		scrollView.addView(content, new LinearLayout.LayoutParams(-1, 5000));
		scrollView.setTopOffset(300);
		activity.setContentView(layout);
		// The frames finish the initial scroll, so the scroll test can expect 300 at once.
		frames(layout);
		return layout;
	}

	/** A second of frames as the screen draws them, which move a smooth scroll on. */
	private static void frames(View root) {
		// 60 steps of 16 ms make about one second at 60 frames per second; the 10x10 bitmap only
		// gives the draw call a target.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void scrollViewScrollsDownToTheOffsetButNeverBackUp() {
		FenshiOutScrollView scrollView = FenshiFrameLayout.getScrollView(tab());
		assertEquals(300, scrollView.getScrollY());
		// Scrolled past the offset first; running ScrollToOffsetRunnable and drawing frames must
		// leave it at 800, because the runnable scrolls down to 300 but never back up.
		scrollView.scrollTo(0, 800);
		new ScrollToOffsetRunnable(scrollView).run();
		frames((View) scrollView.getParent());
		assertEquals(800, scrollView.getScrollY());
	}

	@Test
	public void topButtonScrollsBackToTheTop() {
		FenshiFrameLayout layout = tab();
		// performClick runs the button's listener, and the frames then carry the scroll to 0.
		layout.getTopButton().performClick();
		frames(layout);
		assertEquals(0, FenshiFrameLayout.getScrollView(layout).getScrollY());
	}
}
