/*
 * Runs one speech recognition session as a state machine, where each runStateMachine call performs
 * the step for the current state. The steps are CONNECT (network check, engine init), START_RECORD
 * (start the recorder and the processor session), RECORDING (feed one queued block, report volume
 * and results, check timeout), STOP_RECORD (drain the queue, end audio) and WAIT_RESULT (deliver
 * results, wait). Audio arrives through onAudioData into pendingAudio. The state-machine step
 * polls blocks from there, feeds them to the processor and moves them into processedAudio. Final
 * or pausing results, errors and end of speech lead to exitSession. onSessionEnd then closes the
 * processor session with a reason and calls onCancel or onEnd on the listener.
 */
package com.iflytek.msc.recognition;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.audio.AudioRecorder;
import com.iflytek.audio.AudioRecorder.AudioDataListener;
import com.iflytek.engine.EngineMode;
import com.iflytek.msc.session.RecognizerBase;
import com.iflytek.msc.util.Logger;
import com.iflytek.msc.util.NetworkChecker;
import com.iflytek.msc.util.ResultParser;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ClassName: RecognitionSession
 */
public class RecognitionSession extends RecognizerBase implements
		AudioDataListener {
	/**
	 * Static, so all sessions share these counters. onSessionEnd overwrites them from the
	 * processor, so they hold the traffic of the most recently ended session.
	 */
	public static int upFlow = 0;// 上行流量
	public static int downFlow = 0;// 下行流量
	/**
	 * Volatile so the listener assigned in startListening is visible to the threads that later
	 * invoke the callbacks.
	 */
	protected volatile RecognizerListener listener = null;
	/**
	 * Set when recording starts; processAudioLoop ends speech once the time elapsed since this
	 * value exceeds speechTimeout.
	 */
	protected long startTime = 0;

	/**
	 * Recomputed from the scene in configureTimeout and passed to beginSession.
	 */
	protected boolean smsMode = true;
	protected SpeechProcessor processor = new SpeechProcessor();
	
	protected AudioRecorder recorder = null;
	protected String scene = null;
	protected String params = null;

	/**
	 * pendingAudio holds blocks not yet fed to the processor; pollAudio moves each fed block into
	 * processedAudio, preserving arrival order.
	 */
	protected ConcurrentLinkedQueue<byte[]> pendingAudio = null;
	protected ConcurrentLinkedQueue<byte[]> processedAudio = null;

	public RecognitionSession(Context context) {
		super(context);
		pendingAudio = new ConcurrentLinkedQueue<byte[]>();
		processedAudio = new ConcurrentLinkedQueue<byte[]>();
	}
	
	/**
	 * The caller's queue is used directly as pendingAudio, so blocks the caller adds later are
	 * consumed too; UploadSession relies on this to feed prepared audio.
	 */
	public RecognitionSession(ConcurrentLinkedQueue<byte[]> audioBlocks,Context context) {
		super(context);
		processedAudio = new ConcurrentLinkedQueue<byte[]>();
		
		this.pendingAudio = audioBlocks;
	}
	
	//记录结果时间，并回传识别结果
	private void finishRecognition(boolean isPause) throws SpeechError, UnsupportedEncodingException {
			
		// Stored so finishSession can pass it to waitResult as the reference point for the result
		// timeout.
		resultTime = SystemClock.elapsedRealtime();
		//如果需要返回结果， 则直接返回结果
		if(shouldReturnResult()){
			// When results are expected at the endpoint, the full parse is delivered and the
			// session exits. Otherwise deliverResults exits only if it treats the result as a
			// pause.
			deliverFinalResults();
		}else {
			//如果不需要返回结果，则先返回部分结果
			deliverResults(isPause);
		}
	}
	
	private void handleProcessState() throws SpeechError, UnsupportedEncodingException {
		//根据处理状态回传识别结果
		SpeechProcessor.ProcessState ps = processor.getProcessState();
		// HAS_RESULT delivers a result that may keep the session going, RESULT_OVER forces it to
		// end, and NO_RESULT delivers nothing.
		switch (ps) {
		case HAS_RESULT:
			finishRecognition(false);
			break;
			
		case RESULT_OVER:
			finishRecognition(true);
			break;

		case NO_RESULT:
			break;
			
		default:
			break;
		}
	}
	
	//是否在endpointing阶段回回传语音识别结果
	private boolean shouldReturnResult(){
		// True when sub-parameters were supplied to startListening, or when the "grt" parameter is
		// true.
		return  !TextUtils.isEmpty(params) || getParams().getBoolean("grt");
	}
	
	private void releaseRecorder() {
		// Nulling after stop lets drainAudio, finishSession and onSessionEnd all call this while
		// stopping the recorder only once.
		if (this.recorder != null) {
			this.recorder.stop();
			this.recorder = null;
		}
	}
	
	void startRecording() throws SpeechError, IOException,
			InterruptedException {
		Logger.log("start  record");

		recorder = new AudioRecorder(SpeechConfig.getSampleRate(), SpeechConfig.getFrameSize());
		// The listener is attached only if the session is not already exiting, so a session
		// cancelled during startup never queues recorded audio.
		if (state != SessionState.EXITING) {
			recorder.setListener(this);
		}
		startTime = SystemClock.elapsedRealtime();
		// Uses the scene and sub-parameters from startListening and the smsMode chosen in
		// configureTimeout.
		processor.beginSession(context, scene, getParams(), params, smsMode);
		if (state != SessionState.EXITING && this.listener != null)
			listener.onBeginOfSpeech();

		setState(SessionState.RECORDING);
	}

	@Override
	public void onError(SpeechError e) {
		error = e;
		exitSession();
	}

	public synchronized void startListening(String scene, String param,
			String subParams, RecognizerListener listener) {
		this.listener = listener;
		// With no scene and no sub-parameters, the scene becomes "sms", which configureTimeout
		// treats as the SMS case with a 30000 ms default timeout.
		if(TextUtils.isEmpty(scene) && TextUtils.isEmpty(subParams)){
			//表明通过setParam进行设置
			this.scene = "sms";			
		}else{
			this.scene = scene;
		}
		setParams(param);
		this.params = subParams;
		Logger.log("startListening called");
		start();
	}

	public void deliverResults(boolean isPause) throws SpeechError,
			UnsupportedEncodingException {
		// The session pauses if the caller asked, if the parser flagged the last result, or if any
		// semantic items were parsed; for example, a HAS_RESULT carrying one semantic item still
		// ends the session.
		boolean epPause = isPause;
		RecognizerResult rr = new RecognizerResult();
		rr.text = ResultParser.parseText(processor.getResult(), "utf-8");

		ResultParser.parseSemanteme(rr, processor.getResult(), "utf-8");

		if (!epPause && ResultParser.lastResult) {
			epPause = true;
		}
		if (!epPause && rr.semanteme.size() > 0) {
			epPause = true;
		}

		if (this.listener != null && state != SessionState.EXITING) {
			// With returnRawText set, the listener receives the processor's raw bytes as a single
			// text result instead of the parsed one.
			if (!returnRawText) {
					
					ArrayList<RecognizerResult> tmpResults = new ArrayList<RecognizerResult>();
					tmpResults.add(rr);
					listener.onResults(tmpResults, epPause);
			} else {
				ArrayList<RecognizerResult> tmpResults = getPartialResults();
				listener.onResults(tmpResults, epPause);
			}
		}
		// The listener is notified before exitSession, so it sees the result while the session is
		// still active.
		if(epPause){
			exitSession();
		}
	}

	public void enqueueAudio(byte[] buffer) {
		// Null or empty blocks are dropped, so every queued block has at least one byte for
		// processAudio.
		if (null == buffer || buffer.length == 0) {
			return;
		}
		pendingAudio.add(buffer);
	}

	@Override
	public void onAudioData(byte[] buffer, int length) {
		if (length > 0 && state != SessionState.EXITING) {
			// Copies exactly length bytes into a fresh array, so the queued block does not share
			// storage with the passed buffer.
			byte[] tmpBuffer = new byte[length];
			System.arraycopy(buffer, 0, tmpBuffer, 0, length);
			enqueueAudio(tmpBuffer);
		}
	}

	protected void processAudio(byte[] buffer, boolean isCheckVolume)
			throws SpeechError {
		long start = System.currentTimeMillis();
		int volume = 0;
		// Every block is written to the processor. Endpoint and volume checks run only when
		// isCheckVolume is true, and a detected end point leads to STOP_RECORD through
		// notifyEndOfSpeech.
		processor.writeAudio(buffer, buffer.length);

		if (isCheckVolume) {
			if (processor.isEndOfSpeech()) {
				Logger.log("VadCheck Time: Vad End Point");
				
				notifyEndOfSpeech();
			} else {
				volume = processor.getVolume();
				notifyVolume(buffer, volume);
				long cost = System.currentTimeMillis() - start;
				Logger.log("VadCheck Time:" + cost + " Volume=" + volume);
			}
		}
	}
	
	void drainAudio() throws SpeechError, IOException,
	InterruptedException {
		// Only one block is consumed per call, so STOP_RECORD repeats across runStateMachine calls
		// until the queue is empty. Only then does endAudio run and the state move to WAIT_RESULT.
		releaseRecorder();
		if (!pollAudio(true)) {
			processor.endAudio();
			setState(SessionState.WAIT_RESULT);
		}
	}

	@Override
	public void destroy() {
		if (recorder != null) {
			recorder.stop();
		}
		super.destroy();
	}

	public void notifyVolume(byte[] audioBuffer, int volume) {
		if (listener != null && state != SessionState.EXITING) {
			listener.onVolumeChanged(volume);
		}
	}

	public boolean pollAudio(boolean isCheckVolume) throws SpeechError {
		boolean bRet = false;
		byte[] buffer = null;
		if (pendingAudio.size() == 0)
			return bRet;
		else {
			buffer = pendingAudio.poll();
		}

		// The block is stored before processing, so it is kept in processedAudio even if
		// processAudio throws.
		processedAudio.add(buffer);
		processAudio(buffer, isCheckVolume);
		bRet = true;
		return bRet;

	}

	@Override
	protected void runStateMachine() throws Exception {
		// Each call performs at most one step for the current state, then lets the base class run
		// its own handling.
		if (state == SessionState.CONNECT) {
			connect();
		} else if (state == SessionState.START_RECORD) {
			startRecording();
		} else if (state == SessionState.RECORDING) {
			processAudioLoop();
		} else if (state == SessionState.STOP_RECORD) {
			drainAudio();
		} else if (state == SessionState.WAIT_RESULT) {
			finishSession();
		}

		super.runStateMachine();
	}

	@Override
	protected void onSessionEnd() {
		Logger.log("onSessionEnd");

		releaseRecorder();

	      //日志相关处理--start
        upFlow = processor.getSessionInfo("upflow");
        downFlow = processor.getSessionInfo("downflow");
        
        // A user cancel takes precedence over a stored error when choosing the reason passed to
        // endSession.
        if (userCancel) {
        	processor.endSession("user abort");
        } else if (error != null) {
			processor.endSession("error" + error.getErrorCode());
		} else {
			processor.endSession("success");
		}
        super.onSessionEnd();
        //日志处理--end
		
		if (this.listener != null) {
			if (userCancel) {
				Logger.log("RecognizerListener#onCancel");
				listener.onCancel();
			} else {
				Logger.log("RecognizerListener#onEnd");
				listener.onEnd(error);
			}
		}
	}

	/**
	 * Moves any still-pending blocks into processedAudio, so the returned queue holds all received
	 * audio in arrival order. This empties pendingAudio.
	 */
	public ConcurrentLinkedQueue<byte[]> getProcessedAudio() {
		byte[] buffer = null;
		while ((buffer = pendingAudio.poll()) != null)
			processedAudio.add(buffer);
		return processedAudio;
	}

	/**
	 * 中止录音，并进入停止录音状态
	 */
	public synchronized boolean endRecognize() {
		boolean ret = true;
		// Succeeds only while recording; any other state logs the state and returns false without
		// stopping anything.
		if (state != SessionState.RECORDING) {
			Logger.log("endRecognize fail  status is :" + state);
			return false;
		} else {
			if (this.recorder != null) {
				this.recorder.stop();
			}
			setState(SessionState.STOP_RECORD);
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected void configureTimeout() {
		//根据场景设定超时阈值
		int timeout = 20000;
		//判断是否为短信场景
		smsMode = true;
		if (TextUtils.isEmpty(this.scene) || !this.scene.contains("sms")) {
			smsMode = false;
			timeout = 20000;
		} else {
			timeout = 30000;
		}
		
		timeout = getParams().getInt(
				"speech_timeout", timeout);
		this.speechTimeout = timeout;
		Logger.log("mSpeechTimeOut=" + speechTimeout);
		super.configureTimeout();
	}
	
	public void notifyEndOfSpeech() {
		// The RECORDING check means only the first end point, whether from the endpoint check or
		// the timeout, acts. endRecognize leaves RECORDING, so onEndOfSpeech fires once.
		if (SessionState.RECORDING == state) {
			this.endRecognize();
			if (this.listener != null) {
				 
				listener.onEndOfSpeech();
			}
		}
	}
	
	public ArrayList<RecognizerResult> getPartialResults() {
		ArrayList<RecognizerResult> tmpResults = new ArrayList<RecognizerResult>();
		try {
			RecognizerResult rr = new RecognizerResult();
			// When the processor has no result, the list is returned empty.
			if(processor.getResult() != null){
				rr.text = new String(processor.getResult(), "utf-8");
				tmpResults.add(rr);
			}
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return tmpResults;
	}
	
	public void deliverFinalResults() throws SpeechError,
			UnsupportedEncodingException {

		if (this.listener != null && state != SessionState.EXITING) {
			if(!returnRawText){
			ArrayList<RecognizerResult> tmpResults = null;
			// Cloud and local engines return different formats, so each uses its own parser.
			if (!EngineMode.isLocal(getParams())) {
				tmpResults = ResultParser.parseResults(processor.getResult(), "utf-8");
			} else {
				tmpResults = ResultParser.parseLocalResults(processor.getResult(),"utf-8");
			}
			listener.onResults(tmpResults, true);
			}else{
				ArrayList<RecognizerResult> tmpResults = getPartialResults();
				listener.onResults(tmpResults, true);
			}
		}
		// The session exits even when no listener is attached or the session is already exiting.
		exitSession();
	}
	
	void connect() throws SpeechError, IOException {
		Logger.log("start connecting");

		if (!EngineMode.isLocal(getParams())) {
			// The network is checked only for non-local engines, before the engine is initialized
			// with the recognizer's init parameters.
			NetworkChecker.check(context);
		}

		SpeechProcessor.initialize(context, SpeechRecognizer.getRecognizer()
				.getInitParam());
		
		setState(SessionState.START_RECORD);
	}
	
	void processAudioLoop() throws SpeechError, IOException, InterruptedException {
		if (pollAudio(true)) {
			// Results are checked only after a block has been fed. When the queue is empty, the 20
			// ms sleep keeps the loop from spinning.
			if (processor.hasResult()) {
				//有识别结果时，处理相应的回调
				handleProcessState();
			}
		} else {
			Thread.sleep(20);
		}

		// For example, with speechTimeout 20000, the first loop iteration after 20 s of recording
		// ends speech even without an end point.
		if (SystemClock.elapsedRealtime() - startTime > speechTimeout) {
			notifyEndOfSpeech();
		}
	}
	
	void finishSession() throws SpeechError,
			InterruptedException, UnsupportedEncodingException {
		releaseRecorder();

		// One last result check runs here. If that check did not exit the session, a 100 ms pause
		// precedes waitResult, which waits from resultTime up to resultTimeout.
		handleProcessState();
		
		if (state == SessionState.WAIT_RESULT) {
			Thread.sleep(100);
		}
		
		waitResult(resultTime, resultTimeout);
	}
}
