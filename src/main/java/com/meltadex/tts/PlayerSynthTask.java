/*
 * Runnable run on TtsPlayer's single-thread executor: it passes its copied text to ivTTS_SynthText
 * and sends what 0 on a zero result, or 1 otherwise, to the player's PlayerHandler.
 */
package com.meltadex.tts;

/**
 * @ClassName: PlayerSynthTask
 */
class PlayerSynthTask implements Runnable {

	private TtsPlayer player;
	private byte[] data;
	
	PlayerSynthTask(TtsPlayer player, byte[] data) {
		this.player = player;
		
		// The copy keeps the queued text fixed even if the caller later reuses its array.
		int length = data.length;
		this.data = new byte[length];
		for( int i=0; i<length; i++ ){
			this.data[i] = data[i];
		}
	}

	/**
	 * 在线程池中调用函数进行语音合成
	 */
	private void synthesize() {
		int result = TtsEngine.ivTTS_SynthText(data);
		if (result == 0)
			TtsPlayer.getHandler(this.player).sendEmptyMessage(0);
		else
			TtsPlayer.getHandler(this.player).sendEmptyMessage(1);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
			synthesize();
	}
}
