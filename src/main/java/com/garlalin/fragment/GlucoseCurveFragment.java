/*
 * Shows blood glucose readings for a chosen date range as a scatter chart, with counts of low,
 * normal and high readings. On init the fragment sets a default two-week range, binds its views
 * and requests chart records from the server for that range. A successful response is parsed with
 * Gson into day records, flattened into one reading list with per-level counts and the largest
 * value, and then drawn. The start and end dates are picked through a date activity; each accepted
 * pick updates the matching field and its millisecond bound, then reloads the data.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.ControlObjectiveActivity;
import com.garlalin.activity.GlucoseRecordActivity;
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

public class GlucoseCurveFragment extends GlucoseBaseFragment {

	private TextView startdate_text;
	private TextView enddate_text;
	private ImageView startdate_bt;
	private ImageView enddate_bt;
	private ImageView target;
	private TextView low_text;
	private TextView normal_text;
	private TextView high_text;
	/**
	 * Flattened readings from all day records in the last response; it stays null until the first
	 * successful load.
	 */
	private List<GlucoseRecord> glucoseData;

	private String startdate;
	private String enddate;

	private ChartTableAdapter adapter;

	/**
	 * Reading counts per level band, reset and refilled on each load.
	 */
	private int low;
	private int normal;
	private int high;

	private LinearLayout chart_layout;

	private SimpleDateFormat sdf;

	/**
	 * Milliseconds of the end date, passed as the upper bound to the start-date picker.
	 */
	private long maxDate;
	/**
	 * Milliseconds of the start date, passed as the lower bound to the end-date picker.
	 */
	private long minDate;
	/**
	 * Earliest date the start picker allows.
	 */
	private long leastDate;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View v = inflater.inflate(R.layout.glucose_curve_fragment_layout,
				container, false);
		setCurrentActivity((GlucoseRecordActivity) getActivity());
		return v;
	}

	@Override
	protected void init(View root, Bundle savedInstanceState) {
		// initData must run first: it creates the formatter the date setters parse with, and
		// initView shows the dates it sets.
		initData();
		initView(root);
		loadRecordTableData();
	}

	private void initView(View view) {
		startdate_text = (TextView) view.findViewById(R.id.startdate_text);
		startdate_text.setText(startdate);

		enddate_text = (TextView) view.findViewById(R.id.enddate_text);
		enddate_text.setText(enddate);

		startdate_bt = (ImageView) view.findViewById(R.id.startdate_bt);
		enddate_bt = (ImageView) view.findViewById(R.id.enddate_bt);
		target = (ImageView) view.findViewById(R.id.target);

		low_text = (TextView) view.findViewById(R.id.low_text);
		normal_text = (TextView) view.findViewById(R.id.normal_text);
		high_text = (TextView) view.findViewById(R.id.high_text);

		startdate_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "start_time");
				intent.putExtra("value", startdate);
				intent.putExtra("maxDate", maxDate);
				// The start date is bounded between leastDate and the current end date.
				intent.putExtra("minDate", leastDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});

		target.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ControlObjectiveActivity.class);
				startActivity(intent);
			}
		});

		enddate_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "end_time");
				intent.putExtra("value", enddate);
				// The end date is bounded only below, by the current start date.
				intent.putExtra("minDate", minDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});

		chart_layout = (LinearLayout)view.findViewById(R.id.chart_layout);
		
	}

	/**
	 * With the formatter in place, the setters also fill maxDate and minDate. For a current date
	 * D, the range is D-14 to D, fifteen days counting both ends.
	 */
	private void initData() {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		setEnddate(sdf.format(c.getTime()));
		c.add(Calendar.DATE, -14);
		setStartdate(sdf.format(c.getTime()));
		
		setLeastdate("2015-04-16");
	}

	private void loadRecordTableData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onEnd(HttpResult result) {

				// A null result or body leaves the chart and counts as they were; onError does
				// nothing, so a failed request also changes nothing.
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result
							.getJsonObject();
					int success = json.getIntOrNull("success");
					// A success value of 0 marks a good response.
					if (success == 0) {
						// 请求列表成功
						JSONArrayPoxy array = json.getJSONArrayOrNull("data");
						if (array != null) {

							Gson gson = new Gson();
							List<GlucoseDayRecord> datas = gson.fromJson(
									array.toString(),
									new TypeToken<List<GlucoseDayRecord>>() {
									}.getType());
							if (datas != null) {

								// convertData has to run before setChartView, because the renderer
								// reads max_value and the labels read the counts it sets.
								convertData(datas);

							}

							// If Gson returns null, the chart is still redrawn with the readings
							// and counts from the previous load.
							setChartView();

						}

					}
				}
			}
		};

		HttpSetting httpSetting = new HttpSetting();

		// The range goes into the query string as yyyy-MM-dd text, as kept by the setters.
		httpSetting.setFunctionId("/charts/records?startdate=" + startdate
				+ "&enddate=" + enddate);
		httpSetting.setUrl("https://work.healthapp.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);

	}

	/**
	 * The three titles, colors and point styles are matched by index to the low, normal and high
	 * series that addXYSeries adds in the same order.
	 */
	private GraphicalView getChartView() {

		String[] titles = new String[] { "  偏低  ", "  正常  ", "  偏高  " };
		int[] colors = new int[] {
				getCurrentActivity().getResources().getColor(
						R.color.low_level_color),
				getCurrentActivity().getResources().getColor(
						R.color.normal_level_color),
				getCurrentActivity().getResources().getColor(
						R.color.high_level_color) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.CIRCLE, PointStyle.CIRCLE };

		XYMultipleSeriesRenderer renderer =  buildRenderer(colors, styles);

		XYMultipleSeriesDataset dataset = buildDataset(titles, glucoseData);

		View view = ChartFactory.getScatterChartView(getActivity(), dataset,
				renderer);

		return (GraphicalView) view;
	}

	/**
	 * Labels are set before the chart is built. The old chart view is removed so each reload
	 * leaves a single chart in the layout.
	 */
	private void setChartView() {
		low_text.setText(low + "");
		normal_text.setText(normal + "");
		high_text.setText(high + "");

		GraphicalView view = getChartView();
		chart_layout.removeAllViews();
		chart_layout.addView(view);
	}

	private XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Builds fixed axes with zoom, pan and clicks turned off. One series renderer is added per
	 * color, so colors and styles must have the same length, and at least as many entries as the
	 * dataset has series.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		renderer.setScale(1f);// 坐标系放大倍数

		renderer.setClickEnabled(false);
		renderer.setZoomButtonsVisible(false);// 设置是否显示放大缩小按钮
		renderer.setPanEnabled(false);// 前后移动设置
		renderer.setZoomEnabled(false, false);// 前后左右放大缩小设置
		renderer.setShowGrid(true);// 网格背景

		renderer.setAxisTitleTextSize(DPIUtils.dip2px(12));// 坐标轴标题字的大小
		renderer.setLabelsTextSize(DPIUtils.dip2px(12));// 坐标轴标示的字体大小
		renderer.setLegendTextSize(DPIUtils.dip2px(12));// 坐标轴图例字体大小
		renderer.setPointSize(8f);// 点的大小

		renderer.setApplyBackgroundColor(true);
		// A transparent background and margins let the layout's own background show behind the
		// chart.
		renderer.setBackgroundColor(0);
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		
		renderer.setMargins(new int[] { DPIUtils.dip2px(10),
				DPIUtils.dip2px(20), DPIUtils.dip2px(10), DPIUtils.dip2px(10) });
		
		renderer.setAxesColor(getCurrentActivity().getResources().getColor(
				R.color.item_text_color));
		renderer.setXLabelsColor(getCurrentActivity().getResources().getColor(
				R.color.item_main_color));
		renderer.setYLabelsColor(0,
				getCurrentActivity().getResources().getColor(
						R.color.item_main_color));

		renderer.setShowGridY(true);

		renderer.setXLabelsPadding(20);// 靠近X轴，与X轴之间的距离

		// The X range 4 to 22 spans the text labels from 6.5 to 21.5, placed 2.5 apart, so hour
		// values outside it fall off the chart.
		renderer.setXAxisMin(4);// 最小值就不会显示了。
		renderer.setXAxisMax(22);// 最大值就不会显示了。
		
		
		//设置X轴中的值显示的格式，左右就显示对齐了，位置不会偏离刻度。
		renderer.setXLabelsAlign(Align.RIGHT);
		
		
		renderer.setYAxisMin(0);// Y抽最小值
		// The Y top is three units above the largest reading of the last load. For example, a
		// highest reading of 12.3 gives an axis from 0 to 15.3.
		renderer.setYAxisMax(max_value+3);// Y轴最大值
		renderer.setYLabelsPadding(10);
		renderer.setYLabelsAlign(Align.RIGHT);
		
		renderer.setBarSpacing(30);
		renderer.setBarWidth(50);
		
		
		//设置x轴坐标文本
		renderer.addXTextLabel(6.5, "空腹");
		// Each label stands for a meal-time slot, not an hour number.
		renderer.addXTextLabel(9, "早餐后");
		renderer.addXTextLabel(11.5, "午餐前");
		renderer.addXTextLabel(14, "午餐后");
		renderer.addXTextLabel(16.5, "晚餐前");
		renderer.addXTextLabel(19, "晚餐后");
		renderer.addXTextLabel(21.5, "睡前");
		
		
		renderer.setShowLegend(false);// 图例

		// With zero numeric X labels, only the text labels above are drawn.
		renderer.setXLabels(0);// 不显示X轴数字刻度，只显示文本标签

		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setFillPoints(true);// 是否填充点的内容
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}

	}

	/**
	 * Every reading goes into one dataset at scale 0, the same scale the renderer uses for its Y
	 * label color.
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles,
			List<GlucoseRecord> glucoseData2) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, glucoseData2, 0);

		return dataset;
	}

	/**
	 * Splits readings by level: below 3 go to the low series, 3 to normal, and the rest to high.
	 * Each point is plotted as (hour, value).
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<GlucoseRecord> glucoseData2, int scale) {

		XYSeries low_series = new XYSeries(titles[0], scale);
		XYSeries normal_series = new XYSeries(titles[1], scale);
		XYSeries high_series = new XYSeries(titles[2], scale);

		if (glucoseData2 != null && glucoseData2.size() > 0) {

			for (GlucoseRecord item : glucoseData2) {

				if (item.getLevel() < 3) {
					// 偏低或低
					low_series.add(item.getHour(), item.getValue());
				} else if (item.getLevel() == 3) {
					// 正常
					normal_series.add(item.getHour(), item.getValue());
				} else {
					// 偏高或非常高
					high_series.add(item.getHour(), item.getValue());
				}
			}

		} else {
			// With no readings, one point at (-1, -1) is placed outside the visible X and Y
			// ranges. The low series then is not empty, yet nothing shows.
			low_series.add(-1, -1);
		}

		// The order of addition fixes each series' index, which links it to its color in
		// setRenderer.
		dataset.addSeries(low_series);
		dataset.addSeries(normal_series);
		dataset.addSeries(high_series);
	}

	/**
	 * Stores the text and its millisecond value. Text that cannot be parsed sets minDate to 0, so
	 * the end picker gets no real lower bound.
	 */
	public void setStartdate(String startdate) {
		this.startdate = startdate;
		try {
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
			// If the end text cannot be parsed, the current time becomes the bound for the start
			// picker.
			maxDate = System.currentTimeMillis();
		}
	}

	/**
	 * Only the millisecond bound is kept; the string itself is not stored.
	 */
	public void setLeastdate(String startdate) {
		try {
			leastDate = sdf.parse(startdate).getTime();
		} catch (ParseException e) {
			leastDate = 0;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave the dates unchanged and fetch nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SelectDateActivity.SelectDateRequestCode) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				// The picker returns the name it was given, so this name tells which date changed.
				// Any other name still triggers the reload below.
				if ("start_time".equals(name)) {
					startdate_text.setText(value);
					setStartdate(value);
				} else if ("end_time".equals(name)) {
					enddate_text.setText(value);
					setEnddate(value);
				}

				loadRecordTableData();

			}

		}

		// The superclass is called for every result, whether or not this fragment handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Largest reading value of the last load, used by setRenderer for the top of the Y axis.
	 */
	private double max_value = 0d;

	/**
	 * Rebuilds the shared state from zero: the counts, the reading list and max_value. Results
	 * from an earlier range therefore never mix with a new one.
	 */
	private void convertData(List<GlucoseDayRecord> datas) {

		low = 0;
		normal = 0;
		high = 0;
		glucoseData = new ArrayList<GlucoseRecord>();
		max_value = 0d;

		// This local formatter hides the yyyy-MM-dd field of the same name. It is only used for
		// the MM-dd form passed to each day record.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (datas != null && datas.size() > 0) {

			for (GlucoseDayRecord info : datas) {
				info.initChartValue(sdf, sdf2);// 表格时间显示

				List<GlucoseRecord> content = info.getContent();
				if (info.getContent() != null && info.getContent().size() > 0) {
					for (GlucoseRecord c : content) {
						
						if(c.getValue() > max_value){
							max_value = c.getValue();
						}
						

						// Only levels 1 to 5 are counted. A reading with any other level still
						// goes into glucoseData and is plotted, but adds to no count.
						if (c.getLevel() == 1 || c.getLevel() == 2) {
							low++;
						} else if (c.getLevel() == 3) {
							normal++;
						} else if (c.getLevel() == 4 || c.getLevel() == 5) {
							high++;
						}
						// Each reading gets the full date-time formatter for its chart value
						// before the day's list is added to the flat list.
						c.initChartValue(sdf3);// 曲线中的x轴时间数据显示
					}
					glucoseData.addAll(content);
				}
			}
		}

	}
}
