/*
 * Runs four speech flows one after another; each waits on the shared done latch, which the
 * listeners count down at their end events. pcm renders pairs of tone and silence as 16 kHz 16-bit
 * little-endian samples. UploadSession takes that audio as a queue of 1280-byte blocks; the
 * recognizer and the verifier read it through the AudioRecord source that microphone installs.
 * Verify events need the main looper run, which waitOnMainThread does. The password list is asked
 * for twice with the same type.
 */
package com.iflytek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.msc.recognition.RecognitionSession;
import com.iflytek.msc.recognition.UploadSession;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechVerify;
import com.iflytek.speech.VerifyListener;
import com.iflytek.speech.VerifyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uses the speech library as a host app does: creates the recognizer and the verifier, recognizes queued
 * audio and microphone audio (Robolectric's AudioRecord, fed here with generated tones), registers and
 * verifies a voiceprint and downloads a password list twice, printing every event and result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechStart {

	/**
	 * done is replaced before each flow. volume starts at -1, so the first reading always prints.
	 * buffers counts onBufferReceived calls between begin and end of speech.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private CountDownLatch done;
	private int volume = -1;
	private int buffers = 0;

	@Test
	public void start() throws Exception {
		SpeechRecognizer.createRecognizer(app, "5a1b2c3d");
		SpeechVerify verifier = SpeechVerify.createVerifier(app, "5a1b2c3d");

		System.out.println("== UploadSession: 440 Hz 500 ms, silence 400 ms, 880 Hz 300 ms");
		ConcurrentLinkedQueue<byte[]> blocks = new ConcurrentLinkedQueue<byte[]>();
		ByteBuffer audio = ByteBuffer.wrap(pcm(440, 500, 0, 400, 880, 300));
		while (audio.hasRemaining()) {
			// 1280 bytes are 640 samples, or 40 ms at 16 kHz. Here 500+400+300 ms give 19200
			// samples, 38400 bytes, and so exactly 30 blocks.
			byte[] block = new byte[Math.min(1280, audio.remaining())];
			audio.get(block);
			blocks.add(block);
		}
		done = new CountDownLatch(1);
		new UploadSession(blocks, app).startListening("asr", null, null, recognizerListener);
		// The await result is ignored, so after 20 s the run goes on even if no end event came.
		done.await(20, TimeUnit.SECONDS);
		// upFlow and downFlow are read as static fields of RecognitionSession after the upload
		// ends.
		System.out.println("upflow " + RecognitionSession.upFlow + " bytes, downflow " + RecognitionSession.downFlow + " bytes");

		System.out.println("== RecognitionSession, microphone: 660 Hz 800 ms, then silence");
		microphone(pcm(660, 800));
		done = new CountDownLatch(1);
		// Unlike the upload, this session gets the "grt=true" parameter string.
		new RecognitionSession(app).startListening("asr", "grt=true", null, recognizerListener);
		done.await(20, TimeUnit.SECONDS);

		System.out.println("== voiceprint, microphone: register user1 at 440 Hz");
		microphone(pcm(440, 600));
		// No latch is set first: waitOnMainThread makes its own before it waits.
		verifier.register("芝麻开门", "user1", verifyListener);
		waitOnMainThread();
		System.out.println("== verify user1 at 440 Hz");
		microphone(pcm(440, 600));
		verifier.verify("芝麻开门", "user1", verifyListener);
		waitOnMainThread();
		System.out.println("== verify user1 at 700 Hz");
		// The same user verified with a 700 Hz tone, where the register and the first verify used
		// 440 Hz.
		microphone(pcm(700, 600));
		verifier.verify("芝麻开门", "user1", verifyListener);
		waitOnMainThread();

		System.out.println("== password list, type 1, downloaded then cached");
		// Two requests with type "1", each given up to 5 s for onData or onError.
		for (int i = 0; i < 2; i++) {
			done = new CountDownLatch(1);
			verifier.getPasswordList(app, downloadListener, "1");
			done.await(5, TimeUnit.SECONDS);
		}
		System.out.println("verifier released: " + verifier.release());
	}

	private final RecognizerListener recognizerListener = new RecognizerListener() {
		public void onBeginOfSpeech() {
			System.out.println("onBeginOfSpeech");
		}

		// The volume prints only when it differs from the last value seen.
		public void onVolumeChanged(int v) {
			if (v != volume) {
				System.out.println("onVolumeChanged " + v + " (printed when it changes)");
			}
			volume = v;
		}

		public void onEndOfSpeech() {
			System.out.println("onEndOfSpeech");
		}

		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			for (RecognizerResult r : results) {
				System.out.println("onResults \"" + r.text + "\" isLast=" + isLast);
			}
		}

		// Both onEnd and onCancel count down, so either one ends the wait for a recognition flow.
		public void onEnd(SpeechError error) {
			System.out.println("onEnd error=" + error);
			done.countDown();
		}

		public void onCancel() {
			System.out.println("onCancel");
			done.countDown();
		}
	};

	private final VerifyListener verifyListener = new VerifyListener() {
		public void onRegister(VerifyResult result) {
			System.out.println("onRegister " + result);
		}

		// Only onEnd counts the verify latch down.
		public void onEnd(VerifyResult result, SpeechError error) {
			System.out.println("onEnd " + result + " error=" + error);
			done.countDown();
		}

		// The buffer count is reset at the start of each utterance, so the end-of-speech line
		// counts one utterance.
		public void onBeginOfSpeech() {
			System.out.println("onBeginOfSpeech");
			buffers = 0;
		}

		public void onEndOfSpeech() {
			System.out.println("onEndOfSpeech after " + buffers + " onBufferReceived calls");
		}

		public void onBufferReceived(byte[] audio) {
			buffers++;
		}

		public void onCancel() {
			System.out.println("onCancel");
		}
	};

	private final SpeechVerify.DownloadListener downloadListener = new SpeechVerify.DownloadListener() {
		public void onData(ArrayList<SpeechVerify.PassWord> passwords) {
			// The thread name shows which thread delivers the download result.
			System.out.println("onData on thread " + Thread.currentThread().getName());
			for (SpeechVerify.PassWord p : passwords) {
				System.out.println("  pwdt=" + p.pwdt + " pwid=" + p.pwid + " pwtext=" + p.pwtext);
			}
			done.countDown();
		}

		public void onError(SpeechError error) {
			System.out.println("onError " + error);
			done.countDown();
		}
	};

	/** Verify events arrive through the main thread, which the host runs. */
	private void waitOnMainThread() throws InterruptedException {
		// Polls the latch every 10 ms and runs the main looper in between, with no overall limit.
		done = new CountDownLatch(1);
		while (!done.await(10, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 16 kHz 16-bit PCM from pairs of (Hz, ms); 0 Hz is silence. */
	private static byte[] pcm(int... toneMs) {
		// 16 samples per ms at 16 kHz; pcm(660, 800) gives 12800 samples, which is 25600 bytes.
		int samples = 0;
		for (int t = 1; t < toneMs.length; t += 2) {
			samples += toneMs[t] * 16;
		}
		ByteBuffer out = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int t = 0; t < toneMs.length; t += 2) {
			for (int i = 0; i < toneMs[t + 1] * 16; i++) {
				// The peak is 8000 of the 32767 a short allows; a 0 Hz entry gives sin(0) = 0 for
				// every sample, which is silence.
				out.putShort((short) (8000 * Math.sin(2 * Math.PI * toneMs[t] * i / 16000)));
			}
		}
		return out.array();
	}

	/** The microphone that the host gives: the audio, then silence, read at about ten times real time. */
	private static void microphone(byte[] audio) {
		final ByteBuffer in = ByteBuffer.wrap(audio);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					// The 4 ms pause per read sets the pace; an interrupt only cuts that pause
					// short.
					Thread.sleep(4);
				} catch (InterruptedException e) {
				}
				// Copies what is left, zero-fills the rest and always reports a full read, so the
				// microphone never ends and turns silent once the audio is used up.
				int n = Math.min(size, in.remaining());
				in.get(buffer, offset, n);
				java.util.Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
				return size;
			}
		});
	}
}
