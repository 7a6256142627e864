/*
 * Robolectric tests for the crash reporter, each run under an Application subclass picked with
 * @Config that sets the form id, the report URL and the resources for toast or notification mode.
 * receiver() lazily starts one local HTTP server on a free port that decodes each posted body as
 * GBK and queues it in posts; setUp empties the queue and tearDown disables the handler and clears
 * the killed-process records. crash() throws on a new thread so the default handler reports it,
 * while a temporary SecurityManager turns System.exit into an exception and records its status.
 * The tests then check the posts, the report file, the notification and the toasts for each mode.
 */
package com.meltadex.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import me.wzdr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
	/**
	 * Static so the server's handler, created once, and every test share one queue.
	 */
	static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
	private static HttpServer server;

	/** A library caller's application whose reports go to a receiver on this machine. */
	public static class SilentApp extends CrashReportingApplication {
		@Override
		public String getFormId() {
			return "popstar";
		}

		@Override
		public Uri getFormUri() {
			// Sends reports to the local receiver instead of the default https form address.
			return receiver(getFormId());
		}
	}

	/**
	 * Gives only a toast text resource; the toast test expects that text after the crash.
	 */
	public static class ToastApp extends SilentApp {
		@Override
		public Bundle getCrashResources() {
			Bundle b = new Bundle();
			b.putInt(RES_TOAST_TEXT, R.string.crash_toast_text);
			return b;
		}
	}

	/**
	 * Gives the notification and dialog resources; with these, nothing may be posted until the
	 * dialog's OK is pressed.
	 */
	public static class NotificationApp extends SilentApp {
		@Override
		public Bundle getCrashResources() {
			Bundle b = new Bundle();
			b.putInt(RES_NOTIF_TICKER_TEXT, R.string.crash_notif_ticker_text);
			b.putInt(RES_NOTIF_TITLE, R.string.crash_notif_title);
			b.putInt(RES_NOTIF_TEXT, R.string.crash_notif_text);
			b.putInt(RES_DIALOG_TEXT, R.string.crash_dialog_text);
			b.putInt(RES_DIALOG_COMMENT_PROMPT, R.string.crash_dialog_comment_prompt);
			b.putInt(RES_DIALOG_OK_TOAST, R.string.crash_dialog_ok_toast);
			return b;
		}
	}

	static synchronized Uri receiver(String formId) {
		try {
			if (server == null) {
				// Port 0 takes any free port; because the field is static the server starts only
				// once and serves every test.
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", ex -> {
					// Decoded as GBK, the charset the tests also use when parsing the XML.
					posts.add(new String(ex.getRequestBody().readAllBytes(), "GBK"));
					// A length of -1 means the response has no body.
					ex.sendResponseHeaders(200, -1);
					ex.close();
				});
				server.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The context "/" accepts any path, so the /formResponse path and formkey parameter just
		// carry the form id along.
		return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/formResponse?formkey=" + formId);
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		posts.clear();
	}

	@After
	public void tearDown() {
		// CrashReportHandler is a singleton, so it is disabled after each test.
		CrashReportHandler.getInstance().disable();
		ShadowProcess.clearKilledProcesses();
	}

	/** Throws uncaught on a thread; the reporter's System.exit is refused so the test JVM stays. */
	@SuppressWarnings("removal")
	private static String crash(RuntimeException e) throws InterruptedException {
		// An array so the anonymous SecurityManager can write the exit status back.
		String[] exit = new String[1];
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = "exit " + status;
				// Throwing stops System.exit and keeps the test JVM running; the status is stored
				// first.
				throw new SecurityException(exit[0]);
			}
		});
		try {
			Thread t = new Thread(() -> {
				throw e;
			});
			t.start();
			// join waits for the uncaught-exception handler, which runs on that thread.
			t.join();
		} finally {
			// Removed in finally, so nothing after this runs under the exit-blocking manager.
			System.setSecurityManager(null);
		}
		// Besides the exit, the reporter must also kill its own process, which ShadowProcess
		// records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		return exit[0];
	}

	@Test
	@Config(application = SilentApp.class)
	public void setUpInstallsReporterAndPreferenceTogglesIt() {
		CrashReportHandler reporter = CrashReportHandler.getInstance();
		// Application start-up must have installed the singleton as the default handler.
		assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
		// A subclass giving only a form id falls back to an https form URI.
		assertEquals("https", new CrashReportingApplication() {
			@Override
			public String getFormId() {
				return "popstar";
			}
		}.getFormUri().getScheme());
		// Writing acra.disable true must replace the default handler at once, and writing false
		// must restore the same instance.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("acra.disable", true).commit();
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() == reporter);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("acra.disable", false).commit();
		assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	@Config(application = ToastApp.class)
	public void crashPostsXmlWithTraceAndCustomDataWritesFileAndToasts() throws Exception {
		// The value contains XML special characters; after parsing it must read <3&4> again, so it
		// is escaped in the post.
		CrashReportHandler.getInstance().addCustomData("level", "<3&4>");
		// The reporter is expected to exit with status 10.
		assertEquals("exit 10", crash(new IllegalStateException("boom", new IOException("disk"))));

		String xml = posts.poll(10, TimeUnit.SECONDS);
		String bug = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("GBK")))
				.getElementsByTagName("bugreport").item(0).getTextContent();
		assertTrue(bug.contains("java.lang.IllegalStateException: boom"));
		// Splitting and subtracting one counts occurrences: the cause must appear exactly once.
		assertEquals(1, bug.split("Caused by: java.io.IOException: disk").length - 1);
		assertTrue(bug.contains("level=<3&4>"));

		// Exactly one report file must exist under crashreport on external storage, starting with
		// a header line followed by two lines that are not "null".
		File[] files = new File(Environment.getExternalStorageDirectory(), "crashreport").listFiles();
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals("application info:", lines.get(0));
		assertFalse(lines.subList(1, 3).contains("null"));
		assertTrue(lines.contains("java.lang.IllegalStateException: boom"));

		// Polls up to 50 times at 100 ms, about five seconds, since the toast shows
		// asynchronously.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++)
			Thread.sleep(100);
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(application = NotificationApp.class)
	public void notificationOpensDialogWhoseOkSendsTheComment() throws Exception {
		crash(new IllegalStateException("boom"));
		assertTrue(posts.isEmpty());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content PendingIntent holds the intent that opens CrashReportDialog,
		// which is then started directly.
		Intent intent = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class, intent).setup().get();
		EditText comment = CrashReportDialog.getCommentView(dialog);
		comment.setText("点了开始");
		ViewGroup root = (ViewGroup) comment.getParent();
		// The last child of the comment field's parent is clicked as the OK button.
		root.getChildAt(root.getChildCount() - 1).performClick();

		String xml = posts.poll(10, TimeUnit.SECONDS);
		// The report posted after OK carries both the user's comment and the trace.
		assertTrue(xml.contains("user.comment=点了开始"));
		assertTrue(xml.contains("java.lang.IllegalStateException: boom"));
		assertEquals(app.getString(R.string.crash_dialog_ok_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	@Config(application = SilentApp.class)
	public void silentModeShowsNothingButSends() throws Exception {
		crash(new IllegalStateException("boom"));
		// Silent mode must post the report without a notification or a toast.
		assertNotNull(posts.poll(10, TimeUnit.SECONDS));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, nm.getActiveNotifications().length);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
