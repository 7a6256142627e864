/*
 * Base for cursor helpers. updatePosition runs the subclass's adjustCursorState and then its
 * updateLabel for the same position, and updateLabel writes into the shared labelInfo, which
 * hasLabel and getLabel read back.
 */
package com.evtanix.android.component.curve;

public abstract class CurveCursorHelper {

	protected CurveGraph curveGraph;
	protected LabelInfo labelInfo = new LabelInfo();

	public void updatePosition(int position) {
		adjustCursorState(position);
		updateLabel(position);
	}

	public boolean hasLabel() {
		// A label counts only when it is marked valid and is neither null nor the empty string.
		return labelInfo.valid && labelInfo.label != null && !"".equals(labelInfo.label);
	}

	public String getLabel() {
		return labelInfo.label;
	}

	public CurveUnit getCurveUnit() {
		// A null unit also fails the instanceof test, so this throws both when there is no graph
		// and when the graph returns no unit.
		if (curveGraph == null || !(curveGraph.getCurveUnit() instanceof CurveUnit)) {
			throw new NullPointerException("getCurveUnit() return null!");
		}
		return curveGraph.getCurveUnit();
	}

	public abstract void adjustCursorState(int position);
	public abstract void updateLabel(int position);

}
