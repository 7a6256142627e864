package com.meltadex.tts;

/**
 * 回调接口
 */
public interface TtsCallback {
	/** 参数解析文本数据时出现异常 */
	void onParseError(String errorInfo);
	
	/** MediaPlayer 在播放音频文件时发生异常 */
	void onPlayError(String errorInfo);
	
	/**
	 * onCompleted fires before audio focus is released; onReady fires before it is requested.
	 */
	void onReady();		// 已结束语音合成，准备播放音频文件
	void onCompleted();	// 已结束语音播报
}
