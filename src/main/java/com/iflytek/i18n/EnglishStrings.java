package com.iflytek.i18n;

/**
 * English strings, same index same meaning as the other tables.
 */
class EnglishStrings {
	static String[] texts = { "Please start speaking", "Recognizing...", "Network connection failed" };
	static String[] labels = { "OK", "Cancel", "Retry" };
	static String[][] textArrays = { { "Mandarin", "Cantonese", "English" } };
	static String[] names = { "", "Speech recognition", "Voiceprint verification" };
	static String[] symbols = { ": ", ", ", "?" };
}
