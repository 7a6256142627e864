package com.meltadex.tts;

import java.util.ArrayList;

/**
 * 语音播报组件的接口
 */
public interface TtsBackend {
	/** 销毁语音合成引擎 */
	public int release();
	
	/** 注册一个回调函数，会被放进一个回调函数链表 */
	public void addListener(TtsCallback cb);
	
	/**
	 * 把列表中的回调函数增加到内部 listeners 链表中
	 * @param listeners 一个装有 TtsCallback 的列表
	 */
	public void addListeners(ArrayList<TtsCallback> listeners);
	public void speak(byte[] text);	// 记得处理未初始化的情况
	
	/**
	 * 反注册一个回调函数
	 * @param cb 回调函数对象
	 */
	public void removeListener(TtsCallback cb);
	/**
	 * Implementations move a running synthesis to the stopped state so its result is not played.
	 */
	public void stop();
    public ArrayList<TtsCallback> getListeners();
}
