/*
 * Lists the followed doctors in one XListView with pull-to-refresh and load-more, five per page.
 * onRefresh resets the page counter to 0 and onLoadMore advances it, and both go through loadData,
 * which posts page and page_size as JSON. The task's callbacks fill the FollowedAdapter, replacing
 * rows on page 0 and appending them otherwise. On failure the counter steps back, so the next
 * load-more asks for the same page again.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.FollowedAdapter;
import com.garlalin.bean.FollowInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFollowedActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private FollowedAdapter adapter;
	private XListView followed_list;

	/**
	 * Page size sent with each request; a reply with fewer rows turns load-more off.
	 */
	private final int page_size = 5;
	/**
	 * Zero-based index of the last requested page: raised before a load-more, lowered on failure,
	 * and never below 0.
	 */
	private int page;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.doctor_followed_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.doctor_followed);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DoctorFollowedActivity.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		followed_list = (XListView) findViewById(R.id.followed_list);

		adapter = new FollowedAdapter(this);

		followed_list.setPullRefreshEnable(true);
		followed_list.setPullLoadEnable(false);
		followed_list.setXListViewListener(this);
		followed_list.setAdapter(adapter);

		// The initial load uses page 0 so the first reply replaces the adapter rows.
		page = 0;
		loadData();
	}

	/**
	 * 获取关注医生列表
	 */
	private void loadFollowList(String fun, JSONObject jsonobject) {
		final HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Both indicators stop first, so they end for every reply, including a null one.
				followed_list.stopLoadMore();
				followed_list.stopRefresh();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONArrayPoxy datasProxy = jsonObjectProxy.getJSONArrayOrNull("data");
						if (datasProxy != null) {
							List<FollowInfo> followinfos = FollowInfo.tolist(datasProxy);
							if (followinfos == null
									|| followinfos.size() < page_size) {
								followed_list.setPullLoadEnable(false);
							} else {
								followed_list.setPullLoadEnable(true);
							}
							// An empty page leaves the existing rows, even on a page 0 refresh.
							if (followinfos.size() > 0) {
								if (page == 0) {
									adapter.setItemData(followinfos);
								} else {
									adapter.addData(followinfos);
								}
							}
						}
					} else if (page > 0) {
						page = page - 1;
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				followed_list.stopLoadMore();
				followed_list.stopRefresh();
				if (page > 0) {
					page = page - 1;
				}
				// Only error code 101 shows the network-error toast; other codes just roll back
				// silently.
				if (httpError != null) {
					switch (httpError.getErrorCode()) {
					case 101:
						Toast.makeText(DoctorFollowedActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}

			@Override
			public void onProgress(int step, int max) {

			}
		};

		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(fun);
		setting.setUrl("https://service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(jsonobject.toString());
		httpTask.executes(setting);
	}

	@Override
	public void onRefresh() {
		page = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		loadData();
	}

	/**
	 * If building the JSON throws, no request is sent and the trace is printed, but page has
	 * already been changed by the caller.
	 */
	private void loadData() {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("page_size", page_size);
			jsonobject.put("page", page);
			loadFollowList("/followups", jsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
