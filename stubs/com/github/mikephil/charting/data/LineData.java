// Stand-in for the MPAndroidChart chart library: a line chart's data: the x labels and the lines.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<String> xVals;
	private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();

	public LineData(List<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		if (dataSet != null) {
			dataSets.add(dataSet);
		}
	}

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets.addAll(dataSets);
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public LineDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}
}
