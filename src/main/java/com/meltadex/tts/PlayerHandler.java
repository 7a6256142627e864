/*
 * Main-looper Handler that turns a synthesis task's result into TtsPlayer actions: what 0 plays
 * the file and any other value reports a parse error, but a pending release destroys the engine
 * instead.
 */
package com.meltadex.tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * @ClassName: PlayerHandler
 */
class PlayerHandler extends Handler {
	
	private TtsPlayer engine;
	
	PlayerHandler(TtsPlayer engine, Looper lp) {
		super(lp);
		this.engine = engine;
	}
	
	@Override
	public void handleMessage(Message message) {

		if (!TtsPlayer.isStopPending(this.engine)) {		
			if (message.what == 0)
				TtsPlayer.playFile(this.engine);
			else
				TtsPlayer.handleSynthError(this.engine);			
		}
		else {
			TtsPlayer.destroy(this.engine);
		}
	  }
}
