package com.iflytek.speech;

/**
 * 语音错误：第一个参数是错误类型，第二个是错误码。
 * <br>错误码：20001 无网络，20002 等待结果超时，20006 录音失败，20999 其它异常（客户端）；
 * 10106 参数无效，10110 未登录，10114 会话无效，10116 无声纹模型，10118 没有语音，10400 结果无法解析（服务）。
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super("error type " + errorType + ", code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
