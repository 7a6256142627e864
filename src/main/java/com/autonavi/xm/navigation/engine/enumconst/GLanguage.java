/*
 * Two speaking languages; the TTS engine is set to one before each sentence.
 */
package com.autonavi.xm.navigation.engine.enumconst;

/**
 * 播报语言
 */
public enum GLanguage {
	GLANGUAGE_CHINESE,
	GLANGUAGE_ENGLISH
}
