// Stand-in for the MPAndroidChart chart library: the x axis settings, kept as given (nothing is drawn).
package com.github.mikephil.charting.components;

/**
 * Its position enum has only TOP and BOTTOM, unlike MPAndroidChart, which also offers BOTH_SIDED,
 * TOP_INSIDE and BOTTOM_INSIDE.
 */
public class XAxis {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean avoidFirstLastClipping;
	private int textColor;
	private int axisLineColor;
	private int labelsToSkip;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		this.drawAxisLine = enabled;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		this.avoidFirstLastClipping = enabled;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public void setLabelsToSkip(int count) {
		this.labelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}
}
