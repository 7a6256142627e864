/*
 * Traditional Chinese counterpart of the same tables, slot for slot, including the empty first
 * name.
 */
package com.iflytek.i18n;

/**
 * 繁體中文文字表，與其它語言表同一索引同一含義。
 */
class TraditionalChineseStrings {
	static String[] texts = { "請開始說話", "正在識別…", "網絡連接失敗" };
	static String[] labels = { "確定", "取消", "重試" };
	static String[][] textArrays = { { "普通話", "粵語", "英語" } };
	static String[] names = { "", "語音識別", "聲紋驗證" };
	static String[] symbols = { "：", "，", "？" };
}
