/*
 * Shows the user's glucose records as a paged list loaded from the server, with pull-to-refresh
 * and pull-to-load-more both going through loadGlucoseRecordList and the shared currentPage field.
 * Gson parses each response into GlucoseRecord objects, which either replace the adapter's rows
 * (first page) or are appended to them. Long-pressing an unconfirmed record opens a confirmation
 * dialog. Its OK button calls confirmGlucose, which updates the record on the server and removes
 * the row once the server reports success.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.GlucoseRecordAdapter;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseRecordsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Expected page length: a response with at least this many records turns load-more on, and
	 * fewer means the last page was reached.
	 */
	private final int page_size = 10;

	/**
	 * The 1-based page to request next. A refresh sets it to 1, load-more adds one, and a failed
	 * load of a later page rolls it back by one.
	 */
	private int currentPage;

	private XListView glucose_record_list;

	private GlucoseRecordAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.glucose_records_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Resets the stored "glucose" integer in the private "androidClient" preferences to 0 each
		// time this screen is set up.
		getSharedPreferences("androidClient", MODE_PRIVATE).edit()
				.putInt("glucose", 0).commit();
		setTitleText(R.string.glucose_records);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		glucose_record_list = (XListView) findViewById(R.id.glucose_record_list);
		glucose_record_list.setPullRefreshEnable(true);
		glucose_record_list.setPullLoadEnable(false);
		glucose_record_list.setXListViewListener(this);
		adapter = new GlucoseRecordAdapter(this);
		glucose_record_list.setAdapter(adapter);

		glucose_record_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// List positions run one ahead of adapter indices (the code subtracts 1),
						// so position 0 is ignored; for example, long-pressing position 3 targets
						// adapter item 2. Only records whose confirmed value is 0 get the delete
						// dialog, and returning true consumes the event either way.
						if (position >= 1 && position <= adapter.getCount()
								&& adapter.getItem(position - 1).getConfirmed() == 0) {
							showDeleteDialog(position - 1);
						}
						return true;
					}

				});

		// Starts from the first page; this initial load shows the progress bar, while later
		// refresh and load-more loads do not.
		currentPage = 1;

		loadGlucoseRecordList(true);
	}

	private void showDeleteDialog(final int postion) {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除当前记录？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the record at the adapter index captured when the dialog opened to
				// confirmGlucose, which removes that same index on success.
				confirmGlucose(adapter.getItem(postion), postion);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// let the dialog take focus and show the soft keyboard
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	private void loadGlucoseRecordList(boolean show) {
		// Captures the page this request is for, so the callbacks can tell whether currentPage has
		// moved since (for example, a refresh reset it to 1) before rolling it back.
		final int requestPage = currentPage;
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Both spinners are stopped whichever gesture started the load, and the refresh
				// label is set to the current local time.
				glucose_record_list.stopLoadMore();
				glucose_record_list.stopRefresh();

				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				String date = sDateFormat.format(new Date());
				glucose_record_list.setRefreshTime(date);
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					// The server signals success with 0; any other value shows the server's
					// message as a toast.
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = jSONObjectProxy
								.getJSONArrayOrNull("data");
						if (data != null) {

							Gson gson = new Gson();
							java.lang.reflect.Type listtype = new TypeToken<List<GlucoseRecord>>() {
							}.getType();
							List<GlucoseRecord> bpm = gson.fromJson(
									data.toString(), listtype);

							// A full page (10 or more records) suggests more data exists, so
							// load-more is enabled; for example, 7 records turns it off.
							if (bpm != null && bpm.size() >= page_size) {
								glucose_record_list.setPullLoadEnable(true);
							} else {
								glucose_record_list.setPullLoadEnable(false);
							}

							if (bpm != null && bpm.size() > 0) {
								// Page 1 replaces the adapter contents and later pages are
								// appended; an empty result leaves the current rows untouched.
								if (currentPage == 1) {
									adapter.setItemData(bpm);
								} else {
									adapter.addData(bpm);
								}
							}
						} else {
							glucose_record_list.setPullLoadEnable(false);
						}
					} else {
						// Undoes the load-more increment so the same page is requested next time;
						// for example, moving from 2 to 3 and failing puts currentPage back at 2.
						if (requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
						Toast.makeText(GlucoseRecordsActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
					glucose_record_list.setPullLoadEnable(false);
				}

			}

			@Override
			public void onError(HttpError httpError) {
				glucose_record_list.stopLoadMore();
				glucose_record_list.stopRefresh();
				if (requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
				// Only error code 101 produces a toast; any other error is silent once the
				// spinners stop.
				if (httpError != null
						&& httpError.getErrorCode() == 101) {
					Toast.makeText(GlucoseRecordsActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int total, int loaded) {

			}

		};

		httpTask.setShow_progressbar(show);

		HttpSetting httpSetting = new HttpSetting();

		// The page number goes into the query string of the list path, so callers must update
		// currentPage before calling.
		httpSetting.setFunctionId("/records/new_list?page=" + currentPage);

		httpSetting.setUrl("https://api.example/api/v3/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);

		httpTask.executes(httpSetting);

	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadGlucoseRecordList(false);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		loadGlucoseRecordList(false);
	}

	/**
	 * Sends a JSON body of the form {"record":{"confirmed":3}} to the given record's path with
	 * request type 3. When the server answers with success 0, it removes the row at adapter index
	 * postion; a failure leaves the list unchanged.
	 */
	public void confirmGlucose(GlucoseRecord record, final int postion) {

		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();
		try {

			subjsonobject.put("confirmed", 3);
			mainjsonobject.put("record", subjsonobject);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {

				if (httpResult != null && httpResult.getJsonObject() != null) {
					int result = httpResult.getJsonObject().getIntOrNull(
							"success");
					if (result == 0) {
						adapter.remove(postion);
					}
				}

			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null
						&& httpError.getErrorCode() == 101) {
					Toast.makeText(GlucoseRecordsActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onProgress(int total, int loaded) {

			}

		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/records/" + record.getId());
		httpSetting.setUrl("https://api.example/api/v3/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(mainjsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);

	}
}
