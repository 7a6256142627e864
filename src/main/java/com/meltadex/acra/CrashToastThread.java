/*
 * Shows the configured toast text on a separate thread with its own Looper; loop() keeps that
 * thread alive until the process is killed.
 */
package com.meltadex.acra;

import android.os.Looper;
import android.widget.Toast;

class CrashToastThread extends Thread {
	private CrashReportHandler reporter;

	CrashToastThread(CrashReportHandler reporter) {
		this.reporter = reporter;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast
				.makeText(
						CrashReportHandler.getContext(reporter),
						CrashReportHandler.getCrashResources(reporter).getInt(
								CrashReportingApplication.RES_TOAST_TEXT), Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
