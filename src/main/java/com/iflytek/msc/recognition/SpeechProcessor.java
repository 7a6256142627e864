/*
 * Drives one recognition session through SpeechCloud: beginSession builds the parameter string and
 * resets per-session state, writeAudio measures each PCM block locally before forwarding it, and
 * getProcessState polls the service and keeps the latest result bytes. handle is 0 while no
 * session is open; endSession closes an open one and ignores later calls. MscVerifier calls
 * beginSession, writeAudio repeatedly, endAudio, getProcessState until RESULT_OVER, then
 * endSession.
 */
package com.iflytek.msc.recognition;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.msc.cloud.SpeechCloud;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

/**
 * 一个识别会话与服务的往来：音频发往服务，音量和语音结束在本地由PCM算出，结果状态每条只报告一次。
 */
public class SpeechProcessor {

	public enum ProcessState {
		HAS_RESULT, RESULT_OVER, NO_RESULT
	}

	/** 均方根高于此值的音频块算作语音 */
	private static final int SPEECH_RMS = 600;
	/** 语音之后静音这么多毫秒即为语音结束 */
	private static final int END_SILENCE_MS = 700;

	private final int rate = SpeechConfig.getSampleRate();
	private int handle = 0;
	private byte[] result = null;
	private int volume = 0;
	private boolean speechHeard = false;
	private long silentSamples = 0;

	/** 用初始化参数登录服务。 */
	public static void initialize(Context context, String initParam) throws SpeechError {
		SpeechCloud.login(initParam);
	}

	/** 打开会话；有subParams时要求服务只在最后返回整句结果。 */
	public void beginSession(Context context, String scene, Bundle params, String subParams, boolean smsMode)
			throws SpeechError {
		// E.g. scene s with no extras gives scene=s,sms=false,rate=16000; Bundle entries then
		// follow in the Bundle's own key order.
		StringBuilder sb = new StringBuilder("scene=" + scene + ",sms=" + smsMode + ",rate=" + rate);
		for (String key : params.keySet()) {
			sb.append(',').append(key).append('=').append(params.get(key));
		}
		if (!TextUtils.isEmpty(subParams)) {
			sb.append(',').append(subParams).append(",grt=true");
		}
		handle = SpeechCloud.sessionBegin(sb.toString());
		result = null;
		volume = 0;
		speechHeard = false;
		silentSamples = 0;
	}

	public void writeAudio(byte[] data, int length) throws SpeechError {
		long squares = 0;
		int samples = length / 2;
		// Little-endian signed 16-bit samples; an odd trailing byte is skipped, matching samples =
		// length / 2.
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
			squares += sample * sample;
		}
		// E.g. rms 1000 is 60 dB, giving volume 20; full scale 32767 is about 90 dB, giving 30;
		// rms below 1 gives 0.
		double rms = samples == 0 ? 0 : Math.sqrt((double) squares / samples);
		// 0到30：每3分贝一级
		volume = rms < 1 ? 0 : Math.min(30, (int) (20 * Math.log10(rms) / 3));
		if (rms > SPEECH_RMS) {
			speechHeard = true;
			silentSamples = 0;
		} else {
			silentSamples += samples;
		}
		SpeechCloud.audioWrite(handle, data, length, false);
	}

	public boolean isEndOfSpeech() {
		// Compared in samples without dividing: at 16000 Hz the limit is 11200 quiet samples, so
		// with full 1280-byte blocks the 18th quiet block in a row after speech ends it.
		return speechHeard && silentSamples * 1000 >= (long) END_SILENCE_MS * rate;
	}

	public int getVolume() {
		return volume;
	}

	public void endAudio() throws SpeechError {
		SpeechCloud.audioWrite(handle, new byte[0], 0, true);
	}

	public boolean hasResult() throws SpeechError {
		return SpeechCloud.resultStatus(handle) != 0;
	}

	/** 向服务询问：有新结果时取回并报告一次，最终结果报告RESULT_OVER。 */
	public ProcessState getProcessState() throws SpeechError {
		int status = SpeechCloud.resultStatus(handle);
		if (status == 0) {
			return ProcessState.NO_RESULT;
		}
		result = SpeechCloud.getResult(handle);
		return status == 2 ? ProcessState.RESULT_OVER : ProcessState.HAS_RESULT;
	}

	/** 最近取回的结果，不会被读取清除。 */
	public byte[] getResult() {
		return result;
	}

	/** "upflow"/"downflow"：本会话上传、下载的字节数；没有会话时为0。 */
	public int getSessionInfo(String key) {
		return handle == 0 ? 0 : SpeechCloud.getSessionInfo(handle, key);
	}

	public void endSession(String reason) {
		if (handle != 0) {
			SpeechCloud.sessionEnd(handle, reason);
			handle = 0;
		}
	}
}
