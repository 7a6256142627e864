/*
 * Logs in once for all verifiers; release logs out and returns true when no login remains,
 * including when none was made.
 */
package com.iflytek.msc.verify;

import com.iflytek.msc.cloud.SpeechCloud;
import com.iflytek.speech.SpeechError;

/**
 * 声纹验证引擎：第一次验证时登录服务，释放时退出。
 */
public class VerifyEngine {
	private static boolean ready = false;

	static synchronized void setup(String initParam) throws SpeechError {
		if (!ready) {
			SpeechCloud.login(initParam);
			ready = true;
		}
	}

	/** @return 引擎已释放（或从未建立）时为true */
	public static synchronized boolean release() {
		if (ready) {
			ready = !SpeechCloud.logout();
		}
		return !ready;
	}
}
