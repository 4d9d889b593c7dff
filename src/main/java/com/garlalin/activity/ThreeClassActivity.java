/*
 * Lists doctors from a paged JSON request and opens a doctor profile when a row is tapped, passing
 * that row's id. init fetches page 1. Refresh resets current_page to 1, and load-more increments
 * it before loadData builds the request from it. Replies replace rows on page 1 and append them
 * otherwise. Every failure path goes through rollbackPage, so a failed load-more can be retried
 * for the same page.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ThreeClassAdapter;
import com.garlalin.bean.FamousDoctor;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class ThreeClassActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ThreeClassAdapter adapter;
	private XListView listview_three;
	private int current_page = 1;
	private int page_size = 10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.three_class_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		setTitleText(R.string.provincial_doctor_consultation);
		initView();
		loadData(true);

	}

	private void initView() {
		listview_three = (XListView) findViewById(R.id.listview_three);
		// Both pulls start off; load-more is enabled only once a reply brings a full page.
		listview_three.setPullLoadEnable(false);
		listview_three.setPullRefreshEnable(false);
		adapter = new ThreeClassAdapter(getCurrentActivity());
		listview_three.setAdapter(adapter);
		listview_three.setXListViewListener(this);
		listview_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getCurrentActivity(),
						UnbindDoctorProfileActivity.class);
				// The adapter row is looked up at position minus one, and its id is passed to the
				// profile screen under "doctor_id".
				intent.putExtra("doctor_id", adapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	private void loadData(boolean show) {
		// The page this request targets, captured so rollbackPage can tell whether a newer call
		// has changed current_page since.
		final int page = current_page;
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int uploadProgress, int downloadProgress) {

			}

			@Override
			public void onError(HttpError error) {
				// Only the load-more footer is stopped here; pull refresh is disabled in initView.
				listview_three.stopLoadMore();
				rollbackPage(page);
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onEnd(HttpResult result) {

				listview_three.stopLoadMore();
				if ((result != null) && (result.getJsonObject() != null)) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							List<FamousDoctor> list = gson
									.fromJson(
											array.toString(),
											new TypeToken<List<FamousDoctor>>() {
											}.getType());
							// Example: 10 doctors in the reply enable load-more, and 4 disable it
							// as the final page.
							if (list.size() >= page_size) {
								listview_three.setPullLoadEnable(true);
							} else {
								listview_three.setPullLoadEnable(false);
							}
							if (current_page == 1) {
								adapter.setData(list);
							} else {
								adapter.addData(list);
							}

						}
					} else {
						rollbackPage(page);
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// A missing or unparsed reply also counts as a failure, so the page is stepped
					// back.
					rollbackPage(page);
				}

			}

		};
		HttpSetting setting = new HttpSetting();
		// Example: on page 2 this gives doctors/firstrate?page=2&size=10.
		setting.setFunctionId("doctors/firstrate?" + "page=" + current_page
				+ "&size=" + page_size);
		setting.setUrl("https://api.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.setShow_progressbar(show);
		task.execute(setting);

	}

	@Override
	public void onRefresh() {
		current_page = 1;
		// Unlike load-more, a refresh shows the progress bar.
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		current_page++;
		loadData(false);
	}

	/**
	 * Steps current_page back by one only when the failed request was beyond page 1 and no other
	 * call has moved current_page since. For example, page 3 failing while current_page is 3
	 * leaves 2, while page 1 failing changes nothing.
	 */
	private void rollbackPage(int page) {
		if (page > 1 && current_page == page) {
			current_page = page - 1;
		}
	}
}
