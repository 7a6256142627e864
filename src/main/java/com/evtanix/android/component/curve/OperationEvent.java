package com.evtanix.android.component.curve;

/**
 * An operation or event passed between the units of a chart; state 1 marks the start of a pan.
 */
public class OperationEvent {
	public final int opId;
	public int state;

	public OperationEvent(int opId) {
		this.opId = opId;
	}
}
