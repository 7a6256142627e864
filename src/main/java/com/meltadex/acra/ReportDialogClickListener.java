/*
 * Handles the confirm click in the crash dialog: it stores any typed comment as custom data,
 * resends the saved report on a background thread, shows the optional confirmation toast and
 * closes the dialog.
 */
package com.meltadex.acra;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

class ReportDialogClickListener implements android.view.View.OnClickListener {
	private Bundle extras;
	private CrashReportDialog dialog;

	ReportDialogClickListener(CrashReportDialog dialog, Bundle extras) {
		this.dialog = dialog;
		this.extras = extras;
	}

	@Override
	public void onClick(View v) {
		CrashReportHandler reporter = CrashReportHandler.getInstance();

		if (CrashReportDialog.getCommentView(dialog) != null)
			reporter.addCustomData("user.comment", CrashReportDialog
					.getCommentView(dialog).getText().toString());

		// The comment is added before the thread starts because the sender reads reportData at
		// send time.
		ReportSenderThread senderThread = new ReportSenderThread(reporter);
		senderThread.setReportFile(dialog.report);
		senderThread.start();

		int id = extras.getInt(CrashReportingApplication.RES_DIALOG_OK_TOAST);
		// An id of 0 means no confirmation toast was configured.
		if (id != 0)
			Toast.makeText(dialog.getApplicationContext(), id,
					Toast.LENGTH_LONG).show();

		dialog.finish();
	}
}
