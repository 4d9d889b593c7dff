// Stand-in for the achartengine chart library: a chart View holding the chart kind, dataset and
// renderer it was made with, for the screen or a test to read; the chart renderer is not rebuilt,
// so it draws nothing.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final String chartType;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public GraphicalView(Context context, String chartType, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.chartType = chartType;
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** "scatter" for a view made by ChartFactory.getScatterChartView. */
	public String getChartType() {
		return chartType;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}
}
