/*
 * Runs a recognition session on its own thread: start calls configureTimeout, enters CONNECT and
 * calls runStateMachine repeatedly until the state is EXITING. An exception ends the loop and is
 * kept in error, a SpeechError as is and any other wrapped as 20999 with its cause; exitSession
 * and onSessionEnd then run after a normal end or any caught Exception. state is volatile and
 * written under the object's lock, so a destroy from another thread is seen by the loop.
 */
package com.iflytek.msc.session;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.speech.SpeechError;

/**
 * 识别会话的基类：在自己的线程上从CONNECT到EXITING逐步运行状态机，结束后调用onSessionEnd。
 */
public abstract class RecognizerBase {

	public enum SessionState {
		CONNECT, START_RECORD, RECORDING, STOP_RECORD, WAIT_RESULT, EXITING
	}

	/** 等待结果的超时，毫秒 */
	private static final int RESULT_TIMEOUT = 10000;

	protected volatile SessionState state = null;
	protected volatile SpeechError error = null;
	protected Context context;
	protected volatile boolean userCancel = false;
	protected boolean returnRawText = false;
	protected long resultTime = 0;
	protected int resultTimeout = 0;
	protected int speechTimeout = 0;
	private Bundle params = new Bundle();

	protected RecognizerBase(Context context) {
		this.context = context;
	}

	public void start() {
		new Thread("RecognizerBase") {
			public void run() {
				try {
					configureTimeout();
					setState(SessionState.CONNECT);
					while (state != SessionState.EXITING) {
						runStateMachine();
					}
				} catch (SpeechError e) {
					error = e;
				} catch (Exception e) {
					error = new SpeechError(1, 20999);
					error.initCause(e);
				}
				exitSession();
				onSessionEnd();
			}
		}.start();
	}

	/**
	 * 参数形如 key=value,key=value；true/false 存为布尔值，整数存为int，其它存为字符串。
	 * raw_text=true 时返回服务的原始文本。
	 */
	public void setParams(String params) {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(params)) {
			// E.g. "a=1, b=true,c=x,=y,d" stores int 1, boolean true and string x; "=y" has no key
			// and "d" no equals sign, so both are skipped.
			for (String pair : params.split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String key = pair.substring(0, eq).trim();
					String value = pair.substring(eq + 1).trim();
					if (value.equals("true") || value.equals("false")) {
						bundle.putBoolean(key, Boolean.parseBoolean(value));
					} else if (value.matches("-?\\d{1,9}")) {
						bundle.putInt(key, Integer.parseInt(value));
					} else {
						bundle.putString(key, value);
					}
				}
			}
		}
		// The previous params are replaced, not merged; raw_text reads false when absent.
		this.params = bundle;
		returnRawText = bundle.getBoolean("raw_text");
	}

	public Bundle getParams() {
		return params;
	}

	/** 会话一旦进入EXITING就不再改变状态；进入WAIT_RESULT时开始计算等待结果的时间。 */
	public synchronized void setState(SessionState newState) {
		if (state != SessionState.EXITING) {
			state = newState;
			if (newState == SessionState.WAIT_RESULT) {
				resultTime = SystemClock.elapsedRealtime();
			}
		}
	}

	public synchronized void exitSession() {
		state = SessionState.EXITING;
	}

	/** 每轮检查一次：自since起超过timeout毫秒仍在等待时以超时错误结束会话。 */
	public void waitResult(long since, int timeout) throws SpeechError {
		if (state != SessionState.EXITING && SystemClock.elapsedRealtime() - since > timeout) {
			throw new SpeechError(1, 20002);
		}
	}

	protected void runStateMachine() throws Exception {
	}

	protected void onSessionEnd() {
	}

	protected void configureTimeout() {
		resultTimeout = RESULT_TIMEOUT;
	}

	/** 取消正在进行的会话：以用户取消结束。 */
	public synchronized void destroy() {
		if (state != SessionState.EXITING) {
			userCancel = true;
			exitSession();
		}
	}
}
