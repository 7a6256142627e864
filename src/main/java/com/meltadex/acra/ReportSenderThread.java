/*
 * Resends a saved report file off the UI thread; setReportFile must be called before start so that
 * run sees the name.
 */
package com.meltadex.acra;

final class ReportSenderThread extends Thread {
	private CrashReportHandler reporter;
	private String reportFile = null;

	ReportSenderThread(CrashReportHandler reporter) {
		this.reporter = reporter;
	}

	void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}

	@Override
	public void run() {
		reporter.sendReport(CrashReportHandler.getContext(reporter), reportFile);
	}
}
