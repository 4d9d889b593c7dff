// Stand-in for the MPAndroidChart chart library: a line chart View that keeps the data and settings
// handed to it (getData, getXAxis, getAxisLeft...) for the screen or a test to read; the chart
// renderer is not rebuilt, so it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {

	private LineData data;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private String description = "";
	private String noDataText = "";
	private boolean drawGridBackground = true;
	private int infoColor;
	private float infoTextSize;
	private boolean scaleEnabled = true;
	private int animateXMillis;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only stores the data, whereas the library's setData also recalculates the axis ranges and
	 * redraws the chart.
	 */
	public void setData(LineData data) {
		this.data = data;
	}

	public LineData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setNoDataText(String text) {
		this.noDataText = text;
	}

	public String getNoDataText() {
		return noDataText;
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	public void setInfoColor(int color) {
		this.infoColor = color;
	}

	public void setInfoTextSize(float size) {
		this.infoTextSize = size;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	/** The chart is not drawn: the duration is kept and the view is only invalidated. */
	public void animateX(int durationMillis) {
		this.animateXMillis = durationMillis;
		invalidate();
	}
}
