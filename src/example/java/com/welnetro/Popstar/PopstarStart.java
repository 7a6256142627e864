/*
 * Takes the Popstar activity through its full lifecycle, then calls its static entry points one at
 * a time. After each call it idles the main looper so that posted toasts and dialogs appear.
 * Dialogs are read back as the latest AlertDialog. The about dialog is closed with its positive
 * button, and the exit dialog is cancelled with its negative button, so the activity stays
 * unfinished. The phone-state permission is granted just before the device id and MAC address are
 * read.
 */
package com.welnetro.Popstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host does (application and launcher activity built by Robolectric) and
 * makes the calls that the native game code makes, printing what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class PopstarStart {

	@Test
	public void start() {
		Popstar activity = Robolectric.buildActivity(Popstar.class).setup().get();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("activity: " + activity.getClass().getName() + " resumed");

		// The purchase for prop 0 shows a toast and writes lines under the "game" tag, and both
		// are printed.
		Popstar.selectBuyProp(0);
		idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			System.out.println("native game: " + item.msg);
		}

		Popstar.showMoreGames();
		idle();
		print(latest());

		Popstar.aboutGame();
		idle();
		AlertDialog about = latest();
		print(about);
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Reads the music switch after the about dialog is closed.
		System.out.println("music open: " + Popstar.isJniMusicOpen());

		activity.showMessage(12);
		idle();
		print(latest());

		Popstar.exitGames();
		idle();
		AlertDialog exit = latest();
		print(exit);
		// The negative button cancels the exit; isFinishing then tells whether the activity is
		// still running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		System.out.println("exit cancelled, still running: " + !activity.isFinishing());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		System.out.println("device id: " + activity.getLocaldeviceId(activity));
		System.out.println("mac address: " + activity.getLocalMacAddress(activity.getApplicationContext()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast throws if the latest dialog is not an AlertDialog.
	 */
	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * When the dialog has no message, only its title is printed.
	 */
	private static void print(AlertDialog dialog) {
		CharSequence message = shadowOf(dialog).getMessage();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + (message == null ? "" : " / " + message));
	}
}
