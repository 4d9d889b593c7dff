/*
 * Shows blood glucose readings for a date range as a scatter chart and a table. init sets a
 * default range ending today, builds the views and sends a request for the range. The response is
 * parsed with Gson into day records. convertData flattens them into glucoseData and counts
 * readings by level. The adapter takes the day list, and setChartView draws the flattened readings
 * with achartengine. Choosing a new start or end date updates the range and reloads. A scroll
 * listener shows a floating header once the scroll passes the table title's top.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.adapter.ChartTableAdapter;
import com.garlalin.bean.GlucoseDayRecord;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;
import com.garlalin.view.MyScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartActivity extends BaseActivity {
	private MyListView record_table_list;
	private ChartTableAdapter adapter;
	private LinearLayout chart_table_title;
	private LinearLayout chart_layout;
	private TextView low_text, normal_text, high_text;
	private TextView startdate_text, enddate_text;
	private MyScrollView myScrollView;
	private ImageView startdate_bt, enddate_bt, target;

	/**
	 * Top of the table title, read in onWindowFocusChanged and used as the scroll threshold for
	 * the floating header. It stays 0 until focus is first gained, so any downward scroll shows
	 * the header.
	 */
	private int buyLayoutTop;

	/**
	 * Static, so all instances of this activity share one reference, which each initView replaces.
	 */
	private static View suspendView;

	/**
	 * low, high and normal count readings by level for the last load; convertData resets and fills
	 * them, and setChartView shows them.
	 */
	private int low;
	private int high;
	private int normal;

	/**
	 * Highest reading of the last load; the chart's Y axis ends three units above it.
	 */
	private double max_value = 0d;

	private String startdate;
	private String enddate;
	private SimpleDateFormat sdf;
	/**
	 * Epoch millis of startdate, passed as the lower bound to the end date picker.
	 */
	private long minDate;
	/**
	 * Epoch millis of enddate, passed as the upper bound to the start date picker.
	 */
	private long maxDate;
	/**
	 * Fixed earliest bound for the start date picker.
	 */
	private long leastDate;

	/**
	 * All readings of all days in one list, the source for the chart points.
	 */
	private List<GlucoseRecord> glucoseData;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.chart_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Must run before initView, which writes startdate and enddate into the date text views.
		initData();
		setTitleText(R.string.chart_analysis);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		loadRecordTableData();

	}

	private void initView() {
		startdate_text = (TextView) findViewById(R.id.startdate_text);
		startdate_text.setText(startdate);
		enddate_text = (TextView) findViewById(R.id.enddate_text);
		enddate_text.setText(enddate);

		startdate_bt = (ImageView) findViewById(R.id.startdate_bt);
		enddate_bt = (ImageView) findViewById(R.id.enddate_bt);

		target = (ImageView) findViewById(R.id.target);
		low_text = (TextView) findViewById(R.id.low_text);
		normal_text = (TextView) findViewById(R.id.normal_text);
		high_text = (TextView) findViewById(R.id.high_text);

		startdate_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartActivity.this,
						SelectDateActivity.class);
				intent.putExtra("name", "start_time");
				intent.putExtra("value", startdate);
				// The start picker is bounded by the current end date above and leastDate below.
				intent.putExtra("maxDate", maxDate);
				intent.putExtra("minDate", leastDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});

		target.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartActivity.this,
						ControlObjectiveActivity.class);
				startActivity(intent);
			}
		});

		enddate_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChartActivity.this,
						SelectDateActivity.class);
				intent.putExtra("name", "end_time");
				intent.putExtra("value", enddate);
				// The end picker gets only a lower bound, the current start date.
				intent.putExtra("minDate", minDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		myScrollView
				.setScrollViewListener(new MyScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(MyScrollView scrollView, int x,
							int y, int oldx, int oldy) {
						// A scroll exactly at the threshold leaves the header as it is.
						if (y > buyLayoutTop) {
							showSuspend();
						} else if (y < buyLayoutTop) {
							removeSuspend();
						}
					}
				});

		chart_table_title = (LinearLayout) findViewById(R.id.chart_table_title);
		chart_layout = (LinearLayout) findViewById(R.id.chart_layout);
		record_table_list = (MyListView) findViewById(R.id.record_table_list);
		adapter = new ChartTableAdapter(this);
		record_table_list.setAdapter(adapter);

		suspendView = findViewById(R.id.suspendView);
	}

	private void initData() {
		// Created before the setters run, since they parse with this format.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		setEnddate(sdf.format(c.getTime()));
		// Going back 14 days from today gives a range of 15 calendar days, both ends included.
		c.add(Calendar.DATE, -14);
		setStartdate(sdf.format(c.getTime()));
		setLeastdate("2015-04-16");
	}

	private void loadRecordTableData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A missing result or body is ignored, so the chart and table keep their previous
				// contents.
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
				int success = jSONObjectProxy.getIntOrNull("success");
				// Only a success value of 0 leads to parsing the data array.
				if (success == 0) {
					JSONArrayPoxy data = jSONObjectProxy
							.getJSONArrayOrNull("data");
					if (data != null) {
						Gson gson = new Gson();
						List<GlucoseDayRecord> list = gson.fromJson(
								data.toString(),
								new TypeToken<List<GlucoseDayRecord>>() {
								}.getType());
						// convertData must come before setChartView, because it fills glucoseData,
						// the counts and max_value that the chart reads.
						convertData(list);
						adapter.setData(list);
						setChartView();
					}

				}
			}

			@Override
			public void onProgress(int progress, int tag) {
			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 shows a message; other errors pass silently.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(ChartActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// Both dates go into the query string in yyyy-MM-dd form.
		httpSetting.setFunctionId("/charts/records?startdate=" + startdate
				+ "&enddate=" + enddate);
		httpSetting.setUrl("https://glucose.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);

	}

	private void setChartView() {
		low_text.setText(low + "");
		normal_text.setText(normal + "");
		high_text.setText(high + "");
		GraphicalView chartView = getChartView();
		// Any earlier chart is removed, so each load shows exactly one chart.
		chart_layout.removeAllViews();
		chart_layout.addView(chartView);
	}

	private GraphicalView getChartView() {
		// The order is low, normal, high; it must match the colors and the series order built in
		// addXYSeries.
		String[] titles = new String[] { "  偏低  ", "  正常  ", "  偏高  " };
		int[] colors = new int[] {
				getResources().getColor(R.color.low_level_color),
				getResources().getColor(R.color.normal_level_color),
				getResources().getColor(R.color.high_level_color) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.CIRCLE, PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		XYMultipleSeriesDataset dataset = buildDataset(titles, glucoseData);
		// Series renderers and dataset series are paired by index, so the renderer list and the
		// series list must stay in the same order.
		GraphicalView chartView = ChartFactory.getScatterChartView(this,
				dataset, renderer);
		return chartView;
	}

	private XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		renderer.setScale(1f);
		renderer.setClickEnabled(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false); // 禁止左右拖动
		renderer.setZoomEnabled(false, false);
		renderer.setShowGrid(true); // 显示网格
		renderer.setAxisTitleTextSize(DPIUtils.dip2px(12));
		renderer.setLabelsTextSize(DPIUtils.dip2px(12));
		renderer.setLegendTextSize(DPIUtils.dip2px(12));
		renderer.setPointSize(8);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(0x00000000);
		renderer.setMarginsColor(Color.argb(0x00, 0xff, 0, 0));
		renderer.setMargins(new int[] { DPIUtils.dip2px(10),
				DPIUtils.dip2px(20), DPIUtils.dip2px(10),
				DPIUtils.dip2px(10) });
		renderer.setAxesColor(getResources().getColor(R.color.item_text_color));
		renderer.setXLabelsColor(getResources().getColor(
				R.color.item_main_color)); // 给x轴坐下标设置颜色.
		renderer.setYLabelsColor(0, getResources().getColor(
				R.color.item_main_color));
		renderer.setShowGridY(true); // 控制网格线是否显示
		renderer.setXLabelsPadding(20);
		// The X axis runs from hour 4 to hour 22; the text labels below sit 2.5 apart, from 6.5 to
		// 21.5, one per meal period.
		renderer.setXAxisMin(4);
		renderer.setXAxisMax(22);
		renderer.setXLabelsAlign(Paint.Align.RIGHT); // 刻度线与刻度标注之间的相对位置关系
		// 设置Y轴的最小位置
		renderer.setYAxisMin(0);
		// For example, a highest reading of 12.4 gives a top of 15.4; with no readings max_value
		// is 0 and the top is 3.
		renderer.setYAxisMax(max_value + 3);
		renderer.setYLabelsPadding(10);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setBarSpacing(30);
		renderer.setBarWidth(50);

		renderer.addXTextLabel(6.5, "空腹");
		renderer.addXTextLabel(9, "早餐后");
		renderer.addXTextLabel(11.5, "午餐前");
		renderer.addXTextLabel(14, "午餐后");
		renderer.addXTextLabel(16.5, "晚餐前");
		renderer.addXTextLabel(19, "晚餐后");
		renderer.addXTextLabel(21.5, "睡前");

		renderer.setShowLegend(false);
		// Zero numeric X labels, so only the meal period text labels appear.
		renderer.setXLabels(0);
		// One series renderer per color; styles must be at least as long as colors.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 
	 * @param titles
	 *            : 0偏低，1正常，2偏高
	 * @param glucoseData
	 * @return
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<GlucoseRecord> glucoseData) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, glucoseData, 0);
		return dataset;
	}

	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<GlucoseRecord> glucoseData, int scale) {
		XYSeries xySeries0 = new XYSeries(titles[0], scale);
		XYSeries xySeries1 = new XYSeries(titles[1], scale);
		XYSeries xySeries2 = new XYSeries(titles[2], scale);
		if (glucoseData != null && glucoseData.size() > 0) {
			for (GlucoseRecord item : glucoseData) {
				// Levels below 3 (including 0 or negative) go to the low series and levels above 3
				// to the high series. convertData counts only levels 1 to 5, so readings outside
				// that range are plotted but not counted.
				if (item.getLevel() < 3) {
					xySeries0.add(item.getHour(), item.getValue());
				} else if (item.getLevel() == 3) {
					xySeries1.add(item.getHour(), item.getValue());
				} else {
					xySeries2.add(item.getHour(), item.getValue());
				}
			}
		} else {
			// With no readings, a single point at (-1, -1) is added. It lies outside the X range 4
			// to 22 and below the Y minimum 0, so nothing visible is drawn.
			xySeries0.add(-1, -1);
		}

		dataset.addSeries(xySeries0);
		dataset.addSeries(xySeries1);
		dataset.addSeries(xySeries2);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// getTop is only meaningful after layout; reading it when the window gains focus
			// ensures layout has run, and it is refreshed on each regain of focus.
			buyLayoutTop = chart_table_title.getTop();
		}
	}

	private void showSuspend() {
		suspendView.setVisibility(View.VISIBLE);
	}

	private void removeSuspend() {
		suspendView.setVisibility(View.GONE);
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
		try {
			// A date that fails to parse leaves minDate at 0, the epoch, so the end picker gets no
			// useful lower bound.
			minDate = sdf.parse(startdate).getTime();
		} catch (ParseException e) {
			minDate = 0;
		}
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
		try {
			maxDate = sdf.parse(enddate).getTime();
		} catch (ParseException e) {
			// An unparsable end date falls back to the current time as the start picker's upper
			// bound.
			maxDate = System.currentTimeMillis();
		}
	}

	public void setLeastdate(String startdate) {
		try {
			leastDate = sdf.parse(startdate).getTime();
		} catch (ParseException e) {
			leastDate = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only confirmed picks are handled; cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SelectDateActivity.SelectDateRequestCode:
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				// The picker returns the name it was given, which tells which field to update.
				if ("start_time".equals(name)) {
					startdate_text.setText(value);
					setStartdate(value);
				} else if ("end_time".equals(name)) {
					enddate_text.setText(value);
					setEnddate(value);
				}
				// Either change reloads the data for the new range.
				loadRecordTableData();
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 汇总各天数据，统计偏低、正常、偏高次数
	 * 
	 * @param glucoseWeekData
	 */
	private void convertData(List<GlucoseDayRecord> glucoseWeekData) {
		// All totals and the flattened list are reset first, so repeated loads do not accumulate.
		low = 0;
		normal = 0;
		high = 0;
		glucoseData = new ArrayList<GlucoseRecord>();
		max_value = 0d;

		SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (glucoseWeekData != null && glucoseWeekData.size() > 0) {

			for (GlucoseDayRecord info : glucoseWeekData) {
				info.initChartValue(sdf1,sdf2);
				if (info.getContent() != null && info.getContent().size() > 0) {
					List<GlucoseRecord> content = info.getContent();
					for (GlucoseRecord c : content) {
						// The maximum is taken over every reading, whatever its level.
						if (c.getValue() > max_value) {
							max_value = c.getValue();
						}
						if (c.getLevel() == 1
								|| c.getLevel() == 2) {
							low++;
						} else if (c.getLevel() == 3) {
							normal++;
						} else if (c.getLevel() == 4
								|| c.getLevel() == 5) {
							high++;
						}
						c.initChartValue(sdf3);
					}
					// Added after initChartValue has run on each reading in the list, so every
					// point in glucoseData carries its chart values.
					glucoseData.addAll(content);
				}
			}
		}
	}
}
