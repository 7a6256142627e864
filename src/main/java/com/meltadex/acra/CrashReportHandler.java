/*
 * Catches uncaught exceptions process-wide and gathers the app version, the stack trace and the
 * static fields of Build into one Properties map. It writes part of that map to a timestamped text
 * file, then either posts a notification or wraps the whole map in a GBK-encoded XML document and
 * POSTs it over HTTP. Setup calls the setters first and setContext last, because setContext
 * installs the handler that reads the other fields. The same singleton and its reportData are
 * reused when the dialog path reads the saved file back through the two-argument sendReport, so
 * custom data added in between goes with it.
 */
package com.meltadex.acra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created on the first getInstance call and then shared by the application, the dialog
	 * listener and the sender threads.
	 */
	private static CrashReportHandler instance;

	/**
	 * Collects report fields from crashes and addCustomData; entries are only overwritten, never
	 * removed, so each send includes every key gathered so far.
	 */
	private Properties reportData;

	private String reportUrl;

	/**
	 * Last XML built by buildReport; it is a field because postReport reads it on the worker
	 * thread.
	 */
	private String reportXml;

	private Context context;

	private InteractionMode interactionMode;

	private Bundle crashResources;

	/**
	 * Directory that writeReportFile writes into and that sendReport(Context, String) resolves
	 * saved names against.
	 */
	private String reportDir;

	/**
	 * Handler that was the default before setContext ran; disable restores it.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	public static CrashReportHandler getInstance() {
		if (instance == null)
			instance = new CrashReportHandler();
		return instance;
	}

	private CrashReportHandler() {
		this.reportData = new Properties();
		this.reportUrl = "https://crashlog.example:8080/navisoftware/log.do";
	}

	/**
	 * Package-level accessors used by the helper threads, which hold only a handler reference.
	 */
	static Context getContext(CrashReportHandler handler) {
		return handler.context;
	}

	static Bundle getCrashResources(CrashReportHandler handler) {
		return handler.crashResources;
	}

	void setFormUri(Uri formUri) {
		this.reportUrl = formUri.toString();
	}

	void setInteractionMode(InteractionMode mode) {
		this.interactionMode = mode;
	}

	void setCrashResources(Bundle resources) {
		this.crashResources = resources;
	}

	void setReportDestination(ReportDestination destination, String path) {
		this.reportDir = path;
	}

	/** Keeps the context and installs the handler for uncaught exceptions. */
	void setContext(Context context) {
		this.context = context;
		// The identity check stops a repeat call, such as initAcra running again when the
		// preference is toggled back, from saving this handler as its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	void disable() {
		// Restores only while this is still the default, so a handler installed afterwards by
		// other code is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(this.previousHandler);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Runs synchronously; in SILENT or TOAST mode this includes waiting up to 16 seconds for
		// the HTTP post.
		this.handleException(e);

		// commit writes synchronously, so the flag reaches disk before the process is killed
		// below.
		getContext(this)
				.getSharedPreferences("ACRA_KILL_PROCESS", Context.MODE_PRIVATE).edit()
				.putBoolean("KEY_ACRA_KILL_PROCESS", true).commit();
		try {
			// The three-second pause gives the toast thread or the notification time to appear
			// before the kill.
			Thread.sleep(3000);
		} catch (InterruptedException ex) {
			Log.e("MapAppCrash", "Error : ", ex);
		}
		Process.killProcess(Process.myPid());
		// The previous handler is not chained here; the process ends with exit code 10 after
		// killProcess.
		System.exit(10);
	}

	private void buildReport(String bugreport) {
		Log.i("MapAppCrash", "send to dana");

		int screen_height = 0;
		int screen_width = 0;
		int rotation = 0;
		String processtime = "";
		// Only a NullPointerException is caught: a missing window service or display leaves size
		// and rotation at 0 and processtime empty.
		try {
			WindowManager wm = (WindowManager) getContext(this)
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			rotation = display.getRotation();
			screen_height = display.getHeight();
			screen_width = display.getWidth();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(System.currentTimeMillis());// 当前系统时间
			String date_str = sdf.format(date);// 日期转换
			SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss");
			date = new Date(System.currentTimeMillis());// 当前系统时间
			String time = sdf_time.format(date);// 时间转换
			// Date and time are joined with a comma, in yyyy-MM-dd,HH:mm:ss form.
			processtime = date_str+","+time;
		} catch (NullPointerException e) {
			screen_height = 0;
			screen_width = 0;
			rotation = 0;
		}
		TelephonyManager tm = (TelephonyManager) getContext(this)
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
		sb.append("<opg>");
		sb.append("<activitycode>").append("0002")
				.append("</activitycode>");
		sb.append("<processtime>").append(processtime)
				.append("</processtime>");
		sb.append("<actioncode>").append("0").append("</actioncode>");
		sb.append("<svccont>");
		sb.append("<info>");
		sb.append("<syscode>").append("")
				.append("</syscode>");
		sb.append("<imei>").append(IMEI).append("</imei>"); // device id
		sb.append("<sdk>").append(Build.VERSION.SDK_INT)
				.append("</sdk>"); // device sdk ver
		sb.append("<size>").append(screen_width).append("*")
				.append(screen_height).append("</size>"); // device display
		sb.append("<device>").append(Build.MODEL).append("</device>"); // device
		sb.append("<rotation>").append(rotation).append("</rotation>"); // device
		// The ampersand is escaped first so the entities from the later replacements are not
		// escaped twice; "a<b&c" becomes "a&lt;b&amp;c".
		sb.append("<bugreport>").append(bugreport.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</bugreport>");
		sb.append("</info>");
		sb.append("</svccont>");
		sb.append("</opg>");
		// Stored in a field because sendReport posts it from another thread.
		this.reportXml = sb.toString();
		sendReport();
	}

	private boolean handleException(Throwable ex) {

		// A null throwable is ignored; every path returns true.
		if (ex == null)
			return true;

		collectDeviceInfo(getContext(this));

		recordStackTrace(ex);

		Log.e("MapAppCrash",
				this.reportData.getProperty("STACK_TRACE",
						"STACK_TRACE is empty!"));

		// The file is written before any send so the notification path can find it later; a null
		// name here means the write failed.
		String reportFile = writeReportFile();

		// In notification mode nothing is sent now; the user sends the saved file from the dialog.
		if (this.interactionMode == InteractionMode.NOTIFICATION) {
			notifyReport(reportFile);
			return true;
		}
		// The toast runs on its own looper thread while this thread goes on to build and send the
		// report.
		if (this.interactionMode == InteractionMode.TOAST)
			new CrashToastThread(this).start();

		// Sends the Properties.toString form, "{key=value, ...}", of everything collected.
		buildReport(this.reportData.toString());

		return true;
	}

	private String writeReportFile() {
		try {
			Log.d("MapAppCrash", "Writing crash report file.");
			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			// The name has one-second resolution; the stream below appends, so two crashes in the
			// same second share one file.
			String fileName = "mapapp-" + sdf.format(now) + ".txt";
			File reportFile = new File(this.reportDir, fileName);
			Log.d("MapAppCrash",
					"Writing crash report file..." + reportFile.toString());
			// The mkdirs result is ignored; a failure surfaces as an exception from the stream,
			// which the outer catch logs before returning null.
			reportFile.getParentFile().mkdirs();

			try (OutputStream reportFileOutputStream = new FileOutputStream(
					reportFile, true)) {
				StringBuilder sb = new StringBuilder();
				sb.append("application info:\n")
						.append(this.reportData.getProperty("versionName"))
						.append("\n")
						.append(this.reportData.getProperty("versionCode"))
						.append("\n");
				sb.append("\nstack trace:\n")
						.append(this.reportData.getProperty("STACK_TRACE"))
						.append("\n");
				String stringRep = sb.toString();
				Log.i("MapAppCrash", stringRep);
				// Uses the platform default charset, the same one the two-argument sendReport uses
				// to decode the file.
				reportFileOutputStream.write(stringRep.getBytes());
				reportFileOutputStream.flush();
			}
			return fileName;
		} catch (Exception e) {
			Log.e("MapAppCrash", "An error occured while writing the report file...", e);
			return null;
		}
	}

	/** Posts the crash notification that opens {@link CrashReportDialog} for the saved report. */
	private void notifyReport(String reportFile) {
		Bundle res = this.crashResources;
		// res must be non-null; getReportingInteractionMode chooses NOTIFICATION only when the
		// bundle exists and the text ids are set.
		CharSequence title = this.context.getText(res.getInt(CrashReportingApplication.RES_NOTIF_TITLE));
		NotificationManager nm = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("acra", title, NotificationManager.IMPORTANCE_DEFAULT));
		// The intent carries every resource id plus the file name, and FLAG_UPDATE_CURRENT
		// replaces the extras of an existing pending intent, so the newest report file wins.
		Intent intent = new Intent(this.context, CrashReportDialog.class).putExtras(res)
				.putExtra(CrashReportDialog.EXTRA_REPORT_FILE, reportFile);
		Notification notification = new Notification.Builder(this.context, "acra")
				.setSmallIcon(res.getInt(CrashReportingApplication.RES_NOTIF_ICON, android.R.drawable.stat_notify_error))
				.setTicker(this.context.getText(res.getInt(CrashReportingApplication.RES_NOTIF_TICKER_TEXT)))
				.setContentTitle(title)
				.setContentText(this.context.getText(res.getInt(CrashReportingApplication.RES_NOTIF_TEXT)))
				.setContentIntent(PendingIntent.getActivity(this.context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		nm.notify(CrashReportingApplication.NOTIF_CRASH_ID, notification);
	}

	private void recordStackTrace(Throwable th) {
		// Prints the full trace, including causes, into a string that overwrites any earlier
		// STACK_TRACE.
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		th.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		this.reportData.put("STACK_TRACE", stacktrace);
	}

	private void postReport() {
		try {
			OutputStream out;
			Log.i("MapAppCrash", "post to dana");
			URL url = new URL(this.reportUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Each timeout is 8 seconds; failures are only logged and never retried.
			conn.setReadTimeout(8000);
			conn.setConnectTimeout(8000);
			out = conn.getOutputStream();
			BufferedOutputStream bufout = new BufferedOutputStream(out);
			// Encoded as GBK to match the XML declaration built in buildReport.
			bufout.write(this.reportXml.getBytes("GBK"));
			bufout.flush();
			bufout.close();
			// getResponseCode completes the request and blocks until the server answers or the
			// read timeout expires.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
				Log.i("MapAppCrash", "post to dana ok");
			else
				Log.i("MapAppCrash", "post to dana fail");
		} catch (MalformedURLException e) {
			Log.e("MapAppCrash", "postBugReport MalformedURLException =" + e);
		} catch (IOException e) {
			Log.e("MapAppCrash", "postBugReport IOException =" + e);
		}
	}

	private void sendReport() {
		// posted from a worker: the crashing thread may be the main thread
		Thread poster = new Thread(this::postReport);
		poster.start();
		try {
			// 16 seconds covers both 8-second timeouts; after that the caller continues even if
			// the post is still running.
			poster.join(16000);
		} catch (InterruptedException e) {
			Log.e("MapAppCrash", "Error : ", e);
		}
	}

	/** Sends the saved report file {@code report} with the current custom data. */
	void sendReport(Context ctx, String report) {
		try {
			byte[] saved = Files.readAllBytes(new File(this.reportDir, report).toPath());
			// Appends the current reportData after the file text, which is how a user comment
			// added after the crash reaches the server.
			buildReport(new String(saved) + this.reportData);
		} catch (IOException e) {
			Log.e("MapAppCrash", "Error while reading report " + report, e);
		}
	}

	/**
	 * Returns this so calls can be chained; repeating a key replaces its earlier value.
	 */
	public CrashReportHandler addCustomData(String key, String value) {
		this.reportData.put(key, value);
		return this;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			// versionName falls back to "not set"; versionCode is stored as its decimal string.
			if (pi != null) {
				this.reportData.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);
				this.reportData.put("versionCode", String
						.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MapAppCrash", "Error while collect package info", e);
		}

		// Every declared field of Build is static, so get(null) reads it; a failure on one field
		// is logged and the loop moves on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
			try {
				field.setAccessible(true);
				// Values are stored as whatever object the field holds; a null value makes
				// Properties.put throw, and the catch below skips that field.
				this.reportData.put(field.getName(), field.get(null));
				Log.d("MapAppCrash",
						field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("MapAppCrash", "Error while collect crash info", e);
			}
	}
}
