/*
 * Runs each download on a new thread; a failure goes to onError and skips onData.
 */
package com.iflytek.speech;

import android.content.Context;

import com.iflytek.msc.cloud.SpeechCloud;

/**
 * 从服务下载数据，在下载线程上回调。
 */
public class DataDownloader {

	public void downloadData(Context context, final PasswordDownloadListener listener, final String params) {
		new Thread("DataDownloader") {
			public void run() {
				byte[] data;
				try {
					data = SpeechCloud.download(params);
				} catch (SpeechError e) {
					listener.onError(e);
					return;
				}
				listener.onData(data);
			}
		}.start();
	}
}
