/*
 * Wraps one AudioRecord for a single recording run: the constructor opens the microphone,
 * setListener starts a reader thread, and stop ends it by clearing a volatile flag the thread
 * checks after each read. Once started, the reader thread itself stops and releases the recorder
 * after its loop; before that, stop releases it.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.speech.SpeechError;

/**
 * 从麦克风录制16位单声道PCM：设置监听后在自己的线程上读取，每块交给监听，直到stop。
 */
public class AudioRecorder {

	public interface AudioDataListener {
		/** buffer会被重复使用 */
		void onAudioData(byte[] buffer, int length);

		void onError(SpeechError e);
	}

	private final AudioRecord record;
	private final int frameSize;
	private volatile boolean running = false;
	private boolean started = false;

	public AudioRecorder(int sampleRate, int frameSize) throws SpeechError {
		this.frameSize = frameSize;
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Room for at least four reads, e.g. 4 × 1280 = 5120 bytes for the default frame, or the
		// platform minimum if that is larger.
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameSize * 4));
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new SpeechError(1, 20006);
		}
	}

	/** 开始录音，音频交给listener。 */
	public synchronized void setListener(final AudioDataListener listener) {
		// A second call is ignored, so one recorder never runs two reader threads.
		if (started) {
			return;
		}
		started = true;
		running = true;
		record.startRecording();
		new Thread("AudioRecorder") {
			public void run() {
				byte[] buffer = new byte[frameSize];
				while (running) {
					int length = record.read(buffer, 0, frameSize);
					if (length < 0) {
						running = false;
						listener.onError(new SpeechError(1, 20006));
					} else if (length > 0 && running) {
						listener.onAudioData(buffer, length);
					}
				}
				record.stop();
				record.release();
			}
		}.start();
	}

	/** 停止录音，可重复调用。 */
	public synchronized void stop() {
		running = false;
		if (!started) {
			record.release();
		}
	}
}
