/*
 * Mutable label holder shared with cursor helpers. The label applies only while valid is true.
 */
package com.evtanix.android.component.curve;

public class LabelInfo {

	public boolean valid = false;
	public String label;

}
