/*
 * Notifies each registered TtsCallback through onCompleted when the MediaPlayer owned by a
 * TtsPlayer finishes a clip, reading the listener list and context straight from that player.
 */
package com.meltadex.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.autonavi.xmgd.utility.Tool;

/**
 * @ClassName: CompletionListener
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	private TtsPlayer engine;

	CompletionListener(TtsPlayer engine) {
		this.engine = engine;
	}
	
	/** @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer) */
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {   
        if (this.engine.listeners != null) {
			for (TtsCallback cb: this.engine.listeners)
				cb.onCompleted();
		}
        
        if (Tool.isSDKAbove(8)) {
			AudioManager am = (AudioManager) TtsPlayer.getContext(this.engine).getSystemService(Context.AUDIO_SERVICE);
			// Releases the transient focus that PreparedListener requested with the same null
			// listener.
			am.abandonAudioFocus(null);
		}
    }	
}
