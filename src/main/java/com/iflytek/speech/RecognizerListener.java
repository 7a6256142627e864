/*
 * Events a recognition session reports to the app; each result batch carries a flag telling
 * whether it is the last.
 */
package com.iflytek.speech;

import java.util.ArrayList;

/**
 * 识别回调，由应用实现，在识别线程上调用。
 */
public interface RecognizerListener {
	void onBeginOfSpeech();

	void onVolumeChanged(int volume);

	void onEndOfSpeech();

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** @param error 成功时为null */
	void onEnd(SpeechError error);

	void onCancel();
}
