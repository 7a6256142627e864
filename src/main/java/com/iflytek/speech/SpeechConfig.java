/*
 * Fixed 16000 Hz; a frame is 16000 / 25 × 2 = 1280 bytes.
 */
package com.iflytek.speech;

/**
 * 录音格式：16位单声道PCM。
 */
public class SpeechConfig {
	public static int getSampleRate() {
		return 16000;
	}

	/** 每次读取的字节数：40毫秒。 */
	public static int getFrameSize() {
		return getSampleRate() / 25 * 2;
	}
}
