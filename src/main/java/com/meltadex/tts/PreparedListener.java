/*
 * Runs once MediaPlayer has prepared the synthesized file: it tells every registered TtsCallback
 * through onReady, then asks for transient, duckable focus on the music stream using the shared
 * TtsPlayer's context.
 */
package com.meltadex.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.autonavi.xmgd.utility.Tool;

/**
 * @ClassName: PreparedListener
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	private TtsPlayer engine;

	PreparedListener(TtsPlayer engine) {
		this.engine = engine;
	}
	
	/** @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer) */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		if (this.engine.listeners != null) {
			for (TtsCallback cb: this.engine.listeners)
				cb.onReady();
		}
		
		if (Tool.isSDKAbove(8)) {
			AudioManager am = (AudioManager) TtsPlayer.getContext(this.engine).getSystemService(Context.AUDIO_SERVICE);
			// No focus-change listener is registered, so losing focus to another app is not
			// reported back here.
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		}
	}
}
