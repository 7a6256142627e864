/*
 * Game activity that hosts the native game and sends its billing, dialog and exit requests through
 * a billing SDK. onCreate builds one Handler per action, and the static entry points only post a
 * Message to the matching handler, so they must not be called before onCreate has run. When isFree
 * is set, purchases are credited at once through payOK and exit ends the process without the SDK.
 * CUR_PAY_ID links a request from selectBuyProp to the later pay callback.
 */
package com.welnetro.Popstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import me.wzdr.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Popstar extends Cocos2dxActivity {

	static {
		// Runs when the class is first used, so payOK's native code is loaded before any purchase
		// result can arrive.
		System.loadLibrary("game");
	}
	
	public static Popstar tester = null;
	public static Popstar mActivity = null;
	private static Handler payHandler = null;
	private static Handler messageHandler = null;
	private static Handler moreGameHandler = null;
	private static Handler aboutGameHandler = null;
	private static Handler exitHandler = null;

	public static boolean isFree = false;
	public static int CUR_PAY_ID = -1;  //当前计费ID
	/**
	 * Indexed by purchase id: selectBuyProp(1) bills code "002" and labels the result with
	 * prop_desc[1]. An id above 11 has no pay code.
	 */
	private String[] Pay_Code = {"001","002","003","004","005","006","007","008","009","010","011","012"};
	private String[] prop_desc = {"蘑菇*1","蘑菇*12","蘑菇*30","蘑菇*65","蘑菇*120","蘑菇*180","蘑菇*230","蘑菇*280","直接过关","","","","",""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		GameInterface.initializeApp(this);
		final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				String result = "";
				// Reads CUR_PAY_ID when the result arrives, so the message and credit go to the id
				// set by the latest selectBuyProp. Code 1 credits through payOK, 2 reports
				// failure, and any other code counts as cancelled.
				switch (resultCode) {
				case 1:
					result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 成功！";
					payOK(CUR_PAY_ID);
					break;
				case 2:
					result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 失败！";
					break;
				default:
					result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 取消！";
					break;
				}
				Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
			}
		};
		// These handlers bind to the Looper of the thread running onCreate, so SDK calls and
		// dialogs run there whatever thread posted the message.
		payHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int index = msg.arg1;
				GameInterface.doBilling(mActivity, true, true, Pay_Code[index], null, payCallback);
			}
		};
		moreGameHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GameInterface.viewMoreGames(mActivity);
			}
		};
		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GameInterface.exit(mActivity, new GameInterface.GameExitCallback() {
					@Override
					public void onConfirmExit() {				
						Intent taskService = new Intent(Intent.ACTION_MAIN);    
						taskService.addCategory(Intent.CATEGORY_HOME);    
						taskService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
						// Moves the user to the home screen before ending the process;
						// onCancelExit leaves the game running.
						startActivity(taskService);                
						System.exit(0);
					}
					
					@Override
					public void onCancelExit() {
						
					}
				});
			}
		};
		
		aboutGameHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {	
				String info = mActivity.getResources().getString(R.string.about_info);			
				AlertDialog.Builder builder = new AlertDialog.Builder(Popstar.this);  
				builder.setTitle("关于");  
				builder.setMessage(info);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {                 
					public void onClick(DialogInterface dialog, int whichButton) {  
						dialog.dismiss();  
					}  
				});  
				builder.create().show();	
			}
		};
		
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {	
				int gold = msg.arg1;
				AlertDialog.Builder builder = new AlertDialog.Builder(Popstar.this);  
				builder.setTitle("购买成功");  
				builder.setMessage("成功获得" + gold + "个魔法星星！退出商店重新进入游戏页面或者下一关游戏页面会看到变化");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {                 
					// The listener is empty, but the positive button still closes the dialog by
					// itself.
					public void onClick(DialogInterface dialog, int whichButton) {  

					}  
				});  
				builder.create().show();	
			}
		};
	}
	public static void showWall(){	
	}
	
	public static void showBanner(){
	}
	
	public static void removeBanner(){
	}
	
	public static void showChaPing(){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public static Object getInstance() {
		// Creates a bare Popstar once, preparing a Looper on the calling thread first;
		// Looper.prepare throws if that thread already has one. The object is separate from
		// mActivity.
		if (tester == null) {
			Looper.prepare();
			tester = new Popstar();
		}
		return tester;
	}
	
	public static void showMoreGames() {
		if(!isFree){
			Message msg = new Message();
			moreGameHandler.sendMessage(msg);
		}
	}

	public static void aboutGame() {
		if(!isFree){
			Message msg = new Message();
			aboutGameHandler.sendMessage(msg);
		}
	}
	
	public static void exitGames() {
		if(!isFree){
			Message msg = new Message();
			exitHandler.sendMessage(msg);
		}else{
			System.exit(0);
		}
	}
	
	public static boolean isJniMusicOpen() {
		return GameInterface.isMusicEnabled();
	}
	
	public static void selectBuyProp(int id) {
		Message ms = new Message(); 
		ms.arg1 = id; 
		// Set before the branch so the SDK callback and the free path both credit the same id.
		CUR_PAY_ID = id;
		if(!isFree){
			payHandler.sendMessage(ms);
		}else {
			payOK(CUR_PAY_ID);
		}
	}
	
	public void showMessage(int gold) {
		Message ms = new Message();
		ms.arg1 = gold;
		messageHandler.sendMessage(ms);
	}
	
	public String getLocaldeviceId(Context context) { 
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
        String deviceId = tm.getDeviceId();  
        // Falls back to the current time in milliseconds, so without a device id each call returns
        // a different value.
        if(deviceId == null || deviceId.trim().length() == 0)
        	deviceId = String.valueOf(System.currentTimeMillis()); 
        return deviceId;  
    }
	
	public String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    // Only the first key-down of Back acts, so holding the key does not open repeated exit
	    // prompts. The event still goes to the superclass.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN  
	            && event.getRepeatCount() == 0) {  
	        if(!isFree){
				Message msg = new Message();
				exitHandler.sendMessage(msg);
			}else{
				System.exit(0);
			}
	    }  
	    return super.dispatchKeyEvent(event);  
	} 
	/**
	 * Native code; called on the handler thread from the pay callback, or on the caller's thread
	 * when isFree is set.
	 */
	public static native void payOK(int id);
}
