// Stand-in for the MPAndroidChart chart library: a y axis's settings, kept as given (nothing is drawn).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

	private boolean enabled = true;
	private float axisMaxValue = Float.NaN;
	private float axisMinValue = Float.NaN;
	private boolean startAtZero = true;
	private boolean drawGridLines = true;
	private int labelCount = 6;
	private boolean forceLabels;
	private int textColor;
	private int axisLineColor;
	private ValueFormatter valueFormatter;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setLabelCount(int count, boolean force) {
		// The count is kept as given; the library clamps it to between 2 and 25.
		this.labelCount = count;
		this.forceLabels = force;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
