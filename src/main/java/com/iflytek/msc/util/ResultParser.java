/*
 * Turns the service's JSON result bytes into RecognizerResult objects; every public method decodes
 * the bytes with the given charset through parse, which also sets lastResult from ls. A null or
 * malformed result raises SpeechError 10400 and leaves lastResult false; an unknown charset raises
 * UnsupportedEncodingException. lastResult is one static shared by all callers.
 */
package com.iflytek.msc.util;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 解析服务返回的识别结果：JSON对象，"sn"序号，"ls"是否最后一条，"ws"识别出的词，"sem"语义项（可无）。
 */
public class ResultParser {
	/** 最近解析的结果是否为会话的最后一条，每次解析都会重新设置。 */
	public static boolean lastResult = false;

	public static String parseText(byte[] result, String charset) throws SpeechError, UnsupportedEncodingException {
		JSONArray ws = parse(result, charset).optJSONArray("ws");
		StringBuilder text = new StringBuilder();
		for (int i = 0; ws != null && i < ws.length(); i++) {
			// Words are joined with single spaces: ["a","b"] gives "a b"; no ws array gives an
			// empty string.
			text.append(i == 0 ? "" : " ").append(ws.optString(i));
		}
		return text.toString();
	}

	public static void parseSemanteme(RecognizerResult rr, byte[] result, String charset) throws SpeechError,
			UnsupportedEncodingException {
		JSONArray sem = parse(result, charset).optJSONArray("sem");
		for (int i = 0; sem != null && i < sem.length(); i++) {
			rr.semanteme.add(sem.optString(i));
		}
	}

	/** 云端结果：一整句。 */
	public static ArrayList<RecognizerResult> parseResults(byte[] result, String charset) throws SpeechError,
			UnsupportedEncodingException {
		RecognizerResult rr = new RecognizerResult();
		// The bytes are parsed twice, once for the text and once for the semantic items; both
		// passes set lastResult to the same value.
		rr.text = parseText(result, charset);
		parseSemanteme(rr, result, charset);
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(rr);
		return results;
	}

	/** 本地引擎结果：每个词一条。 */
	public static ArrayList<RecognizerResult> parseLocalResults(byte[] result, String charset) throws SpeechError,
			UnsupportedEncodingException {
		JSONArray ws = parse(result, charset).optJSONArray("ws");
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		for (int i = 0; ws != null && i < ws.length(); i++) {
			RecognizerResult rr = new RecognizerResult();
			rr.text = ws.optString(i);
			results.add(rr);
		}
		return results;
	}

	private static JSONObject parse(byte[] result, String charset) throws SpeechError, UnsupportedEncodingException {
		// Cleared first, so a failed parse never leaves the previous result's flag behind.
		lastResult = false;
		if (result == null) {
			throw new SpeechError(2, 10400);
		}
		try {
			JSONObject json = new JSONObject(new String(result, charset));
			lastResult = json.optBoolean("ls");
			return json;
		} catch (JSONException e) {
			throw new SpeechError(2, 10400);
		}
	}
}
