package com.meltadex.acra;

/**
 * Where crash reports are saved before they are sent.
 */
enum ReportDestination {
	FILE
}
