// Stand-in for the achartengine chart library: makes chart Views (GraphicalView) holding the
// dataset and renderer handed over.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// No check is made here; achartengine throws IllegalArgumentException when the dataset or
		// renderer is null or their series counts differ.
		return new GraphicalView(context, "scatter", dataset, renderer);
	}
}
