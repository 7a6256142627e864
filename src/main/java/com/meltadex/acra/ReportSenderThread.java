package com.meltadex.acra;

final class ReportSenderThread extends Thread {
	private CrashReporter reporter;
	private String comment = null;

	ReportSenderThread(CrashReporter reporter) {
		this.reporter = reporter;
	}

	void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public void run() {
		reporter.sendReport(CrashReporter.getContext(reporter), comment);
	}
}
