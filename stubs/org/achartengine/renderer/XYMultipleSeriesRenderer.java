// Stand-in for the achartengine chart library: a chart's drawing settings (axes, labels, margins,
// grid, zoom and pan...) and its series renderers, kept as given; no chart is drawn from them.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private float scale = 1f;
	private boolean clickEnabled;
	private boolean zoomButtonsVisible;
	private boolean panEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private boolean showGrid;
	private boolean showGridY;
	private boolean showLegend = true;
	private float axisTitleTextSize;
	private float labelsTextSize;
	private float legendTextSize;
	private float pointSize;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int marginsColor;
	private int[] margins;
	private int axesColor;
	private int xLabelsColor;
	private final Map<Integer, Integer> yLabelsColors = new LinkedHashMap<Integer, Integer>();
	private float xLabelsPadding;
	private float yLabelsPadding;
	private double xAxisMin = Double.MAX_VALUE;
	private double xAxisMax = -Double.MAX_VALUE;
	private double yAxisMin = Double.MAX_VALUE;
	private double yAxisMax = -Double.MAX_VALUE;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private double barSpacing;
	private float barWidth;
	private int xLabels = 5;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** The x text labels by their x, in the order added. */
	public Map<Double, String> getXTextLabels() {
		return new LinkedHashMap<Double, String>(xTextLabels);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setPanEnabled(boolean enabled) {
		this.panEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		this.zoomXEnabled = enabledX;
		this.zoomYEnabled = enabledY;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	public void setShowGridY(boolean show) {
		this.showGridY = show;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		// Any scale is accepted here, unlike achartengine, which keeps these colors in an array
		// sized by the renderer's scale count, so a scale past it throws.
		yLabelsColors.put(scale, color);
	}

	public void setXLabelsPadding(float padding) {
		this.xLabelsPadding = padding;
	}

	public void setYLabelsPadding(float padding) {
		this.yLabelsPadding = padding;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setBarWidth(float width) {
		this.barWidth = width;
	}

	public void setXLabels(int count) {
		this.xLabels = count;
	}
}
