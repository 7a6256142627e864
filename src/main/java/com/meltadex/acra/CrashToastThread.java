package com.meltadex.acra;

import android.os.Looper;
import android.widget.Toast;

class CrashToastThread extends Thread {
	private CrashReporter reporter;

	CrashToastThread(CrashReporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast
				.makeText(
						CrashReporter.getContext(reporter),
						CrashReporter.getCrashResources(reporter).getInt(
								"RES_TOAST_TEXT"), Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
