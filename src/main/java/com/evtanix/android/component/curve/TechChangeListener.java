/*
 * Callback that TechCurveUnit calls with the current tech id after it handles event 5.
 */
package com.evtanix.android.component.curve;

public interface TechChangeListener {
	void onTechChange(int techId);
}
