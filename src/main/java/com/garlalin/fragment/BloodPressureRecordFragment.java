/*
 * Shows a paged list of blood pressure records fetched from the server and keeps the locally
 * stored latest reading in step with the first page. A load can start from initView,
 * pull-to-refresh, load-more, the public update method or an OK return from the detail screen.
 * Each of these sets or keeps currentPage and then calls loadBloodPressureRecordList, whose
 * callback fills the adapter, switches load-more on or off and advances the page. After every
 * response the adapter contents are copied into infos, so a recreated view can show them again
 * without a request.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.activity.BloodPressureDetailActivity;
import com.garlalin.adapter.BloodPressureRecordAdapter;
import com.garlalin.bean.BloodPressureInfo;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;
import com.garlalin.view.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted in BloodPressureActivity, because setCurrentContentView casts the host activity
 * to that type.
 */
public class BloodPressureRecordFragment extends BloodPressureBaseFragment implements IXListViewListener {
	public static final int UPDATE = 1;
	private XListView blood_pressure_record_list;
	private BloodPressureRecordAdapter adapter;
	private int monitor_id;// 血压单项id
	/**
	 * Server page length: a response with this many rows (10) turns load-more on, and a shorter
	 * one turns it off.
	 */
	private final int page_size = 10;
	/**
	 * 1-based page number that is put into the query string of the next request.
	 */
	private int currentPage;
	/**
	 * Copy of the adapter data taken after each response; it outlives the view, so initView can
	 * rebuild the list from it.
	 */
	List<BloodPressureInfoRecord> infos;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.blood_pressure_record_layout, container, false);
		setCurrentActivity((BloodPressureActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view) {
		blood_pressure_record_list = (XListView) view.findViewById(R.id.blood_pressure_record_list);
		adapter = new BloodPressureRecordAdapter(getCurrentActivity());
		blood_pressure_record_list.setPullRefreshEnable(true);
		// Load-more stays off until a response shows at least a full page.
		blood_pressure_record_list.setPullLoadEnable(false);
		blood_pressure_record_list.setXListViewListener(this);
		blood_pressure_record_list.setAdapter(adapter);
		blood_pressure_record_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getCurrentActivity(), BloodPressureDetailActivity.class);
				intent.putExtra("position", position);
				// The "position" extra is the raw list position, while the record itself is read
				// from the adapter at position - 1. Request code UPDATE routes the result back to
				// onActivityResult.
				intent.putExtra("info", adapter.getItem(position - 1));
				startActivityForResult(intent, UPDATE);
			}
		});
		// With cached rows the list is restored without a request. Example: 23 cached rows is not
		// below 10, so load-more is turned on.
		if (infos != null && infos.size() > 0) {
			adapter.addData(infos);
			if (infos.size() < page_size) {
				blood_pressure_record_list.setPullLoadEnable(false);
			} else {
				blood_pressure_record_list.setPullLoadEnable(true);
			}
		} else {
			// Nothing is cached, so loading starts again from the first page with the progress bar
			// shown.
			currentPage = 1;
			loadBloodPressureRecordList(true);
		}
	}

	/**
	 * Reloads from the first page with the progress bar; the shown rows are replaced when the
	 * response arrives.
	 */
	public void update() {
		currentPage = 1;
		loadBloodPressureRecordList(true);
	}

	/**
	 * show only controls the HttpTask progress bar: it is true for the first load and for explicit
	 * reloads, and false for pull gestures, which have their own indicator.
	 */
	private void loadBloodPressureRecordList(boolean show) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Both pull indicators are stopped whatever the outcome, and then the header time
				// is set to now.
				blood_pressure_record_list.stopLoadMore();
				blood_pressure_record_list.stopRefresh();
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String date = sDateFormat.format(new Date());
				blood_pressure_record_list.setRefreshTime(date);
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<BloodPressureInfoRecord> list = gson.fromJson(data.toString(),
									new TypeToken<List<BloodPressureInfoRecord>>() {
									}.getType());
							// Example: a page of 10 rows turns load-more on, while a page of 6
							// rows or an empty page turns it off.
							if (list != null && list.size() >= page_size) {
								blood_pressure_record_list.setPullLoadEnable(true);
							} else {
								blood_pressure_record_list.setPullLoadEnable(false);
							}
							if (list != null && list.size() > 0) {
								// Page 1 replaces the rows and stores its first record as the
								// patient's latest reading; later pages are appended.
								if (currentPage == 1) {
									adapter.setItemData(list);
									updateBloodPressure(list.get(0));
								} else {
									adapter.addData(list);
								}
							} else {
								// An empty first page clears the rows and blanks the stored
								// reading; an empty later page leaves the rows as they are.
								if (currentPage == 1) {
									adapter.setItemData(list);
									updateBloodPressure(null);
								}
							}
						} else {
							blood_pressure_record_list.setPullLoadEnable(false);
						}
						// Advances only after a successful response. The next onLoadMore asks for
						// the following page, and every reload path resets this to 1 first.
						currentPage++;
					} else {
						// On a non-zero success code the page is not advanced and the server
						// message is shown.
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} else {
					blood_pressure_record_list.setPullLoadEnable(false);
				}
				// Runs on every onEnd branch, so the cache always mirrors the adapter.
				infos = adapter.getData();
			}

			@Override
			public void onProgress(int percent_progress, int real_progress) {
			}

			@Override
			public void onError(HttpError httpError) {
				// On a transport error only the indicators stop. currentPage and infos stay
				// unchanged, so the next load-more asks for the same page again.
				blood_pressure_record_list.stopLoadMore();
				blood_pressure_record_list.stopRefresh();
			}
		};
		httpTask.setShow_progressbar(show);
		HttpSetting httpSetting = new HttpSetting();
		// currentPage is read when the request is built, so callers must set it before calling
		// this method.
		httpSetting.setFunctionId("hypertension_redaction/list?page=" + currentPage);
		httpSetting.setUrl("https://server.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadBloodPressureRecordList(false);
	}

	@Override
	public void onLoadMore() {
		// Does not touch currentPage, which already points past the last page received.
		loadBloodPressureRecordList(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request UPDATE triggers a reload from page 1; super is still
		// called for every result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPDATE:
				currentPage = 1;
				loadBloodPressureRecordList(true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the record's pressure values, time, type label and level as JSON under the
	 * "hypertension" measure for the current patient; a null record writes an empty string
	 * instead.
	 */
	private void updateBloodPressure(BloodPressureInfoRecord info) {
		if (info != null) {
			GsonBuilder gb = new GsonBuilder();
			// Keeps characters such as < and > literal in the stored JSON instead of turning them
			// into unicode escapes.
			gb.disableHtmlEscaping();
			BloodPressureInfo vo = new BloodPressureInfo();
			vo.setDbp(info.getDbp());
			vo.setSbp(info.getSbp());
			vo.setTimestamp(info.getTimestamp());
			vo.setAcktype_i18n(info.getAcktype_i18n());
			vo.setLevel(info.getLevel());
			String res = gb.create().toJson(vo);
			MonitorDBHelper.updateMeasureValueForType(getCurrentActivity().getPatient_id(), "hypertension",
					res, getCurrentActivity());
		} else {
			MonitorDBHelper.updateMeasureValueForType(getCurrentActivity().getPatient_id(), "hypertension",
					"", getCurrentActivity());
		}
	}
}
