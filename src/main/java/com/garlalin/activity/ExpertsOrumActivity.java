/*
 * Lists forum entries page by page and appends each page to the adapter. The first page loads in
 * init with a progress bar. Later pages load when the list calls onLoadMore, which is possible
 * only after a full page has arrived. currentPage is the page the next request asks for, and it
 * advances only when a page returns entries.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ForumListAdapter;
import com.garlalin.bean.ForumSummaryInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

/**
 * 专家论坛：分页列出专家的文章、视频、活动与课程（ForumListAdapter），上拉加载下一页。
 */
public class ExpertsOrumActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView experts_orum_list;
	private ForumListAdapter adapter;
	/**
	 * The page the next request asks for; starts at 1.
	 */
	private int currentPage = 1;
	/**
	 * A response with at least this many entries is taken to mean more pages may follow.
	 */
	private final int page_size = 10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.experts_orum_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("专家论坛");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		experts_orum_list = (XListView) findViewById(R.id.experts_orum_list);
		// Both gestures start off; loading more is switched on by the first full page.
		experts_orum_list.setPullRefreshEnable(false);
		experts_orum_list.setPullLoadEnable(false);
		experts_orum_list.setXListViewListener(this);
		adapter = new ForumListAdapter(this);
		experts_orum_list.setAdapter(adapter);
		loadData(true);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Pages loaded on scroll show no progress bar; the list footer shows loading instead, and
		// both callbacks stop it.
		loadData(false);
	}

	private void loadData(boolean show_progressbar) {
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Stopped before any early return, so the footer never stays in its loading state.
				experts_orum_list.stopLoadMore();
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy json = httpResult.getJsonObject();
				Integer success = json.getIntOrNull("success");
				if (success != null && success == 0) {
					JSONArrayPoxy array = json.getJSONArrayOrNull("data");
					List<ForumSummaryInfo> list = null;
					if (array != null) {
						list = new Gson().fromJson(array.toString(), new TypeToken<List<ForumSummaryInfo>>() {
						}.getType());
					}
					// Example: 10 entries on page 1 move currentPage to 2 and enable loading more;
					// 7 entries on page 2 are appended, move it to 3 and disable loading more. An
					// empty or failed page leaves currentPage as it is, so the next attempt asks
					// for the same page.
					if (list != null && list.size() > 0) {
						adapter.addData(list);
						currentPage++;
					}
					// 满一页才允许上拉加载下一页
					experts_orum_list.setPullLoadEnable(list != null && list.size() >= page_size);
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				experts_orum_list.stopLoadMore();
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(show_progressbar);
		HttpSetting httpSetting = new HttpSetting();
		// Only the page number is sent, so the page_size threshold assumes the server returns that
		// many entries per full page.
		httpSetting.setFunctionId("/forums?page=" + currentPage);
		httpSetting.setUrl("http://work.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}
}
