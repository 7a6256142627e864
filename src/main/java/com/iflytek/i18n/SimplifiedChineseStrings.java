/*
 * Simplified Chinese tables whose arrays match the English ones in length and order, including the
 * empty first name.
 */
package com.iflytek.i18n;

/**
 * 简体中文文字表，与其它语言表同一索引同一含义。
 */
class SimplifiedChineseStrings {
	static String[] texts = { "请开始说话", "正在识别…", "网络连接失败" };
	static String[] labels = { "确定", "取消", "重试" };
	static String[][] textArrays = { { "普通话", "粤语", "英语" } };
	static String[] names = { "", "语音识别", "声纹验证" };
	static String[] symbols = { "：", "，", "？" };
}
