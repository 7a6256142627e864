package com.meltadex.acra;

import android.os.Looper;
import android.widget.Toast;

/**
 * 显示错误信息toast线程
 */
class ErrorToastThread extends Thread {
	
	
	/**
	 * Holds the crash context, read through CrashReportHandler.getContext when the toast is built.
	 */
	private CrashReportHandler reporter;
	
	
	ErrorToastThread(CrashReportHandler reporter){
		super();
		this.reporter = reporter;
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
		Toast.makeText(CrashReportHandler.getContext(this.reporter),
				"抱歉，导航软件出现异常！", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
