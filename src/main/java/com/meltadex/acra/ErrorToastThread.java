package com.meltadex.acra;

import android.os.Looper;
import android.widget.Toast;

/**
 * 显示错误信息toast线程
 */
class ErrorToastThread extends Thread {
	
	
	/**
	 * Owner of the crash context, passed back to CrashReportHandler.getContext when the toast is
	 * built.
	 */
	private CrashReportHandler context;
	
	
	ErrorToastThread(CrashReportHandler context){
		super();
		this.context = context;
	}

	/*
	 * 显示toast
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// A toast needs a Looper on the calling thread, and loop() blocks so the message queue can
		// display it.
		Looper.prepare();
		//显示错误信息
		Toast.makeText(CrashReportHandler.getContext(this.context),
				"抱歉，导航软件出现异常！", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
