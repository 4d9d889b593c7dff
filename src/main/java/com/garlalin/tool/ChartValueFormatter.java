/*
 * Formats chart values using a single DecimalFormat that is created once and reused for every
 * label.
 */
package com.garlalin.tool;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Chart labels with one decimal place, e.g. 5.65f is shown as "5.7" and 62f as "62.0".
 */
public class ChartValueFormatter implements ValueFormatter {

	private DecimalFormat mFormat;

	public ChartValueFormatter() {
		// The pattern "0.0" keeps a leading digit, so 0.4f is shown as "0.4", not ".4".
		mFormat = new DecimalFormat("0.0");
	}

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value);
	}
}
