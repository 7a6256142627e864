/*
 * Speaks two sentences through the TtsManager singleton and measures the WAV that it writes in a
 * temporary data folder. Each say call sets the language and starts speaking. It then waits until
 * work reaches the main looper, runs that work, and moves the clock on by the file's length so
 * playback can finish. lengthMs reads the 44-byte WAV header, with the data size at offset 40 and
 * the sample rate at offset 24.
 */
package com.meltadex.tts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.autonavi.xm.navigation.engine.enumconst.GLanguage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Creates the TTS engine as a host does (with a temporary data folder), speaks a Chinese and an
 * English sentence and prints the listener events and the written WAV, then releases the engine.
 * Robolectric's MediaPlayer gets the length of the written file, as a real player would read it.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsExample {

	@Test
	public void speak() throws Exception {
		// The separator is appended because later paths are built by joining strings.
		String dataDir = Files.createTempDirectory("tts").toString() + File.separator;
		File wav = new File(dataDir + "xmgdnavi.wav");
		// The provider reads the file each time it is asked, so it reports the length of whatever
		// was written last.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengthMs(wav), 0));

		TtsManager tts = TtsManager.getInstance(RuntimeEnvironment.getApplication(), dataDir, new String[0], dataDir);
		System.out.println("engine ready: " + TtsManager.isReady());
		tts.addListener(new TtsCallback() {
			public void onParseError(String errorInfo) {
				System.out.println("onParseError: " + errorInfo);
			}

			public void onPlayError(String errorInfo) {
				System.out.println("onPlayError: " + errorInfo);
			}

			public void onReady() {
				System.out.println("onReady");
			}

			public void onCompleted() {
				System.out.println("onCompleted");
			}
		});

		say(tts, GLanguage.GLANGUAGE_CHINESE, "前方五百米请左转", wav);
		say(tts, GLanguage.GLANGUAGE_ENGLISH, "Turn right in two hundred metres.", wav);

		TtsManager.release();
		System.out.println("released, engine ready: " + TtsManager.isReady());
	}

	private static void say(TtsManager tts, GLanguage language, String text, File wav) throws Exception {
		System.out.println("speak (" + language + "): " + text);
		tts.setLanguage(language);
		tts.speak(text.getBytes("UTF-8"));
		Looper main = Looper.getMainLooper();
		// Waits in 10 ms steps, at most 1000 of them (10 s), for as long as the main looper has
		// nothing to run.
		for (int i = 0; i < 1000 && shadowOf(main).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(main).idle();
		System.out.println("wav: " + wav.length() + " bytes, " + lengthMs(wav) + " ms");
		// Moving the clock by the sound's length lets the player's completion run.
		shadowOf(main).idleFor(Duration.ofMillis(lengthMs(wav)));
	}

	private static int lengthMs(File wav) {
		try {
			ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			// Bytes over 2 assume 16-bit mono; 32000 data bytes at 16000 Hz give 16000 samples,
			// which is 1000 ms. 1000L keeps the product in long.
			return (int) (header.getInt(40) / 2 * 1000L / header.getInt(24));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
