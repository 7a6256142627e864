package com.meltadex.acra;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.wzdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * An application that reports its crashes, as a library caller writes it, run by Robolectric as
 * the host; its reports go to a receiver on 127.0.0.1. A thread throws an uncaught exception and
 * the run prints the toast, the received XML report and the saved report file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportStart.ReportingApplication.class)
public class CrashReportStart {
	static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	static HttpServer receiver;

	public static class ReportingApplication extends CrashReportingApplication {
		@Override
		public String getFormId() {
			return "popstar";
		}

		@Override
		public Bundle getCrashResources() {
			Bundle resources = new Bundle();
			resources.putInt(RES_TOAST_TEXT, R.string.crash_toast_text);
			return resources;
		}

		@Override
		public Uri getFormUri() {
			return Uri.parse("http://127.0.0.1:" + receiver.getAddress().getPort() + "/formResponse?formkey=" + getFormId());
		}

		@Override
		public void onCreate() {
			try {
				receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			receiver.createContext("/", ex -> {
				received.add(ex.getRequestURI() + "\n" + new String(ex.getRequestBody().readAllBytes(), "GBK"));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			});
			receiver.start();
			super.onCreate();
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void crash() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// the host ends the process after a report: here its exit is refused so the run can print
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				System.out.println("process exit " + status);
				throw new SecurityException();
			}
		});
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("level data missing");
		});
		worker.start();
		worker.join();
		System.setSecurityManager(null);
		receiver.stop(0);

		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("received report: " + received.poll(10, TimeUnit.SECONDS));
		File dir = new File(Environment.getExternalStorageDirectory(), "crashreport");
		for (File file : dir.listFiles()) {
			System.out.println("report file " + file.getName() + ":");
			Files.readAllLines(file.toPath()).stream().limit(8).forEach(System.out::println);
		}
	}
}
