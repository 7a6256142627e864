package com.meltadex.tts;

/**
 * 语音合成配置
 */
public final class TtsConfig {

	/** 文本的代码页：65001 为 UTF-8 */
	public static int codePage = 65001;
}
