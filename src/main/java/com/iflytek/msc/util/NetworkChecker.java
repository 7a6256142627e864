/*
 * A missing ConnectivityManager, no active network or one that is not connected each fail the
 * check with SpeechError 20001.
 */
package com.iflytek.msc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.speech.SpeechError;

public class NetworkChecker {
	/** 设备没有连接网络时抛出错误20001。 */
	@SuppressWarnings("deprecation")
	public static void check(Context context) throws SpeechError {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new SpeechError(1, 20001);
		}
	}
}
