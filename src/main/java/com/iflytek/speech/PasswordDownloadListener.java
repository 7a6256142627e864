/*
 * Passes a finished download on to the verifier: the bytes are parsed for fileType, stored in the
 * verifier's cache under that type, replacing any earlier list, and then handed to the wrapped
 * listener. A null parse result becomes error 10400; with a null listener the list is only cached.
 */
package com.iflytek.speech;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 密码文本下载的回调：解析、缓存并交给应用的监听。
 */
public class PasswordDownloadListener {
	private final SpeechVerify verifier;
	private final String fileType;
	private final SpeechVerify.DownloadListener listener;

	public PasswordDownloadListener(SpeechVerify verifier, String fileType, SpeechVerify.DownloadListener listener) {
		this.verifier = verifier;
		this.fileType = fileType;
		this.listener = listener;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void onData(byte[] data) {
		ArrayList passwords = SpeechVerify.parsePasswordList(verifier, data, fileType);
		if (passwords == null) {
			onError(new SpeechError(2, 10400));
			return;
		}
		HashMap cache = SpeechVerify.getPasswordCache(verifier);
		if (cache == null) {
			cache = new HashMap();
			SpeechVerify.setPasswordCache(verifier, cache);
		}
		cache.put(fileType, passwords);
		if (listener != null) {
			listener.onData(passwords);
		}
	}

	public void onError(SpeechError error) {
		if (listener != null) {
			listener.onError(error);
		}
	}
}
