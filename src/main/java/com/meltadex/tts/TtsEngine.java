/*
 * Declares the native TTS entry points that TtsManager and TtsPlayer call directly, plus a second
 * TtsBackend whose speak hands the text to an EngineSynthTask. A state field moves from 0 to 1 in
 * speak and from 1 to 2 in stop. The static initializer loads the native library before any native
 * method is used, and the shown callers treat a return value of 0 as success.
 */
package com.meltadex.tts;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * @ClassName: TtsEngine
 */
final class TtsEngine implements TtsBackend {
	
	/** 单例模式 */
    private static TtsEngine instance = null;
	
	/**
	 * speak only starts from 0 and sets 1; stop only turns 1 into 2.
	 */
	private int state;
	private Object lock;
    
	static {
		// 先从程序的 lib 目录加载，失败后再按系统库路径加载
		try {
			System.load("/data/data/com.autonavi.xmgd.navigator/lib/lib" + "TtsEngine" + ".so");
		} catch (UnsatisfiedLinkError e) {
			// If both loads fail, the error is swallowed, so the class still initializes and the
			// first native call then throws UnsatisfiedLinkError.
			try {
				System.loadLibrary("TtsEngine");
			} catch (UnsatisfiedLinkError ex) {
			}
		}
	}

	static Handler getHandler(TtsEngine engine) {
		return null;
	}

	/** 创建TTS引擎实例 */
	public static native int ivTTS_Create(String engineBinDirPath, String[] vcLibNames, String uid);
	
	/** 销毁TTS引擎实例 */
	public static native int ivTTS_Destroy();
	
	/** 设置 TTS 参数 */
	public static native int ivTTS_SetParam(int paramID, int paramValue);
	
	/** 语音合成的接口函数 */
	public static native int ivTTS_SynthText(byte[] synthText);
	
	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#release()
	 */
	@Override
	public int release() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#addListener(com.meltadex.tts.TtsCallback)
	 */
	@Override
	public void addListener(TtsCallback cb) {
		ArrayList<TtsCallback> listeners = getListeners();
		// The contains check keeps each callback registered at most once.
		if (!listeners.contains(cb))
			listeners.add(cb);
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#addListeners(java.util.ArrayList)
	 */
	@Override
	public void addListeners(ArrayList<TtsCallback> listeners) {
		
	}


	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#speak(byte[])
	 */
	@Override
	public void speak(byte[] text) {
		if ( (text != null) && (this.state == 0) ) {
			this.state = 1;
			((ExecutorService) null).execute(new EngineSynthTask(this, text));
		}
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#stop()
	 */
	@Override
	public void stop() {
		if (this.state == 1)
			this.state = 2;
		synchronized (this.lock) {
		}
	}
	
	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#removeListener(com.meltadex.tts.TtsCallback)
	 */
	@Override
	public void removeListener(TtsCallback cb) {
		this.getListeners().remove(cb);
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#getListeners()
	 */
	@Override
	public ArrayList<TtsCallback> getListeners() {
		return null;
	}
}
