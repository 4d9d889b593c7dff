/*
 * Shows one patient's weight records as a line chart over an eight-day window of calendar days,
 * and lets horizontal swipes move that window one day at a time. The start and end times set by
 * initTime are the shared state. loadWeightChartData queries the database for records between
 * them. constructChartData turns each record into a point at its whole-day offset from the start,
 * and getXvaluesStartEnd builds one date label per day. Swipes shift the window and then run the
 * same load; returns from other screens with request code 3 or 7 run it with the window unchanged.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.garlalin.R;
import com.garlalin.activity.WeightRecordActivity;
import com.garlalin.bean.WeightInfo;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.tool.ChartValueFormatter;
import com.garlalin.tool.DPIUtils;
import com.garlalin.view.mygesture.GestureListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 体重折线图主页
 */
public class WeightLineChartFragment extends WeightBaseFragment {

	/**
	 * 86,400,000 milliseconds. Swipes shift both window ends by exactly this amount, not by a
	 * calendar day.
	 */
	private long MILLIS_OF_DAY = 24 * 3600 * 1000;
	private long currenttime, starttime, endtime;
	/**
	 * sdf cuts the clock down to midnight in initTime. sdf1 formats the x-axis labels, for example
	 * 6.7 for the seventh of June.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdf1 = new SimpleDateFormat("M.d");
	private LineChart lineChart; // 体重折线图
	private List<WeightInfo> thirty_list; // 折线图数据集合
	/**
	 * A swipe clears this before it reloads, and the end of every load sets it back.
	 */
	private boolean canSlide = true;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.weight_line_chart_layout,
				container, false);
		setCurrentActivity((WeightRecordActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view) {
		lineChart = (LineChart) view.findViewById(R.id.line_chart);
		setLineChart();
		initTime();
		loadWeightChartData(starttime, endtime);
	}

	private void setLineChart() {
		lineChart.setDescription("");
		lineChart.setDrawGridBackground(false);
		lineChart.setNoDataText("您该时间段内没有测量体重数据！");
		lineChart.setInfoColor(this.getCurrentActivity().getResources()
				.getColor(R.color.hint_text_color));
		lineChart.setInfoTextSize(DPIUtils.dip2px(16f));
		// Zooming is off. The touch listener attached next pages the window on swipes instead.
		lineChart.setScaleEnabled(false);

		lineChart.setOnTouchListener(new MyGestureListener(
				getCurrentActivity()));

		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setTextColor(this.getCurrentActivity().getResources()
				.getColor(R.color.x_text_color));
		xAxis.setAxisLineColor(this.getCurrentActivity().getResources()
				.getColor(R.color.x_axis_color));
		xAxis.setLabelsToSkip(0);

		YAxis leftAxis = lineChart.getAxisLeft();
		// A fixed scale of 0 to 250 with six forced labels gives ticks every 50: 0, 50, 100, 150,
		// 200, 250.
		leftAxis.setAxisMaxValue(250f);
		leftAxis.setAxisMinValue(0f);
		leftAxis.setStartAtZero(true);
		leftAxis.setDrawGridLines(false);
		leftAxis.setLabelCount(6, true);
		leftAxis.setTextColor(this.getCurrentActivity().getResources()
				.getColor(R.color.y_text_color));
		leftAxis.setAxisLineColor(this.getCurrentActivity().getResources()
				.getColor(R.color.y_axis_color));
		leftAxis.setValueFormatter(new ChartValueFormatter());
		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setEnabled(false);
		lineChart.invalidate();
		lineChart.animateX(750);
	}

	private void initTime() {
		Calendar calendar = Calendar.getInstance();
		try {
			// Formatting the current time as a date and parsing it back drops the time of day, so
			// the window is anchored at local midnight. If parsing fails, the calendar keeps the
			// current time.
			calendar.setTime(sdf.parse(sdf.format(System.currentTimeMillis())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		currenttime = calendar.getTimeInMillis();
		// Start is three days before today, and end is five days after today (minus 3, then plus
		// 8). For example, today 6.10 gives a window from 6.7 to 6.15.
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		starttime = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, 8);
		endtime = calendar.getTimeInMillis();
	}

	private void constructChartData(List<WeightInfo> item_list, String title) {
		ArrayList<Entry> e = new ArrayList<Entry>();
		List<Integer> colors = new ArrayList<Integer>();
		if (item_list != null && !item_list.isEmpty()) {
			for (int i = 0; i < item_list.size(); i++) {
				WeightInfo item = item_list.get(i);
				// This is the whole days between the record and the window start, used as the x
				// index. A record 2.5 days after start gives 216,000,000 / 86,400,000 = 2, which
				// is the third label.
				int offset = (int) (item.getTimestamp() - starttime) / 60 / 60
						/ 1000 / 24;
				e.add(new Entry(item.getWeight(), offset));
				// Circle colours are appended in entry order, one per record whose BMI level is 0,
				// 1, 2 or 3.
				if (item.getLevelBmi() == 0) {
					colors.add(this.getCurrentActivity().getResources()
							.getColor(R.color.body_low));
				} else if (item.getLevelBmi() == 1) {

					colors.add(this.getCurrentActivity().getResources()
							.getColor(R.color.body_normal));
				} else if (item.getLevelBmi() == 2) {
					colors.add(this.getCurrentActivity().getResources()
							.getColor(R.color.body_high));
				} else if (item.getLevelBmi() == 3) {
					colors.add(this.getCurrentActivity().getResources()
							.getColor(R.color.body_x_high));
				}
			}
		}

		LineDataSet d1 = new LineDataSet(e, title);
		d1.setCircleColors(colors);
		d1.setDrawCircleHole(false);
		d1.setLineWidth(1.5f);
		d1.setCircleSize(2.5f);
		d1.setHighLightColor(Color.rgb(244, 117, 117));
		d1.setDrawValues(true);
		d1.setValueFormatter(new ChartValueFormatter());
		d1.setColor(Color.RED);

		// The label list, not the record count, sets how many x slots the chart has.
		LineData cd = new LineData(getXvaluesStartEnd(starttime, endtime), d1);
		lineChart.setData(cd);
		lineChart.getXAxis().setLabelsToSkip(0);
		lineChart.invalidate();

	}

	/**
	 * 加载体重折线图数据
	 */
	private void loadWeightChartData(long start, long end) {
		// Fetches records between start and end for the patient id stored in preferences.
		List<WeightInfo> item_list = WeightInfoDB.queryRangeAsc(
				getCurrentActivity(), getStringFromPreference("patient_id"),
				start, end);
		constructChartData(item_list, "最近体重变化趋势图");
		canSlide = true;
	}

	private ArrayList<String> getXvaluesStartEnd(long start, long end) {
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTime(new Date(start));
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(new Date(end));
		ArrayList<String> xVals = new ArrayList<String>();
		// The do-while always emits the start label, then one label per day while still before
		// end. The end day itself gets no label, so the default window yields eight labels, 6.7
		// through 6.14.
		do {
			xVals.add(sdf1.format(calendarStart.getTime()));
			calendarStart.add(Calendar.DAY_OF_MONTH, 1);
		} while (calendarStart.before(calendarEnd));
		return xVals;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 7 is the one the records list uses to open a record's detail screen.
			// Codes 3 and 7 reload the same window.
			if (requestCode == 3 || requestCode == 7) {
				loadWeightChartData(starttime, endtime);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			// A left swipe moves both ends one day later and reloads, showing more recent days.
			if (canSlide) {
				canSlide = false;
				starttime = starttime + MILLIS_OF_DAY;
				endtime = endtime + MILLIS_OF_DAY;
				loadWeightChartData(starttime, endtime);
			}
			return super.left();
		}

		@Override
		public boolean right() {
			// A right swipe moves both ends one day earlier and reloads, showing older records.
			if (canSlide) {
				canSlide = false;
				starttime = starttime - MILLIS_OF_DAY;
				endtime = endtime - MILLIS_OF_DAY;
				loadWeightChartData(starttime, endtime);
			}
			return super.right();
		}

	}
}
