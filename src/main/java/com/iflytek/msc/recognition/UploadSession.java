/*
 * Recognizes audio already in the supplied queue instead of recording it. startRecording begins
 * the processor session and jumps straight to STOP_RECORD. drainAudio feeds one block per call
 * without endpoint or volume checks, sleeping 40 ms between blocks. Once the queue is empty, it
 * ends audio and waits for results.
 */
package com.iflytek.msc.recognition;

import android.content.Context;

import com.iflytek.speech.SpeechError;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UploadSession extends RecognitionSession {

	public UploadSession(Context context) {
		super(context);
	}
	
	public UploadSession(ConcurrentLinkedQueue<byte[]> audioBlocks,Context context) {
		super(audioBlocks,context);
	}

	@Override
	void startRecording() throws SpeechError, IOException,
			InterruptedException {
		processor.beginSession(context, scene, getParams(), params, smsMode);
		setState(SessionState.STOP_RECORD);
	}

	@Override
	void drainAudio() throws SpeechError, IOException, InterruptedException {
		boolean hasMore = pollAudio(false);
		if (hasMore) {
			Thread.sleep(40);
		} else {
			processor.endAudio();
			setState(SessionState.WAIT_RESULT);
		}
	}
	
}
