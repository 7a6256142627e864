// Stand-in for the speech cloud service that the MSC client classes (SpeechProcessor, MscVerifier,
// DataDownloader, VerifyEngine) talk to. It runs in process and works on what it is sent:
// recognition answers with the voiced segments it finds in the 16-bit PCM (pitch from zero crossings
// to 10 Hz, and length), as JSON {"sn","ls","ws"}; the voiceprint service (sub=ivp) keeps the mean pitch of the
// trained audio per auth_id, verify compares with it and identify finds the closest one; password
// lists come from stubs/speech/passwords.txt ("type pwid text" lines) as CRLF lines in the "rse" charset.
package com.iflytek.msc.cloud;

import android.util.Log;

import com.iflytek.speech.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechCloud {
	private static final String TAG = "SpeechCloud";
	/** a 10 ms frame with this RMS is voiced */
	private static final int VOICE_RMS = 600;
	/** this many silent frames close a segment */
	private static final int GAP_FRAMES = 30;

	private static String appid = null;
	private static int lastHandle = 0;
	private static final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final HashMap<String, Integer> voiceprints = new HashMap<String, Integer>();

	public static synchronized void login(String initParam) throws SpeechError {
		String id = params(initParam).get("appid");
		if (id == null || id.isEmpty() || id.equals("null")) {
			throw new SpeechError(2, 10110);
		}
		appid = id;
	}

	public static synchronized boolean logout() {
		appid = null;
		return true;
	}

	public static synchronized int sessionBegin(String params) throws SpeechError {
		if (appid == null) {
			throw new SpeechError(2, 10110);
		}
		Session s = new Session(params(params));
		s.up = params.length();
		sessions.put(++lastHandle, s);
		return lastHandle;
	}

	public static synchronized void audioWrite(int handle, byte[] data, int length, boolean last) throws SpeechError {
		Session s = session(handle);
		s.up += length;
		s.analyse(data, length);
		if (last) {
			s.finish();
		}
	}

	/** 0: nothing new, 1: a new result, 2: the new final result */
	public static synchronized int resultStatus(int handle) throws SpeechError {
		return session(handle).status;
	}

	public static synchronized byte[] getResult(int handle) throws SpeechError {
		Session s = session(handle);
		try {
			byte[] result = s.result().getBytes("utf-8");
			s.down += result.length;
			s.status = 0;
			return result;
		} catch (Exception e) {
			throw new SpeechError(2, 10400);
		}
	}

	public static synchronized int getSessionInfo(int handle, String key) {
		Session s = sessions.get(handle);
		if (s == null) {
			return 0;
		}
		return (int) ("upflow".equals(key) ? s.up : "downflow".equals(key) ? s.down : 0);
	}

	public static synchronized void sessionEnd(int handle, String reason) {
		sessions.remove(handle);
		Log.d(TAG, "session " + handle + " ended: " + reason);
	}

	public static byte[] download(String params) throws SpeechError {
		Map<String, String> p = params(params);
		StringBuilder list = new StringBuilder();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/speech/passwords.txt"))) {
				String[] f = line.split(" ", 3);
				if (f.length == 3 && f[0].equals(p.get("pwdt"))) {
					list.append("pwid").append(f[1]).append(':').append(f[2]).append("\r\n");
				}
			}
			if (list.length() == 0) {
				throw new SpeechError(2, 10106);
			}
			return list.toString().getBytes(p.get("rse"));
		} catch (IOException e) {
			throw new SpeechError(2, 10106);
		}
	}

	private static Session session(int handle) throws SpeechError {
		Session s = sessions.get(handle);
		if (s == null) {
			throw new SpeechError(2, 10114);
		}
		return s;
	}

	private static Map<String, String> params(String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : String.valueOf(params).split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return map;
	}

	private static String closest(int pitch) {
		String best = null;
		for (Map.Entry<String, Integer> e : voiceprints.entrySet()) {
			if (best == null || Math.abs(e.getValue() - pitch) < Math.abs(voiceprints.get(best) - pitch)) {
				best = e.getKey();
			}
		}
		return best;
	}

	private static final class Session {
		final Map<String, String> params;
		final int frameLength;
		long up, down;
		int status = 0;
		/** {length in ms, pitch in Hz} of each closed segment */
		final ArrayList<int[]> segments = new ArrayList<int[]>();
		int reported = 0, sn = 0;
		JSONObject voiceprint = null;
		// the 10 ms frame being filled
		int frameSamples, frameCrossings, previous;
		long frameSquares;
		// the open segment: frames from its first to its last voiced frame, voiced frames, their crossings
		int spanFrames, voicedFrames, crossings, silentFrames;

		Session(Map<String, String> params) {
			this.params = params;
			String rate = params.get("rate");
			frameLength = (rate == null ? 16000 : Integer.parseInt(rate)) / 100;
		}

		void analyse(byte[] data, int length) {
			for (int i = 0; i + 1 < length; i += 2) {
				int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
				frameSquares += sample * sample;
				if ((sample < 0) != (previous < 0)) {
					frameCrossings++;
				}
				previous = sample;
				if (++frameSamples == frameLength) {
					frame(Math.sqrt(frameSquares / frameLength) > VOICE_RMS);
					frameSamples = frameCrossings = 0;
					frameSquares = 0;
				}
			}
		}

		void frame(boolean voiced) {
			if (voiced) {
				spanFrames += silentFrames + 1;
				silentFrames = 0;
				voicedFrames++;
				crossings += frameCrossings;
			} else if (spanFrames > 0 && ++silentFrames >= GAP_FRAMES) {
				closeSegment();
			}
		}

		void closeSegment() {
			// crossings per 10 ms frame * 100 frames per second / 2 crossings per period, to 10 Hz
			segments.add(new int[] { spanFrames * 10, Math.round(crossings * 5f / voicedFrames) * 10 });
			spanFrames = voicedFrames = crossings = silentFrames = 0;
			if (!"true".equals(params.get("grt"))) {
				status = 1;
			}
		}

		void finish() throws SpeechError {
			if (spanFrames > 0) {
				closeSegment();
			}
			if ("ivp".equals(params.get("sub"))) {
				voiceprint = verify();
			}
			status = 2;
		}

		String result() throws JSONException {
			if (voiceprint != null) {
				return voiceprint.toString();
			}
			JSONArray ws = new JSONArray();
			for (; reported < segments.size(); reported++) {
				int[] s = segments.get(reported);
				ws.put(s[1] + "Hz " + s[0] + "ms");
			}
			return new JSONObject().put("sn", ++sn).put("ls", status == 2).put("ws", ws).toString();
		}

		JSONObject verify() throws SpeechError {
			if (segments.isEmpty()) {
				throw new SpeechError(2, 10118);
			}
			long ms = 0, weighted = 0;
			for (int[] s : segments) {
				ms += s[0];
				weighted += (long) s[0] * s[1];
			}
			int pitch = (int) (weighted / ms);
			String sst = params.get("sst");
			String authid = params.get("auth_id");
			int score = 100;
			if ("train".equals(sst)) {
				voiceprints.put(authid, pitch);
			} else {
				if ("identify".equals(sst)) {
					authid = closest(pitch);
				}
				Integer model = voiceprints.get(authid);
				if (model == null) {
					throw new SpeechError(2, 10116);
				}
				score = Math.max(0, 100 - 100 * Math.abs(pitch - model) / model);
			}
			try {
				return new JSONObject().put("sst", sst).put("auth_id", authid).put("score", score)
						.put("accepted", score >= 90);
			} catch (JSONException e) {
				throw new SpeechError(2, 10400);
			}
		}
	}
}
