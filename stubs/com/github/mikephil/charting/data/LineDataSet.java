// Stand-in for the MPAndroidChart chart library: one line's points and label, with the drawing
// settings handed to it kept as given (nothing is drawn).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	private final List<Entry> yVals;
	private final String label;
	private List<Integer> circleColors = new ArrayList<Integer>();
	private boolean drawCircleHole = true;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int highLightColor;
	private boolean drawValues = true;
	private ValueFormatter valueFormatter;
	private int color;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	public String getLabel() {
		return label;
	}

	public void setCircleColors(List<Integer> colors) {
		this.circleColors = colors;
	}

	public List<Integer> getCircleColors() {
		return circleColors;
	}

	public void setDrawCircleHole(boolean enabled) {
		this.drawCircleHole = enabled;
	}

	public void setLineWidth(float width) {
		// The width is kept as given; the library clamps it to between 0.2 and 10 and converts it
		// from dp to pixels.
		this.lineWidth = width;
	}

	public void setCircleSize(float size) {
		this.circleSize = size;
	}

	public void setHighLightColor(int color) {
		this.highLightColor = color;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
