/*
 * Runs voiceprint identify, verify and train sessions through a single shared verifier, and
 * fetches the lists of password phrases those sessions use. Each session creates a new MscVerifier
 * and passes it the caller's listener wrapped in MainThreadListener, which posts every callback to
 * a Handler on the main looper. Password lists are looked up by type in passwordCache first; on a
 * miss a DataDownloader fetches them with a PasswordDownloadListener, which the static helpers let
 * parse the data and read or replace the cache. createVerifier must run before getVerifier returns
 * anything, and destroy clears the instance only if the engine release succeeds.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.msc.module.SpeechModule;
import com.iflytek.msc.util.DebugLog;
import com.iflytek.msc.verify.MscVerifier;
import com.iflytek.msc.verify.VerifyEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 身份验证类。
 */
public class SpeechVerify extends SpeechModule{
	
	/**
	 * Created on the first createVerifier call and shared after that; destroy resets it to null.
	 */
	private static SpeechVerify instance = null;
	/**
	 * Maps a password type (the fileType or pwdt value) to its parsed list; stays null until
	 * setPasswordCache assigns a map.
	 */
	private HashMap<String, ArrayList<PassWord>> passwordCache = null;
	
	/**
	 * 获取身份验证的静态实例。
	 * @param context 上下文对象
	 * @param appid 应用授权令牌
	 * @return 验证器对象
	 */
	public static SpeechVerify createVerifier(Context context, final String appid){
		// Later calls return the existing verifier and ignore their context and appid arguments.
		if( instance == null){
			instance = new SpeechVerify(context, appid);
		}
		return instance;
	}
	
	/**
	 * 获取身份验证的静态实例。
	 * <br>调用该方法需要先调用createVerifier的生成方法。
	 * @return 已创建的验证器对象,未创建时为null
	 */
	public static SpeechVerify getVerifier(){
		return instance;
	}
	
	private SpeechVerify(Context context, final String appid){
		super(context, appid);
	}
	
	/**
	 * 释放验证引擎，成功时清除静态实例。
	 */
	@Override
	protected boolean destroy(){
		// With no instance there is nothing to release, so this returns true. If release fails,
		// the instance is kept so destroy can be called again.
		if(instance != null){
        	boolean released = VerifyEngine.release();
        	if( released ){
        		instance = null;
        	}
        	return released;
        }
		return true;
	}

	// 下载回调通过以下方法访问私有成员
	static ArrayList parsePasswordList(SpeechVerify verifier, byte[] data, String pwdt) {
		return verifier.parsePasswords(data, pwdt);
	}

	static HashMap getPasswordCache(SpeechVerify verifier) {
		return verifier.passwordCache;
	}

	/**
	 * Replaces the whole map rather than merging entries into it.
	 */
	static void setPasswordCache(SpeechVerify verifier, HashMap passwordCache) {
		verifier.passwordCache = passwordCache;
	}

  //将回调转发到主线程执行
    final class MainThreadListener implements VerifyListener{
    	
    	public MainThreadListener(VerifyListener listener){
    		this.listener = listener;
    	} 
    	
    	@Override
    	public void onRegister(VerifyResult result)
    	{
    		// The result is kept in a field because the message carries no object here;
    		// handleMessage reads the field back on the main thread.
    		this.result = result;
    		Message msg = handler.obtainMessage(MSG_REGISTER);
            handler.sendMessage(msg);
    	}
    	
    	@Override
    	public void onEnd(VerifyResult result, SpeechError error) {
    		this.result = result;
    		// The error travels as msg.obj and is cast back to SpeechError in handleMessage.
    		Message msg = handler.obtainMessage(MSG_END, error);
			handler.sendMessage(msg);
		
    	}


		@Override
		public void onBeginOfSpeech() {
			Message msg = handler.obtainMessage(MSG_BEGIN_OF_SPEECH, 0, 0, null);
            handler.sendMessage(msg);
		}

		@Override
		public void onEndOfSpeech() {
			Message msg = handler.obtainMessage(MSG_END_OF_SPEECH, 0, 0, null);
            handler.sendMessage(msg);
		}

		@Override
		public void onBufferReceived(byte[] audio) {
			 Message msg = handler.obtainMessage(MSG_BUFFER_RECEIVED, 0, 0, audio);
             handler.sendMessage(msg);
		}
		
		@Override
		public void onCancel() {
			Message msg = handler.obtainMessage(MSG_CANCEL);
            handler.sendMessage(msg);
		}
		
		private static final int MSG_END = 0;
    	private static final int MSG_BUFFER_RECEIVED = 1;
    	private static final int MSG_BEGIN_OF_SPEECH = 2;
    	private static final int MSG_END_OF_SPEECH = 3;
    	private static final int MSG_REGISTER = 4;
    	private static final int MSG_CANCEL = 5;

    	private VerifyListener listener = null;
    	private VerifyResult result = null;

