// Stand-in for the achartengine chart library: the shape of a chart point.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE here; achartengine's PointStyle also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
	 */
	CIRCLE
}
