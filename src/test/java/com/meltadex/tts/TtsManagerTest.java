/*
 * Drives TtsManager under Robolectric: speech is synthesized on a worker thread into xmgdnavi.wav
 * in a fresh temp directory, the result is posted to the main looper, and ShadowMediaPlayer then
 * plays that wave. Engine calls are checked through the "TtsEngine" log tag. Listener calls are
 * checked through the events list. TtsManager is a singleton, so tearDown releases it after every
 * test.
 */
package com.meltadex.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.autonavi.xm.navigation.engine.enumconst.GLanguage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

	/**
	 * Ends with a separator because it is joined straight to file names.
	 */
	private String dataDir;
	private final List<String> events = new ArrayList<>();
	private final TtsCallback listener = new TtsCallback() {
		public void onParseError(String errorInfo) {
			events.add("parseError " + errorInfo);
		}

		public void onPlayError(String errorInfo) {
			events.add("playError " + errorInfo);
		}

		public void onReady() {
			events.add("ready");
		}

		public void onCompleted() {
			events.add("completed");
		}
	};

	@Before
	public void setUp() throws Exception {
		dataDir = Files.createTempDirectory("tts").toString() + File.separator;
		// The lambda reads the wave only when a player is prepared, after synthesis has written
		// it, so playback lasts exactly as long as the real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthMs(), 0));
	}

	@After
	public void tearDown() {
		// Releasing the singleton gives the next test a fresh instance; idle runs whatever the
		// release posted.
		TtsManager.release();
		idle();
	}

	private TtsManager create() {
		TtsManager tts = TtsManager.getInstance(RuntimeEnvironment.getApplication(), dataDir, new String[0], dataDir);
		tts.addListener(listener);
		return tts;
	}

	private int lengthMs() {
		try {
			// Uses the canonical 44-byte WAV header: offset 24 holds the sample rate and offset 40
			// the data size. Halving the size assumes 16-bit mono, so 32000 bytes at 16000 Hz
			// gives 16000 samples, or 1000 ms.
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dataDir + "xmgdnavi.wav").toPath()))
					.order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(0x46464952, b.getInt(0));
			return (int) (b.getInt(40) / 2 * 1000L / b.getInt(24));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the worker's synthesis result and handles it on the main thread. */
	private static void awaitResult() throws InterruptedException {
		// Polls for up to about 10 s (1000 × 10 ms) until the worker posts to the main looper,
		// then runs the posted message.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		idle();
	}

	private void finishPlaying() {
		// Advances the looper clock by the wave length so the shadow player reaches completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lengthMs()));
	}

	private static List<String> engineLog() {
		return ShadowLog.getLogsForTag("TtsEngine").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void createStartsEngineWithUtf8CodePage() {
		// The no-argument call comes first and must not start the engine, since the log may hold
		// only one create.
		TtsManager.getInstance();
		create();
		assertTrue(TtsManager.isReady());
		assertEquals(Arrays.asList("ivTTS_Create", "ivTTS_SetParam 257 65001"), engineLog());
	}

	@Test
	public void speakPlaysSynthesizedWaveWithAudioFocus() throws Exception {
		TtsManager tts = create();
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Leaves a non-null abandoned-listener record, so the null seen at the end must come from
		// an abandon done by the manager.
		am.abandonAudioFocus(focusChange -> { });
		tts.speak("前方路口请左转".getBytes("UTF-8"));
		awaitResult();
		assertTrue(lengthMs() > 500);
		assertEquals(Arrays.asList("ready"), events);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(am).getLastAudioFocusRequest().durationHint);
		finishPlaying();
		assertEquals(Arrays.asList("ready", "completed"), events);
		assertNull(shadowOf(am).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void busyIsReportedAndEmptyTextSkipped() throws Exception {
		TtsManager tts = create();
		// The empty text and the text starting with a zero byte add no events; "one" starts
		// synthesis and "two" is refused at once as busy.
		tts.speak(new byte[0]);
		tts.speak(new byte[] {0, 'a'});
		tts.speak("one".getBytes("UTF-8"));
		tts.speak("two".getBytes("UTF-8"));
		assertEquals(Arrays.asList("playError play status errer"), events);
		awaitResult();
		finishPlaying();
		assertEquals(Arrays.asList("playError play status errer", "ready", "completed"), events);
	}

	@Test
	public void synthesisFailureIsParseError() throws Exception {
		// Points the data directory at a folder that does not exist, so synthesis fails.
		dataDir = dataDir + "missing" + File.separator;
		create().speak("hello".getBytes("UTF-8"));
		awaitResult();
		assertEquals(Arrays.asList("parseError ivTTS_SynthText() fail."), events);
	}

	@Test
	public void stopDropsPendingResultAndStopsPlaying() throws Exception {
		TtsManager tts = create();
		tts.speak("one".getBytes("UTF-8"));
		// A stop before the result arrives drops it. The stop after "ready" ends playback, so
		// "completed" never comes.
		tts.stop();
		awaitResult();
		assertTrue(events.isEmpty());
		tts.speak("two".getBytes("UTF-8"));
		awaitResult();
		tts.stop();
		finishPlaying();
		assertEquals(Arrays.asList("ready"), events);
	}

	@Test
	public void parametersReachTheEngine() {
		TtsManager tts = create();
		// Drops the creation log so only these calls are compared.
		ShadowLog.clear();
		tts.setParameter(3);
		tts.setParameterWithMode(1280, 99);
		tts.setLanguage(GLanguage.GLANGUAGE_ENGLISH);
		tts.setLanguage(GLanguage.GLANGUAGE_CHINESE);
		tts.setParameterWithMode(1280, 7);
		// The expected list shows English pushing its own 1280 value (20), and the switch back to
		// Chinese replaying the 99 set earlier.
		assertEquals(Arrays.asList("ivTTS_SetParam 1282 3", "ivTTS_SetParam 1280 99", "ivTTS_SetParam 260 1",
				"ivTTS_SetParam 256 2", "ivTTS_SetParam 1280 20", "ivTTS_SetParam 260 0",
				"ivTTS_SetParam 256 1", "ivTTS_SetParam 1280 99", "ivTTS_SetParam 260 1",
				"ivTTS_SetParam 1280 7", "ivTTS_SetParam 260 0"), engineLog());
	}

	@Test
	public void listenersAreAddedOnceAndRemoved() {
		TtsManager tts = create();
		// A second instance of the test class supplies a distinct callback object.
		TtsCallback other = new TtsManagerTest().listener;
		// listener is already registered, so it must not appear twice.
		tts.addListeners(new ArrayList<>(Arrays.asList(listener, other)));
		assertEquals(Arrays.asList(listener, other), tts.getListeners());
		tts.removeListener(listener);
		assertEquals(Arrays.asList(other), tts.getListeners());
	}

	@Test
	public void releaseWaitsForPendingResultThenRecreates() throws Exception {
		TtsManager tts = create();
		tts.speak("one".getBytes("UTF-8"));
		// The release comes while synthesis is still pending: readiness drops at once, but Destroy
		// waits for the result, which is then swallowed.
		TtsManager.release();
		assertFalse(TtsManager.isReady());
		assertFalse(engineLog().contains("ivTTS_Destroy"));
		assertFalse(TtsManager.getInstance(RuntimeEnvironment.getApplication(), dataDir, null, dataDir).isReady());
		awaitResult();
		assertTrue(events.isEmpty());
		assertTrue(engineLog().contains("ivTTS_Destroy"));
		tts = create();
		assertTrue(TtsManager.isReady());
		tts.speak("two".getBytes("UTF-8"));
		awaitResult();
		assertEquals(Arrays.asList("ready"), events);
		TtsManager.release();
		assertEquals("ivTTS_Destroy", engineLog().get(engineLog().size() - 1));
	}
}
