/*
 * Speaks text by having the native engine synthesize it into a WAV file under dataDir, then
 * playing that file with one reused MediaPlayer. speak queues a PlayerSynthTask on a single-thread
 * executor. The task's result reaches PlayerHandler on the main looper, which plays the file,
 * reports the error, or destroys the engine if release was deferred. playState guards overlapping
 * requests, and lock serializes every MediaPlayer access in stop, playback and teardown.
 */
package com.meltadex.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.autonavi.xmgd.utility.Tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: TtsPlayer
 */
final class TtsPlayer implements TtsBackend {
	
	private static TtsPlayer instance = null;
	
	/**
	 * Package-visible so the listener classes can iterate it; addListener and addListeners both
	 * skip duplicates.
	 */
	ArrayList<TtsCallback> listeners = new ArrayList<TtsCallback>();
	
	/** 播放语音时的回调函数 */
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
			
	/** 准备播放语音时的回调函数 */
	private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
			
	private MediaPlayer mediaPlayer = null;		// Android自带的 MediaPlayer 播放器实例
	private ExecutorService executor = null;	// 语音合成的线程
	private Context context = null;
	private Handler handler;
	private final Object lock = new Object();
	private int playState;	// 合成引擎的状态：0 空闲，1 合成中，2 已停止
	/**
	 * Set by release while synthesis is running; PlayerHandler then destroys the engine on the
	 * next result instead of playing, and create returns null in the meantime.
	 */
	private boolean stopPending;
	
	/** 引擎的数据目录。保存的是合成的临时音频文件，不是用户词库文件 */
	private final String dataDir;
	
	private TtsPlayer(Context context, String dataDir) {
		this.context 		= context;
    	this.dataDir		= dataDir;
    	this.executor	= Executors.newSingleThreadExecutor();
    	// Results are handled on the main looper, so playSynthesized and reportSynthError run on
    	// the main thread, not on the executor thread.
    	this.handler	= new PlayerHandler(this, Looper.getMainLooper());
	}
	
	/**
     * 创建语音合成引擎的实例
     * @param dataDir  保存合成音频文件的目录
     * @return
     */
    static TtsPlayer create(Context context, String engineBinDirPath, String[] vcLibNames, String dataDir) {
    	// Once created, later calls return the existing instance and ignore their arguments; while
    	// its release is pending they return null.
    	if (instance != null && instance.stopPending) return null;
    	if (instance == null) {
    		// The native engine is created before the Java object; a nonzero ret leaves instance
    		// null, so create returns null and a later call tries again.
    		int ret = TtsEngine.ivTTS_Create(engineBinDirPath, vcLibNames, dataDir);
    		Log.d("autonavi70", "ivTTS_Create " + ret);
    		
    		if ( ret == 0 ) {
    			instance = new TtsPlayer(context, dataDir);
        		
        		// 65001 为 UTF-8 代码页
        		if (TtsConfig.codePage == 65001) {
        			TtsEngine.ivTTS_SetParam(257, 65001);
        		}
    		}
    	}
		
		return instance;
    }
    
