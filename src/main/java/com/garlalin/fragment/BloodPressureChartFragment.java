/*
 * Fetches the first page of blood-pressure records and plots systolic and diastolic values over
 * the last eight calendar days. init configures the chart, fixes starttime at midnight seven days
 * before today, then calls loadData. The HttpTask callback parses the records with Gson and hands
 * them to setChartData, which maps each record to a day index counted from starttime. Any activity
 * result delivered to this fragment triggers a fresh load.
 */
package com.garlalin.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ChartValueFormatter;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 血压趋势图：最近的血压记录，收缩压和舒张压各一条折线
 */
public class BloodPressureChartFragment extends BloodPressureBaseFragment {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 ms; the long type keeps starttime + i * MILLIS_OF_DAY in long
	 * arithmetic.
	 */
	private static final long MILLIS_OF_DAY = 24 * 3600 * 1000L;
	/** 图上显示的天数 */
	private static final int DAYS = 8;
	private SimpleDateFormat sdf1 = new SimpleDateFormat("M.d");
	private LineChart lineChart;
	private long starttime;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.blood_pressure_chart_layout, container, false);
		// The host is recorded here because loadData, which init calls, builds its HttpTask with
		// getCurrentActivity.
		setCurrentActivity((BloodPressureActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		lineChart = (LineChart) view.findViewById(R.id.line_chart);
		lineChart.setDescription("");
		lineChart.setNoDataText("您该时间段内没有测量血压数据！");
		lineChart.setScaleEnabled(false);
		lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		YAxis leftAxis = lineChart.getAxisLeft();
		// A fixed 0–250 range keeps the axis from rescaling with the data between loads.
		leftAxis.setAxisMaxValue(250f);
		leftAxis.setAxisMinValue(0f);
		leftAxis.setValueFormatter(new ChartValueFormatter());
		lineChart.getAxisRight().setEnabled(false);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Midnight today is moved back DAYS − 1 days: if today is day D, starttime is 00:00 on day
		// D−7, and the window D−7…D holds eight days.
		calendar.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
		starttime = calendar.getTimeInMillis();
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadData();
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A missing result or body leaves the chart as it was.
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy json = httpResult.getJsonObject();
				// A success of 0 leads to reading the data array; any other value shows the
				// server's message instead.
				if (json.getIntOrNull("success") == 0) {
					JSONArrayPoxy data = json.getJSONArrayOrNull("data");
					// The TypeToken carries the generic List type that erasure would otherwise
					// lose. An absent data array gives null, which setChartData treats as no
					// records.
					List<BloodPressureInfoRecord> list = data == null ? null : new Gson().<List<BloodPressureInfoRecord>>fromJson(
							data.toString(), new TypeToken<List<BloodPressureInfoRecord>>() {
							}.getType());
					setChartData(list);
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only this error code shows a toast; other failures are silent.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// Only page 1 is requested, so records beyond the first page never reach the chart.
		httpSetting.setFunctionId("hypertension_redaction/list?page=1");
		httpSetting.setUrl("https://server.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/** 时间戳为秒；每条记录按距 starttime 的天数放在横轴上 */
	private void setChartData(List<BloodPressureInfoRecord> list) {
		ArrayList<Entry> sbp = new ArrayList<Entry>();
		ArrayList<Entry> dbp = new ArrayList<Entry>();
		if (list != null) {
			// Walks the list from last to first, so points are added in the reverse of the
			// server's order.
			for (int i = list.size() - 1; i >= 0; i--) {
				BloodPressureInfoRecord record = list.get(i);
				// This gives whole days since starttime: a reading 3 days 5 hours in gives 3.
				// Integer division rounds toward zero, so a reading 5 hours before starttime also
				// gives 0. The explicit >= starttime test keeps such readings out, and offset <
				// DAYS drops anything after the last day.
				long offset = (record.getTimestamp() * 1000L - starttime) / MILLIS_OF_DAY;
				if (record.getTimestamp() * 1000L >= starttime && offset < DAYS) {
					sbp.add(new Entry(record.getSbp(), (int) offset));
					dbp.add(new Entry(record.getDbp(), (int) offset));
				}
			}
		}
		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(dataSet(sbp, "收缩压", Color.RED));
		sets.add(dataSet(dbp, "舒张压", Color.BLUE));
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < DAYS; i++) {
			// One label per day from starttime, formatted M.d, matching the indices given to the
			// entries.
			xVals.add(sdf1.format(new Date(starttime + i * MILLIS_OF_DAY)));
		}
		lineChart.setData(new LineData(xVals, sets));
		lineChart.invalidate();
	}

	private LineDataSet dataSet(ArrayList<Entry> entries, String title, int color) {
		LineDataSet set = new LineDataSet(entries, title);
		set.setColor(color);
		set.setDrawValues(true);
		set.setValueFormatter(new ChartValueFormatter());
		return set;
	}
}
