/*
 * Mutable holder; text starts empty and semanteme as an empty list.
 */
package com.iflytek.speech;

import java.util.ArrayList;

/**
 * 一条识别结果。
 */
public class RecognizerResult {
	public String text = "";
	public ArrayList<String> semanteme = new ArrayList<String>();
}
