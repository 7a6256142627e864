package com.evtanix.plat.android;

import android.app.Application;

import com.evtanix.android.component.curve.CurveEventDispatcher;
import com.evtanix.quote.QuoteServer;

/**
 * Application of a host of the charts: keeps itself for getInstance() and starts the chart
 * dispatcher on the quote server.
 */
public class HexinApplication extends Application {
	private static HexinApplication instance;

	public static HexinApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CurveEventDispatcher.init(new QuoteServer());
	}
}
