package com.welnetro.Popstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopstarTest {

	private Popstar activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Popstar.class).setup().get();
	}

	@After
	public void tearDown() {
		// Restores the stub defaults and the free flag that tests change.
		GameInterface.setBillingResult(2);
		GameInterface.setMusicEnabled(true);
		Popstar.isFree = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean granted(int id) {
		// A grant shows only as this log line, so its absence means nothing was granted.
		return ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("payOK " + id));
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void startLoadsApplicationAndActivity() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		assertEquals(activity, Popstar.mActivity);
	}

	@Test
	public void buyingUnpaidFailsAndGrantsNothing() {
		Popstar.selectBuyProp(1);
		// The purchase result toast is posted, so the looper must run before it is checked.
		idle();
		assertEquals("购买道具：[蘑菇*12] 失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(granted(1));
	}

	@Test
	public void buyingPaidGrantsThroughNativeCode() {
		GameInterface.setBillingResult(1);
		Popstar.selectBuyProp(2);
		idle();
		assertEquals("购买道具：[蘑菇*30] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(granted(2));
	}

	@Test
	public void buyingCancelledIsReported() {
		GameInterface.setBillingResult(3);
		Popstar.selectBuyProp(8);
		idle();
		assertEquals("购买道具：[直接过关] 取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeModeGrantsAtOnce() {
		Popstar.isFree = true;
		// Free mode grants at once, without idling and without any toast.
		Popstar.selectBuyProp(4);
		assertTrue(granted(4));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesShowsTheSdkView() {
		Popstar.showMoreGames();
		idle();
		assertEquals("更多游戏", title(latestDialog()));
	}

	@Test
	public void aboutShowsResourceTextAndDismisses() {
		Popstar.aboutGame();
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("关于", title(dialog));
		// The message must equal the resource string exactly.
		assertEquals(activity.getResources().getString(me.wzdr.R.string.about_info),
				shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitCancelDoesNothing() {
		Popstar.exitGames();
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("退出", title(dialog));
		// Cancelling must neither finish the activity nor start another one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("removal")
	public void exitConfirmGoesHomeAndExits() {
		// The back key opens the same exit confirmation as exitGames.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("退出", title(dialog));
		// Turns System.exit into a SecurityException carrying the status. checkPermission is empty
		// so that other checks, including the reset in finally, still pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Cleared in finally so later tests can exit the JVM normally.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit);
		// Going home is started before the exit call, so the intent is recorded even though exit
		// threw.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void musicFlagAnswersSdkSetting() {
		// Mirrors GameInterface.isMusicEnabled in both states.
		assertTrue(Popstar.isJniMusicOpen());
		GameInterface.setMusicEnabled(false);
		assertFalse(Popstar.isJniMusicOpen());
	}

	@Test
	public void purchaseMessageNamesTheCount() {
		activity.showMessage(30);
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("购买成功", title(dialog));
		// startsWith allows further text after the count line.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("成功获得30个魔法星星！"));
	}

	@Test
	public void deviceIdsComeFromTheDevice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		long before = System.currentTimeMillis();
		// With no device id set, the method falls back to the current time in milliseconds, so the
		// value must lie between the two clock readings.
		long fallback = Long.parseLong(activity.getLocaldeviceId(activity));
		assertTrue(fallback >= before && fallback <= System.currentTimeMillis());
		shadowOf(tm).setDeviceId("867530901234567");
		assertEquals("867530901234567", activity.getLocaldeviceId(activity));
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The MAC is set on the shadow connection info, and the activity must return whatever the
		// WifiManager reports.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		assertEquals(wifi.getConnectionInfo().getMacAddress(), activity.getLocalMacAddress(activity));
	}
}
