/*
 * Base for speech modules: release delegates to the subclass's destroy, and getInitParam builds
 * the login string, e.g. appid abc gives appid=abc.
 */
package com.iflytek.msc.module;

import android.content.Context;
import android.text.TextUtils;

/**
 * 语音模块的基类：保存上下文、应用授权令牌和当前会话对象。
 */
public abstract class SpeechModule {
	protected Context context;
	/** 当前会话对象 */
	protected Object mscer = null;
	private final String appid;

	protected SpeechModule(Context context, String appid) {
		this.context = context;
		this.appid = appid;
	}

	/** 登录服务所需的参数。 */
	public String getInitParam() {
		return "appid=" + appid;
	}

	/** 有应用授权令牌时模块才可工作。 */
	protected boolean isAvailable() {
		// A null or empty appid leaves the module unavailable.
		return !TextUtils.isEmpty(appid);
	}

	protected abstract boolean destroy();

	/**
	 * 释放模块。
	 * @return 释放成功时为true
	 */
	public boolean release() {
		return destroy();
	}
}
