package com.meltadex.acra;

final class ReportSenderThread extends Thread {
	private CrashReportHandler reporter;
	private String comment = null;

	ReportSenderThread(CrashReportHandler reporter) {
		this.reporter = reporter;
	}

	void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public void run() {
		reporter.sendReport(CrashReportHandler.getContext(reporter), comment);
	}
}
