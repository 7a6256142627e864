/*
 * Robolectric tests for speech recognition, voiceprint and LocalizedStrings, fed with synthetic
 * audio instead of a microphone. pcm() builds 16 kHz 16-bit tone sequences, microphone() installs
 * them as the ShadowAudioRecord source followed by endless silence, and blocks() splits them into
 * queued chunks for UploadSession. Events records each listener callback as a short string and
 * opens latches on begin and end, so the test thread can wait for sessions running on other
 * threads and compare the whole log as one string. setUp creates the static recognizer; tearDown
 * releases it and the verifier and resets the audio source and locale, all static state that would
 * otherwise leak into the next test.
 */
package com.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.iflytek.i18n.LocalizedStrings;
import com.iflytek.msc.recognition.RecognitionSession;
import com.iflytek.msc.recognition.UploadSession;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechVerify;
import com.iflytek.speech.VerifyListener;
import com.iflytek.speech.VerifyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The recognizer is created for every test and released in tearDown, so getRecognizer() is
		// non-null only in between.
		SpeechRecognizer.createRecognizer(app, "5a1b2c3d");
	}

	@After
	public void tearDown() {
		SpeechRecognizer.getRecognizer().release();
		// Only some tests create a verifier, and one releases it itself, so it may be null here.
		if (SpeechVerify.getVerifier() != null) {
			SpeechVerify.getVerifier().release();
		}
		ShadowAudioRecord.clearSource();
		// The LocalizedStrings tests change the locale globally.
		LocalizedStrings.setLocale(Locale.SIMPLIFIED_CHINESE);
	}

	/** 16 kHz PCM from pairs of (Hz, ms); 0 Hz is silence. */
	static byte[] pcm(int... toneMs) {
		// skip(1) sums everything after the first frequency, which is at least the total ms; at 64
		// bytes per unit the buffer is always big enough. Example: (440,500,0,400,880,300)
		// allocates 2080*64 = 133120 bytes, while 1200 ms of samples fill 38400, and the copy at
		// the end keeps only those.
		ByteBuffer out = ByteBuffer.allocate(Arrays.stream(toneMs).skip(1).sum() * 32 * 2);
		out.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int t = 0; t < toneMs.length; t += 2) {
			// 16 samples per millisecond at a 16000 Hz sample rate.
			for (int i = 0; i < toneMs[t + 1] * 16; i++) {
				// An amplitude of 8000 stays inside the 16-bit range; a 0 Hz pair gives sin(0) =
				// 0, i.e. silence of that length.
				out.putShort((short) (8000 * Math.sin(2 * Math.PI * toneMs[t] * i / 16000)));
			}
		}
		return Arrays.copyOf(out.array(), out.position());
	}

	/** The microphone plays the audio, then silence, a little faster than real time. */
	static void microphone(byte[] audio) {
		ByteBuffer in = ByteBuffer.wrap(audio);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					// Each read waits 4 ms, so capture advances at a steady pace instead of
					// spinning.
					Thread.sleep(4);
				} catch (InterruptedException e) {
				}
				// What is left of the audio is copied and the rest zero-filled, yet the full size
				// is always reported, so once the audio runs out the recorder hears silence and
				// never reaches end of stream.
				int n = Math.min(size, in.remaining());
				in.get(buffer, offset, n);
				Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
				return size;
			}
		});
	}

	/**
	 * Serves both listener types with one object; onEnd is overloaded, one per interface.
	 */
	static class Events implements RecognizerListener, VerifyListener {
		/**
		 * Synchronized because callbacks arrive on session threads while the test thread reads the
		 * log.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * begin opens on onBeginOfSpeech; done opens on either kind of onEnd or on onCancel.
		 */
		final CountDownLatch begin = new CountDownLatch(1), done = new CountDownLatch(1);
		volatile int maxVolume = 0;

		public void onBeginOfSpeech() {
			log.add("begin");
			begin.countDown();
		}

		public void onVolumeChanged(int volume) {
			maxVolume = Math.max(maxVolume, volume);
		}

		public void onEndOfSpeech() {
			log.add("eos");
		}

		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			for (RecognizerResult r : results) {
				// " last" is appended to the final result, so an empty final text shows in the
				// logs as " last" after the comma.
				log.add(r.text + (isLast ? " last" : ""));
			}
		}

		public void onEnd(SpeechError error) {
			log.add("end " + (error == null ? "ok" : error.getErrorCode()));
			done.countDown();
		}

		public void onCancel() {
			log.add("cancel");
			done.countDown();
		}

		public void onRegister(VerifyResult result) {
			log.add("register " + result);
		}

		public void onEnd(VerifyResult result, SpeechError error) {
			log.add("end " + result + (error == null ? "" : " " + error.getErrorCode()));
			done.countDown();
		}

		public void onBufferReceived(byte[] audio) {
			// Logged once however many buffers arrive, so logs do not depend on the chunk count.
			if (!log.contains("buffer")) {
				log.add("buffer");
			}
		}

		String await() throws InterruptedException {
			// Fails if no end or cancel arrives within 20 seconds.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return log.toString();
		}

		/** Verify events come through the main thread. */
		String awaitMain() throws InterruptedException {
			// Pumps the main looper every 10 ms for up to 2000 rounds (about 20 s), because
			// callbacks posted there could never run while the test thread blocked on the latch.
			for (int i = 0; i < 2000 && done.getCount() > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return await();
		}
	}

	private String listen(String scene, String param, String subParams) throws InterruptedException {
		Events events = new Events();
		new RecognitionSession(app).startListening(scene, param, subParams, events);
		return events.await();
	}

	private String voiceprint(String sst, String authid, int hz) throws InterruptedException {
		// Each call plays 600 ms of one tone; an sst other than train or verify identifies.
		microphone(pcm(hz, 600));
		Events events = new Events();
		SpeechVerify verifier = SpeechVerify.getVerifier();
		if (sst.equals("train")) {
			verifier.register("芝麻开门", authid, events);
		} else if (sst.equals("verify")) {
			verifier.verify("芝麻开门", authid, events);
		} else {
			verifier.identify("芝麻开门", authid, events);
		}
		return events.awaitMain();
	}

	@Test
	public void voiceprintIsRegisteredVerifiedAndIdentified() throws Exception {
		SpeechVerify.createVerifier(app, "5a1b2c3d");
		// The expected results: 440 Hz verifies u1 with score 100, 1000 Hz fails with 0, and once
		// u2 is trained at 1000 Hz, identify with an empty authid picks u2 for 980 Hz with score
		// 98.
		assertEquals("[begin, buffer, eos, register train u1 score=100 通过, end train u1 score=100 通过]",
				voiceprint("train", "u1", 440));
		assertTrue(voiceprint("verify", "u1", 440).endsWith("end verify u1 score=100 通过]"));
		assertTrue(voiceprint("verify", "u1", 1000).endsWith("end verify u1 score=0 未通过]"));
		voiceprint("train", "u2", 1000);
		assertTrue(voiceprint("identify", "", 980).endsWith("end identify u2 score=98 通过]"));
		// release() returns true and clears the static verifier, so tearDown's null check skips
		// it.
		assertTrue(SpeechVerify.getVerifier().release());
		assertNull(SpeechVerify.getVerifier());
	}

	@Test
	public void verifierWithoutAppidIsUnavailable() throws Exception {
		SpeechVerify.createVerifier(app, "");
		// An empty appid gives only an end callback with a null result and error 30000, with no
		// begin or buffer.
		assertEquals("[end null 30000]", voiceprint("verify", "u1", 440));
	}

	/**
	 * Keeps whichever callback arrives and opens the latch; the fields are volatile because
	 * callbacks may come from another thread.
	 */
	static class Passwords implements SpeechVerify.DownloadListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile ArrayList<SpeechVerify.PassWord> passwords;
		volatile SpeechError error;

		public void onData(ArrayList<SpeechVerify.PassWord> passwords) {
			this.passwords = passwords;
			done.countDown();
		}

		public void onError(SpeechError error) {
			this.error = error;
			done.countDown();
		}
	}

	@Test
	public void passwordListIsDownloadedThenCached() throws Exception {
		SpeechVerify verifier = SpeechVerify.createVerifier(app, "5a1b2c3d");
		Passwords first = new Passwords();
		verifier.getPasswordList(app, first, "1");
		assertTrue(first.done.await(5, TimeUnit.SECONDS));
		assertEquals(3, first.passwords.size());
		SpeechVerify.PassWord pwd = first.passwords.get(1);
		// The second entry has type 1 and id 2.
		assertEquals("1/2/天王盖地虎", pwd.pwdt + "/" + pwd.pwid + "/" + pwd.pwtext);
		Passwords cached = new Passwords();
		// The latch is not awaited here, so the cached list must be handed over within this call,
		// and it must be the same instance.
		verifier.getPasswordList(app, cached, "1");
		assertSame(first.passwords, cached.passwords);
	}

	@Test
	public void passwordListOfUnknownTypeFails() throws Exception {
		Passwords download = new Passwords();
		// The test expects type "9" to fail with error 10106 and no data.
		SpeechVerify.createVerifier(app, "5a1b2c3d").getPasswordList(app, download, "9");
		assertTrue(download.done.await(5, TimeUnit.SECONDS));
		assertNull(download.passwords);
		assertEquals(10106, download.error.getErrorCode());
	}

	@Test
	public void microphoneSessionEndsAtEndOfSpeechWithResults() throws Exception {
		// 500 ms of 440 Hz, 400 ms of silence, then 300 ms of 880 Hz; each tone must come back as
		// its own result, and the endless silence after them ends speech.
		microphone(pcm(440, 500, 0, 400, 880, 300));
		Events events = new Events();
		new RecognitionSession(app).startListening("asr", null, null, events);
		assertEquals("[begin, 440Hz 500ms, 880Hz 300ms, eos,  last, end ok]", events.await());
		// A peak volume above 20 shows onVolumeChanged saw the tones.
		assertTrue(events.maxVolume > 20);
		// Both static traffic counters must have moved during the session.
		assertTrue(RecognitionSession.upFlow > 0 && RecognitionSession.downFlow > 0);
	}

	private static ConcurrentLinkedQueue<byte[]> blocks(byte[] audio) {
		ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();
		// 1280 bytes is 40 ms of 16 kHz 16-bit audio; the last chunk may be shorter.
		for (int i = 0; i < audio.length; i += 1280) {
			queue.add(Arrays.copyOfRange(audio, i, Math.min(audio.length, i + 1280)));
		}
		return queue;
	}

	@Test
	public void uploadSessionRecognizesQueuedAudio() throws Exception {
		Events events = new Events();
		new UploadSession(blocks(pcm(600, 400, 0, 400, 1000, 200)), app).startListening("asr", "grt=true", null,
				events);
		// With grt=true both tones come back in one final result.
		assertEquals("[600Hz 400ms 1000Hz 200ms last, end ok]", events.await());
	}

	@Test
	public void networkIsCheckedOnlyForTheCloudEngine() throws Exception {
		// With no active network the default cloud session must end at once with error 20001.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("[end 20001]", listen("asr", null, null));
		Events events = new Events();
		// With engine_type=local the session runs without a network, and each tone arrives as its
		// own final result.
		new UploadSession(blocks(pcm(600, 400, 0, 400, 1000, 200)), app).startListening("asr",
				"engine_type=local", "nlp=0", events);
		assertEquals("[600Hz 400ms last, 1000Hz 200ms last, end ok]", events.await());
	}

	@Test
	public void recordingStopsAtTheSpeechTimeout() throws Exception {
		// Rows hold scene, param, subParams and the expected timeout in ms: asr gives 20000,
		// sms_send or a null scene 30000, and speech_timeout overrides it.
		String[][] cases = { { "asr", null, null, "20000" }, { "sms_send", null, null, "30000" },
				{ null, null, null, "30000" }, { "asr", "speech_timeout=5000", null, "5000" } };
		for (String[] c : cases) {
			// Empty audio means nothing but silence, so only the timeout can end recording.
			microphone(new byte[0]);
			Events events = new Events();
			new RecognitionSession(app).startListening(c[0], c[1], c[2], events);
			assertTrue(events.begin.await(5, TimeUnit.SECONDS));
			// The fake clock stops 500 ms short of the timeout, and the 200 ms real sleep gives
			// the recording thread time to check it; no eos may have come yet.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Integer.parseInt(c[3]) - 500));
			Thread.sleep(200);
			assertFalse(events.log.contains("eos"));
			// One more second passes the timeout, which must end with eos, an empty final result
			// and no error.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
			assertEquals("[begin, eos,  last, end ok]", events.await());
		}
	}

	@Test
	public void cancelEndsTheSessionWithOnCancel() throws Exception {
		// 20 seconds of tone keep speech going, so only the cancel can end the session.
		microphone(pcm(440, 20000));
		Events events = new Events();
		RecognitionSession session = new RecognitionSession(app);
		session.startListening("asr", null, null, events);
		assertTrue(events.begin.await(5, TimeUnit.SECONDS));
		// destroy() during speech must give onCancel instead of onEnd and log a message ending in
		// "user abort" under the SpeechCloud tag.
		session.destroy();
		assertEquals("[begin, cancel]", events.await());
		assertTrue(ShadowLog.getLogsForTag("SpeechCloud").stream().anyMatch(l -> l.msg.endsWith("user abort")));
	}

	@Test
	public void localizedStringsFollowTheLocale() {
		LocalizedStrings.setLocale(Locale.ENGLISH);
		// Each getter indexes its own table, so this one assertion checks five English tables at
		// once.
		assertEquals("OK Please start speaking Cantonese Speech recognition ?", LocalizedStrings.getLabel(0) + " "
				+ LocalizedStrings.getText(0) + " " + LocalizedStrings.getTextArray(0)[1] + " "
				+ LocalizedStrings.getName(1) + " " + LocalizedStrings.getSymbol(2));
		LocalizedStrings.setLocale(Locale.TRADITIONAL_CHINESE);
		assertEquals("確定", LocalizedStrings.getLabel(0));
	}

	@Test
	public void localizedStringsFallBack() {
		LocalizedStrings.setLocale(Locale.TRADITIONAL_CHINESE);
		// After setLocale(null) the label is still the traditional Chinese one set just before.
		LocalizedStrings.setLocale(null);
		assertEquals("確定", LocalizedStrings.getLabel(0));
		// A locale without its own tables, such as US English, falls back to simplified Chinese
		// rather than English.
		LocalizedStrings.setLocale(Locale.US);
		assertEquals("确定", LocalizedStrings.getLabel(0));
		// Name 0 and the unknown index 9 both give the full-width question mark; text 9 is empty
		// and array 9 is null, and none of them throws.
		assertEquals("？", LocalizedStrings.getName(0));
		assertEquals("？", LocalizedStrings.getName(9));
		assertEquals("", LocalizedStrings.getText(9));
		assertNull(LocalizedStrings.getTextArray(9));
	}
}
