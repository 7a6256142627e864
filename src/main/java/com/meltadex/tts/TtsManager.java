/*
 * Keeps one TtsManager and one TtsBackend in static fields and forwards calls to that backend;
 * while the backend is null, calls do nothing, return 0 or return an empty list. The four-argument
 * getInstance creates the backend through TtsPlayer.create, and the no-argument form only returns
 * the manager. Settings go straight to the native TtsEngine.ivTTS_SetParam, and mode remembers the
 * last vid so setLanguage can reapply it.
 */
package com.meltadex.tts;

import android.content.Context;

import com.autonavi.xm.navigation.engine.enumconst.GLanguage;
import com.autonavi.xmgd.utility.Tool;

import java.util.ArrayList;

/**
 * 单例模式：实现语音接口对象的单实例
 */
public final class TtsManager {
	
	private static TtsManager instance = null;
	/**
	 * Static and set only through the four-argument getInstance; the no-argument path never creates it.
	 */
	private static TtsBackend engine = null;//语音接口
	/**
	 * Holds the last vid given to setParameterWithMode, even when that call failed; it starts at
	 * 0.
	 */
	private int mode;//接口模式
	
	
	private TtsManager() {
	}
	
	private TtsManager(Context context, String engineBinDirPath, String[] vcLibNames, String dataDir) {
			engine = TtsPlayer.create(context, engineBinDirPath, vcLibNames, dataDir);
	}
	
    /**
     * 返回一个语音播报组件的单实例（必须在前面已经调用过 getInstance(...) 函数，否则 engine 为 null）
     * @return
     */
	public synchronized static TtsManager getInstance() {
		// If this runs first, a later getInstance(context, ...) still creates the engine.
		if ( instance == null ) {
			instance = new TtsManager();
		}
		
		if (engine == null) {
			if(Tool.LOG){
				Tool.LOG_I("autonavi70_hmi", "[TtsService] getService() tts==null");
			}
		}

		return TtsManager.instance;
    }
	
	/**
     * 初始化并返回程序的一个语音播报组件的单实例
     * @param context 程序的 Context 对象
     * @param dataDir 语音合成引擎的数据目录（用来存放临时音频文件）
     * @return 语音播报组件的一个单实例
     */
	public synchronized static TtsManager getInstance(Context context, String engineBinDirPath, String[] vcLibNames, String dataDir) {
		// A fresh manager builds the backend in its constructor. A manager made earlier by the
		// no-argument getInstance, or one whose backend creation returned null, gets another
		// attempt here.
		if (instance == null) {
			instance = new TtsManager(context, engineBinDirPath, vcLibNames, dataDir);
		} else if (engine == null) {
			engine = TtsPlayer.create(context, engineBinDirPath, vcLibNames, dataDir);
		}
		
		if (engine == null) {
			if(Tool.LOG){
				Tool.LOG_I("autonavi70_hmi", "[TtsService] getService(...) tts==null");
			}
		}
		
		return TtsManager.instance;	    
    }

	/** 销毁语音合成引擎 */
	public static void release() {
		if (instance != null) {
			if(engine!=null){
				engine.release();
			}
			// Both fields are cleared even when TtsPlayer.release only deferred destruction
			// because speech was in progress. If the next getInstance(...) runs during that
			// window, TtsPlayer.create returns null.
			engine = null;
			instance = null;
		}
	}

	/**
	 * 语音组建是否可用
	 */
	public static boolean isReady() {
		return engine != null;
	}
	
	/**
	 * 设置朗读参数
	 * 
	 */
	public int setParameter(int parameter) {
		return engine != null ? TtsEngine.ivTTS_SetParam(1282, parameter) : 0;
	}
	
	/**
	 * 设置朗读参数
	 */
	public int setParameterWithMode(int pid,int vid) {
		int ret=0;
		if (engine != null) {
			this.mode=vid;
			ret = TtsEngine.ivTTS_SetParam(pid, vid);
			// The 260 setting is written only after the main setting succeeded: vid 99 writes 1
			// and any other vid writes 0.
			if(ret==0){
				if(vid==99){
					TtsEngine.ivTTS_SetParam(260, 1);
				}else{
					TtsEngine.ivTTS_SetParam(260, 0);
				}
			}
		}
		return ret;
	}
	
	/**
	 * 设置播报语言
	 */
	public void setLanguage(GLanguage language) {
		if (engine != null) {
			if(GLanguage.GLANGUAGE_ENGLISH==language){
				TtsEngine.ivTTS_SetParam(256, 2);
				// 设置入参编号
				int ret = TtsEngine.ivTTS_SetParam(1280, 20);
				// The English branch fixes the 1280 value at 20 and, for mode 99, sets 260 to 0.
				// The other branch restores the saved mode and sets 260 back to 1.
				if(ret==0&&this.mode==99){
					TtsEngine.ivTTS_SetParam(260, 0);
				}
				
			}else{
				TtsEngine.ivTTS_SetParam(256, 1);
				// 设置入参编号
				int ret = TtsEngine.ivTTS_SetParam(1280, this.mode);
				if(ret==0&&this.mode==99){
					TtsEngine.ivTTS_SetParam(260, 1);
				}
			}
		}
	}
	
	/** 注册一个回调函数，会被放进一个回调函数链表 */
	public void addListener(TtsCallback cb) {
		if (engine != null)
			engine.addListener(cb);
	}
	
	/**
	 * 把列表中的回调函数增加到内部 listeners 链表中
	 * @param listeners 一个装有 TtsCallback 的列表
	 */
	public void addListeners(ArrayList<TtsCallback> listeners) {
		if (engine != null)
			engine.addListeners(listeners);
	}
	
	public void speak(byte[] text) {
		if (engine != null && text != null) {
			// An empty array, or one whose first byte is 0, counts as no text and is dropped
			// before it reaches the backend.
			if(text.length==0||text[0]==0){
				return;
			}
			else
			engine.speak(text);
		}
	}
	
	/**
	 * 反注册一个回调函数
	 * @param cb 回调函数对象
	 */
	public void removeListener(TtsCallback cb) {
		if (engine != null)
			engine.removeListener(cb);
	}
	
	/**
	 * 停止语音合成接口调用或语音播报
	 */
	public void stop() {
		if (engine != null)
			engine.stop();
	}
    
    /** 获取注册的回调函数列表 */
	public ArrayList<TtsCallback> getListeners() {
		ArrayList<TtsCallback> listeners = new ArrayList<TtsCallback>();
		return  engine != null ? engine.getListeners() : listeners;
	}
	
}
