// Stand-in for the billing SDK's front end (cn.cmgame.billing.api.GameInterface).
// Billing is not rebuilt: every purchase answers unpaid (code 2) unless a test sets another
// answer with setBillingResult; exit asks for confirmation; more games shows a plain dialog.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static int billingResult = 2;
	private static boolean musicEnabled = true;

	/** For tests only: the result code that the next purchases answer. */
	public static void setBillingResult(int resultCode) {
		billingResult = resultCode;
	}

	/** For tests only: the music setting that isMusicEnabled answers. */
	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(billingResult, billingIndex, null);
	}

	public static void viewMoreGames(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("更多游戏").setPositiveButton("确定", null).show();
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setTitle("退出").setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}
}
