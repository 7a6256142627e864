/*
 * Shows three chart pages in turn in one Robolectric activity by replacing its content view, and
 * moves the main-looper clock on between steps. The intraday page is shown twice so the guide can
 * be compared between the first and second visit. guide() finds it by searching every window root
 * for R.id.GuideImage. The page with the guide drawn over it is saved as a PNG. The HK page is
 * read back through its title model. The intraday tab gets 5000 px of content so its scroll view
 * can be scrolled and read after frames of drawing.
 */
package com.evtanix.android.component.curve.view;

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
import com.evtanix.android.component.curve.StockInfo;
import com.evtanix.android.component.fenshitab.FenshiFrameLayout;
import com.evtanix.android.component.fenshitab.FenshiOutScrollView;
import com.evtanix.plat.android.HexinApplication;

import java.io.FileOutputStream;
import java.time.Duration;

import me.wzdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Puts the chart pages in an activity as a host does: the portrait intraday page with its
 * first-visit guide, the HK title page and an intraday tab with its scroll helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HexinApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartPagesExample {
	/**
	 * Built and set up once when the test object is made; each step only swaps its content view.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void run() throws Exception {
		FenshiVerticalPage page = new FenshiVerticalPage(activity, new StockInfo("600000", "1"), new CurveControl());
		activity.setContentView(page);
		idle(500);
		System.out.println("current page " + HexinUtils.getCurrentPageId() + ", tech series: " + series(page));
		View guide = guide();
		System.out.println("guide shown: " + (guide != null));
		// The guide is used here without a null check, so this step needs guide() to have found
		// it; its root view is drawn over the page into the same bitmap.
		Bitmap frame = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		page.draw(canvas);
		guide.getRootView().draw(canvas);
		try (FileOutputStream out = new FileOutputStream("target/guide-frame.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame saved: target/guide-frame.png");
		// A DOWN at (10,10) with both times 0 is the touch sent to the guide.
		guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(500);
		System.out.println("after touch: guide shown " + (guide() != null) + ", saved tech "
				+ FenshiDataUtil.getSavedTechId(AppConfig.RID_FENSHI_TECH) + ", tech series: " + series(page));
		// A fresh page with a new stock and control, for the second visit.
		activity.setContentView(new FenshiVerticalPage(activity, new StockInfo("600000", "1"), new CurveControl()));
		idle(500);
		System.out.println("second visit: guide shown " + (guide() != null));

		HKFenshiHorizontalPage hk = new HKFenshiHorizontalPage(activity);
		activity.setContentView(hk);
		hk.setTitleText("腾讯控股 00700");
		idle(100);
		System.out.println("HK title: " + HKFenshiHorizontalPage.getTitleModel(hk).getTextViewModel());

		FenshiFrameLayout tab = new FenshiFrameLayout(activity);
		FenshiOutScrollView scrollView = FenshiFrameLayout.getScrollView(tab);
		View content = new View(activity);
		content.setMinimumHeight(5000);
		// -1 is MATCH_PARENT width; the 5000 px height gives the scroll view room to scroll past
		// 800.
		scrollView.addView(content, new LinearLayout.LayoutParams(-1, 5000));
		scrollView.setTopOffset(300);
		activity.setContentView(tab);
		frames(tab);
		System.out.println("tab laid out: scrolled to " + scrollView.getScrollY());
		// The scroll to 800 comes first, and then ScrollToOffsetRunnable is posted, so the printed
		// value shows where the runnable leaves a scroll set by hand.
		scrollView.scrollTo(0, 800);
		scrollView.post(new com.evtanix.android.component.curve.ScrollToOffsetRunnable(scrollView));
		frames(tab);
		System.out.println("scrolled by the user to 800, offset runnable again: " + scrollView.getScrollY());
		// The top button's click is followed by a second of frames before the scroll position is
		// read.
		tab.getTopButton().performClick();
		frames(tab);
		System.out.println("top button: scrolled to " + scrollView.getScrollY());
	}

	/** One second of frames, as the screen draws them (they move smooth scrolls on). */
	private static void frames(View root) {
		// 60 frames of 16 ms make 960 ms; each one is drawn into a 10 by 10 bitmap that is then
		// dropped.
		for (int i = 0; i < 60; i++) {
			idle(16);
			root.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		}
	}

	private static String series(FenshiVerticalPage page) {
		// The reply reads "1 line" when the tech unit has no series 12 and "2 lines" otherwise.
		return page.getTechUnit().getDataInfo().getSeries(12) == null ? "1 line" : "2 lines";
	}

	/**
	 * Only moves the clock and runs what falls due, with no extra idle() as in the charts example.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns the parent of the first GuideImage found in any window root, or null when no root
	 * has one.
	 */
	private static View guide() {
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View image = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.GuideImage);
			if (image != null) {
				return (View) image.getParent();
			}
		}
		return null;
	}
}