    	/**
    	 * Tied to the main looper, so handleMessage runs on the main thread whatever thread posted
    	 * the message. With a null listener each message is dropped.
    	 */
    	private Handler handler = new Handler(Looper.getMainLooper()){
			  
			       public void handleMessage(Message msg){
					   	switch(msg.what){
					   		case MSG_END:
					   			if(listener != null){
					   				listener.onEnd(result, (SpeechError) msg.obj);
		                        }
		                        break;
		                        
					   		case MSG_REGISTER:
					   			if(listener != null){
					   				listener.onRegister(result);
		                        }
					   			break;
					   			
					   		case MSG_BUFFER_RECEIVED:
					   			if(listener != null){
					   				listener.onBufferReceived((byte[]) msg.obj);
		                        }
		                        break;
		                        
					   		case MSG_BEGIN_OF_SPEECH:
					   			if(listener != null){
					   				listener.onBeginOfSpeech();
		                        }
		                        break;
		                        
					   		case MSG_END_OF_SPEECH:
					   			if(listener != null){
					   				listener.onEndOfSpeech();
		                        }
		                        break;
		                        
					   		case MSG_CANCEL:
					   			if(listener != null){
					   				listener.onCancel();
		                        }
		                        break;

						   	default:
					   		   break;
						}
			       }
			  };
    }
    
    private void startVerify(String text, String authid, String type, VerifyListener listener){
    	
    	// An unavailable module is reported through onEnd with a SpeechError(19, 30000), posted to
    	// the main thread, and no engine is created.
    	if(!isAvailable()){
    		new MainThreadListener(listener).onEnd(null, new SpeechError(19, 30000));
    		return;
    	}

		// Each call replaces mscer with a new engine, so stopRecord acts on the most recent
		// session.
		mscer = new MscVerifier(context);
		((MscVerifier)mscer).startVerify(text, type, authid, new MainThreadListener(listener));
		DebugLog.log("MscVerifier, startVerify mscer = " + mscer);
    }
    
    /**
     * 进行声纹辨认。
     * @param text 需要验证的文本
     * @param authid 由用户填写的auth_id参数
     * @param listener 验证器实现的监听回调对象
     */
    public void identify(String text, String authid, VerifyListener listener){
    	startVerify(text, authid, "identify", listener);
    }
    
    /**
     * 进行声纹确认。
     * @param text 需要验证的文本
     * @param authid 由用户填写的auth_id参数
     * @param listener 验证器实现的监听回调对象
     */
    public void verify(String text, String authid, VerifyListener listener){
    	startVerify(text, authid, "verify", listener);
    }
    
    /**
     * 训练（注册）声纹模型。
     * @param text 需要验证的文本
     * @param authid 由用户填写的auth_id参数
     * @param listener 验证器实现的监听回调对象
     */
    public void register(String text, String authid, VerifyListener listener){
    	// Registration runs the same session as identify and verify, with the type "train".
    	startVerify(text, authid, "train", listener);
    }
    
    /**
     * 停止录音。
     */
    public void stopRecord(){
    	// Does nothing if no session has been started yet.
    	if(mscer != null){
    		((MscVerifier)mscer).stopRecord();
    	}
    }
    
    /**
     * 用于保存单个密码的对象结构。
     */
    public class PassWord {
    	public String pwdt = "";
		public String pwid = "";
		public String pwtext = "";
	}
    
    private ArrayList<PassWord> parsePasswords(byte[] data, String pwdt) {
		try {
			ArrayList<PassWord> passwords = new ArrayList<PassWord>();
			// Decoded as gb2312 to match the rse=gb2312 requested in the download parameters;
			// entries are separated by CRLF.
			String value = new String(data, "gb2312");
			String [] values = value.split("\r\n");
			for (int i = 0; i < values.length; i++) {
				String s = values[i];
				int split_index = s.indexOf(":");
				// Lines with no colon, or with the colon first, are skipped.
				if (split_index > 0) {
					PassWord pwd = new PassWord();
					pwd.pwdt = pwdt;
					// The id is the text from index 4 up to the colon, so the first four
					// characters are dropped: "abcd12:hello" gives pwid "12" and pwtext "hello".
					// If the colon is before index 4, as in "ab:x", substring throws and the whole
					// parse returns null.
					pwd.pwid = s.substring(4, split_index);
					pwd.pwtext = s.substring(split_index+1);
					passwords.add(pwd);
				}
			}
			return passwords;
		} catch (Exception e) {
		}
		// Any exception, including an unsupported charset, yields null rather than a partial list.
		return null;
	}
    
    /**
     * 下载验证文本的监听结构。
     */
	public interface DownloadListener {
		/**
		 * 下载数据完成后的回调。
		 * @param passwords 密码短语的集合
		 */
		public void onData(ArrayList<PassWord> passwords);
		
		/**
		 * 中途出现的错误。
		 * @param error 错误
		 */
		public void onError(SpeechError error);
	}
	
	/**
	 * 获取指定类型的密码列表，已缓存时直接回调。
	 * @param context 上下文对象
	 * @param listener 验证下载的监听
	 * @param fileType 密码短语的类型
	 */
	public void getPasswordList(Context context, DownloadListener listener,
			String fileType) {
		
		// On a cache hit, onData runs at once on the caller's thread and no download starts.
		if (passwordCache != null) {
			ArrayList<PassWord> passwords = passwordCache.get(fileType);
			if (passwords != null) {
				if (listener != null) {
					listener.onData(passwords);
				}
				return;
			}
		}

		PasswordDownloadListener downloadListener = new PasswordDownloadListener(this, fileType, listener);
		// Asks for gb2312 text of the requested type, which parsePasswords later decodes.
		String downloaderParams = "rse=gb2312,sub=ivp,pwdt=" + fileType;
		DataDownloader downloader = new DataDownloader();
		downloader.downloadData(context, downloadListener, downloaderParams);
	}
}
