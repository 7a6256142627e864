package com.meltadex.acra;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Base class that implements the connection between the Crash Reporter and the
 * application.
 * 
 */
public abstract class CrashReportingApplication extends Application implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * the constant PREF_DISABLE_ACRA provides a key that you can provide in
	 * preferences xml to give the user an option to disable ACRA.
	 */
	public static final String PREF_DISABLE_ACRA = "acra.disable";
	public static final String RES_NOTIF_ICON = "RES_NOTIF_ICON";
	public static final String RES_NOTIF_TICKER_TEXT = "RES_NOTIF_TICKER_TEXT";
	public static final String RES_NOTIF_TITLE = "RES_NOTIF_TITLE";
	public static final String RES_NOTIF_TEXT = "RES_NOTIF_TEXT";
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
	public static final String RES_DIALOG_COMMENT_PROMPT = "RES_DIALOG_COMMENT_PROMPT";
	public static final String RES_DIALOG_OK_TOAST = "RES_DIALOG_OK_TOAST";
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
	public static final String RES_TOAST_TEXT = "RES_TOAST_TEXT";

	protected static final String LOG_TAG = "ACRA";

	public static final int NOTIF_CRASH_ID = 666;

	/**
	 * Initializes the crash reporting.
	 */
	private void initAcra() {
		CrashReportHandler reporter;

		reporter = CrashReportHandler.getInstance();
		reporter.setFormUri(this.getFormUri());
		reporter.setInteractionMode(this.getReportingInteractionMode());
		reporter.setCrashResources(this.getCrashResources());
		reporter.setContext(getApplicationContext());
		String filePath = Environment.getExternalStorageDirectory() + "/crashreport";
		reporter.setReportDestination(ReportDestination.FILE, filePath);// 将错误日志备份在SD中
	}

	/**
	 * Returns the id of the google spreadsheet form.
	 * 
	 * @return form id of the google spreadsheet
	 */
	public abstract String getFormId();

	/**
	 * Returns the resources that will be used for the user interface. Can also
	 * return null.
	 * 
	 * @return bundle with resources
	 */
	public Bundle getCrashResources() {
		return null;
	}

	/**
	 * Constructs the form-{@link Uri} that is used to submit the crash reports
	 * to the google spreadsheet.
	 * 
	 * @return the form-{@link Uri} used to submit the reports.
	 */
	public Uri getFormUri() {
		return Uri.parse("https://spreadsheets.google.com/formResponse?formkey="
				+ this.getFormId() + "&ifq");
	}

	/**
	 * Tries to identify the way used to inform the user Toast, notification,
	 * dialog.
	 * 
	 * @return {@link InteractionMode} of the set up resources
	 */
	InteractionMode getReportingInteractionMode() {
		Bundle b = this.getCrashResources();
		if (b != null && b.getInt(RES_TOAST_TEXT) != 0) {
			return InteractionMode.TOAST;
		} else if (b != null && b.getInt(RES_NOTIF_TICKER_TEXT) != 0
				&& b.getInt(RES_NOTIF_TEXT) != 0
				&& b.getInt(RES_NOTIF_TITLE) != 0
				&& b.getInt(RES_DIALOG_TEXT) != 0) {
			return InteractionMode.NOTIFICATION;
		}
		return InteractionMode.SILENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		boolean disableAcra = false;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		try {
			disableAcra = prefs.getBoolean(PREF_DISABLE_ACRA, false);
		} catch (Exception e) {
		}
		if (!disableAcra) {
			this.initAcra();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (PREF_DISABLE_ACRA.equals(key)) {
			Boolean disableAcra = false;
			try {
				disableAcra = prefs.getBoolean(key, false);
			} catch (Exception e) {
			}
			if (disableAcra) {
				CrashReportHandler.getInstance().disable();
			} else {
				this.initAcra();
			}
		}
	}
}
