package com.evtanix.android.component.curve;

/**
 * Receives the answers to a unit's requests, on the main thread.
 */
public interface DataListener {
	void onReceiveData(CurveData data);
}
