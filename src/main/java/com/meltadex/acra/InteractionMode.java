package com.meltadex.acra;

/**
 * How the user is told of a crash: a toast, a notification that opens
 * {@link CrashReportDialog}, or nothing.
 */
enum InteractionMode {
	SILENT, TOAST, NOTIFICATION
}
