/*
 * Events of one voiceprint session; MscVerifier calls onRegister only for training and onEnd once
 * per session.
 */
package com.iflytek.speech;

/**
 * 声纹验证回调，在主线程上调用。
 */
public interface VerifyListener {
	void onRegister(VerifyResult result);

	/** @param error 成功时为null */
	void onEnd(VerifyResult result, SpeechError error);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onBufferReceived(byte[] audio);

	void onCancel();
}
