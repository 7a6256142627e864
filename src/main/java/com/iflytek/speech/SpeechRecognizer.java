/*
 * Keeps at most one recognizer: createRecognizer builds it on the first call and later returns it
 * unchanged, ignoring new arguments. destroy, reached through release, clears it so the next
 * createRecognizer builds a fresh one.
 */
package com.iflytek.speech;

import android.content.Context;

import com.iflytek.msc.module.SpeechModule;

/**
 * 语音识别模块，识别会话通过它登录服务。
 */
public class SpeechRecognizer extends SpeechModule {

	private static SpeechRecognizer instance = null;

	/**
	 * 获取识别器的静态实例，之后的调用返回第一个实例。
	 * @param context 上下文对象
	 * @param appid 应用授权令牌
	 */
	public static SpeechRecognizer createRecognizer(Context context, String appid) {
		if (instance == null) {
			instance = new SpeechRecognizer(context, appid);
		}
		return instance;
	}

	/** @return 已创建的识别器，未创建时为null */
	public static SpeechRecognizer getRecognizer() {
		return instance;
	}

	private SpeechRecognizer(Context context, String appid) {
		super(context, appid);
	}

	@Override
	protected boolean destroy() {
		instance = null;
		return true;
	}
}
