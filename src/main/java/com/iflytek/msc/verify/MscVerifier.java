/*
 * Runs one voiceprint session on a worker thread: it logs in, opens a session with sub=ivp and the
 * type, auth id and text as parameters, records through AudioRecorder with itself as listener, and
 * waits on its own monitor until recording is cleared. It then ends the audio, polls every 20 ms
 * until the result is final, reads sst, auth_id, score and accepted from the JSON and reports
 * through the VerifyListener. The recorder thread and callers meet on this object's lock through
 * recording, error and notifyAll.
 */
package com.iflytek.msc.verify;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.audio.AudioRecorder;
import com.iflytek.audio.AudioRecorder.AudioDataListener;
import com.iflytek.msc.recognition.SpeechProcessor;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechVerify;
import com.iflytek.speech.VerifyListener;
import com.iflytek.speech.VerifyResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 一次声纹验证：录音直到语音结束或stopRecord，音频发往声纹服务，结果交给监听。
 */
public class MscVerifier implements AudioDataListener {
	private final Context context;
	private final SpeechProcessor processor = new SpeechProcessor();
	private VerifyListener listener = null;
	private boolean recording = false;
	private SpeechError error = null;

	public MscVerifier(Context context) {
		this.context = context;
	}

	/**
	 * @param type identify、verify 或 train
	 */
	public void startVerify(final String text, final String type, final String authid, VerifyListener listener) {
		this.listener = listener;
		// Set before the thread starts, so a stopRecord that comes before runVerify reaches its
		// wait simply ends recording at once.
		recording = true;
		new Thread("MscVerifier") {
			public void run() {
				runVerify(text, type, authid);
			}
		}.start();
	}

	private void runVerify(String text, String type, String authid) {
		VerifyResult result = null;
		AudioRecorder recorder = null;
		try {
			VerifyEngine.setup(SpeechVerify.getVerifier().getInitParam());
			processor.beginSession(context, null, new Bundle(),
					"sub=ivp,sst=" + type + ",auth_id=" + authid + ",ptxt=" + text, false);
			recorder = new AudioRecorder(SpeechConfig.getSampleRate(), SpeechConfig.getFrameSize());
			listener.onBeginOfSpeech();
			recorder.setListener(this);
			synchronized (this) {
				while (recording) {
					wait();
				}
			}
			recorder.stop();
			listener.onEndOfSpeech();
			synchronized (this) {
				if (error != null) {
					throw error;
				}
				processor.endAudio();
				while (processor.getProcessState() != SpeechProcessor.ProcessState.RESULT_OVER) {
					wait(20);
				}
			}
			// A missing field raises JSONException, which is wrapped as error 20999.
			JSONObject json = new JSONObject(new String(processor.getResult(), "utf-8"));
			result = new VerifyResult();
			result.sst = json.getString("sst");
			result.authid = json.getString("auth_id");
			result.score = json.getInt("score");
			result.accepted = json.getBoolean("accepted");
			if ("train".equals(type)) {
				listener.onRegister(result);
			}
		} catch (SpeechError e) {
			error = e;
		} catch (Exception e) {
			error = new SpeechError(1, 20999);
			error.initCause(e);
		}
		if (recorder != null) {
			recorder.stop();
		}
		// E.g. a recording failure ends the session with reason error20006; onEnd follows in every
		// case, with a null result when the failure came before it was built.
		processor.endSession(error == null ? "success" : "error" + error.getErrorCode());
		listener.onEnd(result, error);
	}

	@Override
	public synchronized void onAudioData(byte[] buffer, int length) {
		if (!recording) {
			return;
		}
		// The recorder reuses its buffer, so each block is copied before it is sent and handed
		// out.
		byte[] audio = Arrays.copyOf(buffer, length);
		try {
			processor.writeAudio(audio, length);
		} catch (SpeechError e) {
			onError(e);
			return;
		}
		listener.onBufferReceived(audio);
		if (processor.isEndOfSpeech()) {
			stopRecord();
		}
	}

	@Override
	public synchronized void onError(SpeechError e) {
		error = e;
		stopRecord();
	}

	/** 结束录音，之后仍会得到验证结果。 */
	public synchronized void stopRecord() {
		recording = false;
		notifyAll();
	}
}
