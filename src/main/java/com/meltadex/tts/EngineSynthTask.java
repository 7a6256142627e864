/*
 * Runnable that runs one native synthesis away from the caller's thread and posts its outcome to
 * the TtsEngine's handler.
 */
package com.meltadex.tts;

/**
 * @ClassName: EngineSynthTask
 */
class EngineSynthTask implements Runnable {
	
	private TtsEngine engine;
	private byte[] data;
	
	EngineSynthTask(TtsEngine engine, byte[] data) {
		this.engine = engine;
		
		// Copies the bytes so the caller may reuse its array while synthesis is queued; a null
		// array throws NullPointerException here.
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
		int result = TtsEngine.ivTTS_SynthText(this.data);
		if (result == 0)
			TtsEngine.getHandler(engine).sendEmptyMessage(0);
		else
			TtsEngine.getHandler(engine).sendEmptyMessage(1);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
			synthesize();
	}

}
