/*
 * Shows a paged table of blood pressure readings between a start and end date picked by the user.
 * initData seeds the range to the last fourteen days, initView wires the two date buttons and the
 * pull-to-refresh list, and init then sends the first request. Each request sends the range in
 * seconds plus a page number; onEnd parses the JSON data array into the adapter and decides
 * whether pulling up may load more. Date changes return through onActivityResult, which resets the
 * page to 1 and reloads; refresh also resets the page, while load more keeps it.
 */
package com.garlalin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.adapter.BloodPressureTableAdapter;
import com.garlalin.bean.BloodPressureTableInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class BloodPressureTableFragment extends BloodPressureBaseFragment
		implements XListView.IXListViewListener{
	private XListView blood_pressure_table_list;

	private BloodPressureTableAdapter adapter;
	private ImageView startdate_bt;
	private ImageView enddate_bt;
	private TextView startdate_text;
	private TextView enddate_text;

	/**
	 * Request bounds in epoch milliseconds; they change only when the matching date string parses.
	 */
	private long start_time;
	private long end_time;
	private String startdate;
	private String enddate;
	/**
	 * One-based page number, advanced after each successful response.
	 */
	private int currentPage = 1;
	/**
	 * maxDate is the parsed end date and caps the start picker; minDate is the parsed start date
	 * and is the floor of the end picker.
	 */
	private long maxDate;// 最大时间
	private long minDate;// 最小时间
	private long leastDate;// 最早时间
	private SimpleDateFormat sdf;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.blood_pressure_table_layout,
				container, false);
		// The cast assumes the host is a BloodPressureActivity; any other host throws
		// ClassCastException here.
		setCurrentActivity((BloodPressureActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {

		// initData must run first, because initView puts startdate and enddate into the text views
		// and the request reads start_time and end_time.
		initData();
		initView(view);
		loadBloodPressureTableData(true);
	}

	private void initData() {
		// The setters parse with sdf, so it has to exist before they are called.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar c = java.util.Calendar.getInstance();
		setEnddate(sdf.format(c.getTime()));
		// The end is today and the start is fourteen days earlier, both at midnight of their day
		// once reparsed.
		c.add(java.util.Calendar.DAY_OF_MONTH, -14);
		setStartdate(sdf.format(c.getTime()));
		setLeastdate("2015-04-16");
	}

	public void setLeastdate(String startdate) {
		try {
			// If parsing fails, the floor falls back to 0, so the start picker has no real lower
			// limit.
			leastDate = sdf.parse(startdate).getTime();
		} catch (ParseException e) {
			leastDate = 0;
		}
	}

	private void initView(View view) {
		startdate_text = (TextView) view.findViewById(R.id.startdate_text);
		startdate_text.setText(startdate);
		enddate_text = (TextView) view.findViewById(R.id.enddate_text);
		enddate_text.setText(enddate);
		startdate_bt = (ImageView) view.findViewById(R.id.startdate_bt);
		startdate_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "start_time");
				intent.putExtra("value", startdate);
				// The start picker is held between leastDate and the current end date, so the
				// chosen start cannot pass the end.
				intent.putExtra("maxDate", maxDate);
				intent.putExtra("minDate", leastDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		enddate_bt = (ImageView) view.findViewById(R.id.enddate_bt);
		enddate_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "end_time");
				intent.putExtra("value", enddate);
				// The end picker is bounded only from below by the start date.
				intent.putExtra("minDate", minDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		blood_pressure_table_list = (XListView) view
				.findViewById(R.id.blood_pressure_table_list);
		blood_pressure_table_list.setPullRefreshEnable(true);
		// Load more stays off until a full page arrives.
		blood_pressure_table_list.setPullLoadEnable(false);
		blood_pressure_table_list.setXListViewListener(this);
		adapter = new BloodPressureTableAdapter(getActivity());
		blood_pressure_table_list.setAdapter(adapter);
	}

	@SuppressLint("SimpleDateFormat")
	private void loadBloodPressureTableData(boolean showProgressBar) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onEnd(HttpResult httpResult) {
				// Both indicators are stopped, whichever gesture started the request.
				blood_pressure_table_list.stopLoadMore();
				blood_pressure_table_list.stopRefresh();
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				blood_pressure_table_list.setRefreshTime(date);
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					// A success value of 0 means the request worked; advancing the page makes the
					// next onLoadMore fetch the following page.
					if (success == 0) {
						currentPage++;
						JSONArrayPoxy data = jSONObjectProxy
								.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<BloodPressureTableInfo> datas = gson
									.fromJson(
											data.toString(),
											new TypeToken<List<BloodPressureTableInfo>>() {
											}.getType());
							// 20 matches limit=20 in the query, so a page of 20 rows may have more
							// behind it, while a page of 12 rows is taken as the last.
							if (datas != null && datas.size() >= 20) {
								blood_pressure_table_list
										.setPullLoadEnable(true);
							} else {
								blood_pressure_table_list
										.setPullLoadEnable(false);
							}
							adapter.setData(datas);
						} else {
							blood_pressure_table_list.setPullLoadEnable(false);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						blood_pressure_table_list.setPullLoadEnable(false);
					}
				} else {
					blood_pressure_table_list.setPullLoadEnable(false);
				}
			}

			@Override
			public void onProgress(int currentCount, int totalCount) {

			}

			@Override
			public void onError(HttpError httpError) {
				blood_pressure_table_list.stopLoadMore();
				blood_pressure_table_list.stopRefresh();
			}

		};
		httpTask.setShow_progressbar(showProgressBar);
		HttpSetting httpSetting = new HttpSetting();
		// Dividing by 1000 sends seconds, for example 1,700,000,000,000 ms becomes 1,700,000,000.
		httpSetting.setFunctionId("hypertension/table?start_at="
				+ start_time / 1000 + "&end_at=" + end_time / 1000
				+ "&limit=20&page=" + currentPage);
		httpSetting.setUrl("https://work.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker fails the RESULT_OK check, which leaves the range unchanged and sends
		// no reload.
		if (resultCode == Activity.RESULT_OK && requestCode == SelectDateActivity.SelectDateRequestCode) {
			String name = data.getStringExtra("name");
			String value = data.getStringExtra("value");
			if ("start_time".equals(name)) {
				startdate_text.setText(value);
				setStartdate(value);
			} else if ("end_time".equals(name)) {
				enddate_text.setText(value);
				setEnddate(value);
			}
			// A new range starts again from its first page.
			currentPage = 1;
			loadBloodPressureTableData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
		try {
			// start_time is updated only on a successful parse; on failure it keeps its old value
			// while minDate drops to 0.
			minDate = sdf.parse(startdate).getTime();
			start_time = minDate;
		} catch (ParseException e) {
			minDate = 0;
		}
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
		try {
			maxDate = sdf.parse(enddate).getTime();
			end_time = maxDate;
		} catch (ParseException e) {
			// If the end date fails to parse, the start picker's cap becomes the current time and
			// end_time keeps its previous value.
			maxDate = System.currentTimeMillis();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1 without the progress bar.
		currentPage = 1;
		loadBloodPressureTableData(false);
	}

	@Override
	public void onLoadMore() {
		// Uses the currentPage already advanced by the last successful response.
		loadBloodPressureTableData(false);
	}
}
