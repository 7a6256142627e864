/*
 * Forwards a message to Logger, which writes it at debug level.
 */
package com.iflytek.msc.util;

public class DebugLog {
	public static void log(String msg) {
		Logger.log(msg);
	}
}