    /* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#release()
	 */
	@Override
	public int release() {
		if (instance != null) {
			// With nothing in progress, the engine is destroyed now and the native result
			// returned; otherwise destruction is left to PlayerHandler and 0 is returned.
			if (this.playState == 0)
    			return destroyEngine();
    		else
    			this.stopPending = true;
		}		
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#addListener(com.meltadex.tts.TtsCallback)
	 */
	@Override
	public void addListener(TtsCallback cb) {
		if (!this.listeners.contains(cb))
			this.listeners.add(cb);
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#addListeners(java.util.ArrayList)
	 */
	@Override
	public void addListeners(ArrayList<TtsCallback> listeners) {
		if (listeners != null) {
			for (TtsCallback cb: listeners) {
				if (!this.listeners.contains(cb))
					this.listeners.add(cb);
			}			
		}
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#speak(byte[])
	 */
	@Override
	public void speak(byte[] text) {
		if (text != null) {
			// Only state 0 accepts text, so a request during synthesis, or after a stop that is
			// not yet processed, gets onPlayError instead of being queued.
			if (this.playState == 0) {
				this.playState = 1;
				executor.execute(new PlayerSynthTask(this, text));
			} else {
				if (this.listeners != null) {
					for (TtsCallback cb: this.listeners)
						cb.onPlayError("play status errer");
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#stop()
	 */
	@Override
	public void stop() {
		if (Tool.isSDKAbove(8)) {
			AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
		}
		
		// Only an active synthesis becomes 2, which makes playSynthesized skip playback.
		if (this.playState == 1)
			this.playState = 2;
		
		synchronized (this.lock) {
			if (this.mediaPlayer != null) {
				// Calling stop on an idle or unprepared player throws IllegalStateException, which
				// is ignored so stop may be called in any state.
				try {
					this.mediaPlayer.stop();
				} catch (IllegalStateException e) {
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#removeListener(com.meltadex.tts.TtsCallback)
	 */
	@Override
	public void removeListener(TtsCallback cb) {
		this.listeners.remove(cb);
	}

	/* (non-Javadoc)
	 * @see com.meltadex.tts.TtsBackend#getListeners()
	 */
	@Override
	public ArrayList<TtsCallback> getListeners() {
		return this.listeners;
	}
    
    private int destroyEngine() {
    	if (Tool.isSDKAbove(8)) {
			AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
		}
    	
    	synchronized (this.lock) {
			if (this.mediaPlayer != null) {
    			this.mediaPlayer.reset();
    			this.mediaPlayer.release();
    			this.mediaPlayer = null;
    		}
		}
    	
		// Clearing the static instance lets the next create build a fresh engine; shutdown still
		// lets an already queued task finish.
		instance = null;
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		return TtsEngine.ivTTS_Destroy();
    }
    
    /**
     * 准备播放器
     */
    private void prepareMediaPlayer() {
		// The player is created once and reused; reset returns it to idle so setDataSource may be
		// called again.
		if (this.mediaPlayer == null) {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setOnPreparedListener(this.preparedListener);
			this.mediaPlayer.setOnCompletionListener(this.completionListener);
		} else
			this.mediaPlayer.reset();
    }
    
    /**
     * 播放合成好的音频文件（回调函数）
     */
    private void playSynthesized() {
		if (this.playState == 1) {
			synchronized (this.lock) {
				prepareMediaPlayer();
				
				try {
					this.mediaPlayer.setDataSource(this.dataDir + "xmgdnavi.wav");	// 播放合成好的音频文件
					// prepare is synchronous, so the file is read here on the main thread; each of
					// the three failures only reports onPlayError to the listeners.
					this.mediaPlayer.prepare();
					this.mediaPlayer.start();
				} catch (IllegalArgumentException e) {
					if (this.listeners != null) {
						for (TtsCallback cb: this.listeners)
							cb.onPlayError(e.toString());
					}
				} catch (IllegalStateException e) {
					if (this.listeners != null) {
						for (TtsCallback cb: this.listeners)
							cb.onPlayError(e.toString());
					}
				} catch (IOException e) {
					if (this.listeners != null) {
						for (TtsCallback cb: this.listeners)
							cb.onPlayError(e.toString());
					}
				}
			}
		}
		// This runs whether playback started, failed or was skipped, so the next speak is accepted
		// while audio is still playing.
		this.playState = 0;
    }
    
    private void reportSynthError() {
    	this.playState = 0;
		if (this.listeners != null) {
			for (TtsCallback cb: this.listeners)
				cb.onParseError("ivTTS_SynthText() fail.");
		}
    }
    
    static Handler getHandler(TtsPlayer player) {
    	return player.handler;
    }
    
    static Context getContext(TtsPlayer player) {
    	return player.context;
    }
    
    static void playFile(TtsPlayer engine) {
    	engine.playSynthesized();
    }
    
    static void handleSynthError(TtsPlayer engine) {
    	engine.reportSynthError();
    }
    
    static int destroy(TtsPlayer engine) {
    	return engine.destroyEngine();
    }
    
    static boolean isStopPending(TtsPlayer engine) {
    	return engine.stopPending;
    }
}
