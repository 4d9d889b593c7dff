/*
 * Test screen that loads a paged points-history list into a pull-to-refresh list nested inside a
 * custom scroll view. Refresh resets currentPage to 1, and load-more increments it before
 * loadIntegralList sends the request. The reply either rebuilds the adapter on page 1 or appends
 * rows. The scroll view forwards its list touches and scroll computation to the list through the
 * TouchListener callbacks.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.IntegralHistoryListAdapter;
import com.garlalin.bean.IntegralInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyScrollTopView;
import com.garlalin.view.xlistview.MyXListTopView;

import java.util.List;

public class TestActivity extends BaseActivity implements MyXListTopView.IXListViewListener,
		MyScrollTopView.TouchListener {
	private MyXListTopView test_list;

	private MyScrollTopView scrollView;

	private IntegralHistoryListAdapter adapter;

	/**
	 * Page used by the next request; set to 1 in initView before the first load.
	 */
	private int currentPage;

	private final int page_size = 10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.test_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitle("测试");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		scrollView = (MyScrollTopView) findViewById(R.id.scrollView);
		scrollView.setTouchListener(this);
		test_list = (MyXListTopView) findViewById(R.id.test_list);
		adapter = new IntegralHistoryListAdapter(this);
		test_list.setPullRefreshEnable(true);
		test_list.setPullLoadEnable(true);
		test_list.setXListViewListener(this);
		test_list.setAdapter(adapter);
		currentPage = 1;
		loadIntegralList(true);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadIntegralList(false);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		loadIntegralList(false);
	}

	private void loadIntegralList(boolean showPB) {
		// Snapshot of the page this request asks for, so a failure rolls currentPage back only if
		// no newer refresh or load-more has changed it since. Example: if page 3 fails while
		// currentPage is still 3, it becomes 2; if a refresh already set it to 1, it stays 1.
		final int page = currentPage;
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int uploadProgress, int downloadProgress) {

			}

			@Override
			public void onError(HttpError error) {
				// Both indicators are stopped whichever action started the request.
				test_list.stopLoadMore();
				test_list.stopRefresh();
				if (page > 1 && currentPage == page) currentPage = page - 1;
			}

			@Override
			public void onEnd(HttpResult result) {
				test_list.stopLoadMore();
				test_list.stopRefresh();
				if ((result != null) && (result.getJsonObject() != null)) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							List<IntegralInfo> list = gson.fromJson(
									array.toString(),
									new TypeToken<List<IntegralInfo>>() {
									}.getType());
							// A null or short page (fewer than 10 rows) is treated as the last one
							// and disables load-more.
							if (list == null || list.size() < page_size) {
								test_list.setPullLoadEnable(false);
							} else {
								test_list.setPullLoadEnable(true);
							}
							// On page 1 a fresh adapter replaces the old one, so a refresh drops
							// earlier rows before the new ones are added.
							if (currentPage == 1) {
								adapter = new IntegralHistoryListAdapter(TestActivity.this);
								test_list.setAdapter(adapter);
							}
							if (list != null && list.size() > 0) {
								adapter.addData(list);
							}

						}
					} else {
						if (page > 1 && currentPage == page) currentPage = page - 1;
						Toast.makeText(TestActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// With no parsed reply, load-more is disabled so the list stops asking for
					// further pages.
					test_list.setPullLoadEnable(false);
				}
			}

		};
		task.setShow_progressbar(showPB);
		HttpSetting setting = new HttpSetting();
		// Only the page number is sent; page_size is used locally to decide whether more pages
		// remain.
		setting.setFunctionId("/points/histories?page=" + currentPage);
		setting.setUrl("https://api.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.executes(setting);
	}

	/**
	 * Called by the scroll view with touch events meant for the list; the list's own handling
	 * result is returned as the consumed flag.
	 */
	@Override
	public boolean onListTouchEvent(MotionEvent event) {
		return test_list.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		test_list.computeScroll();
	}

}
