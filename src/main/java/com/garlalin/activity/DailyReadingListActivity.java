/*
 * Shows a paged list of diet articles fetched from the server, ten per page. loadData requests the
 * current page, and onRefresh and onLoadMore set the page counter and then call loadData again
 * without the progress bar. The reply handler replaces the adapter data for page 1 and appends it
 * for later pages. It turns pull-to-load on only when a full page arrived, and failures roll the
 * page counter back.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ReadingAdapter;
import com.garlalin.bean.DietArticleInfo;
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
 * 文章列表展示界面
 */
public class DailyReadingListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listview_article;
	private ReadingAdapter adapter;
	/**
	 * Page counter starting at 1, shared by the paging callbacks and the request URL; it stays at
	 * 1 or above.
	 */
	private int page = 1;
	/**
	 * Also the threshold for more pages: a reply with at least this many articles enables loading
	 * the next page.
	 */
	private int page_size = 10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_daily_reading_list);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("文章列表");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		loadData(true);
	}

	private void initView() {
		listview_article = (XListView) findViewById(R.id.listview_article);
		// Both pull gestures start off. Only the reply handler turns pull-to-load on, and
		// pull-refresh is not turned on in this class.
		listview_article.setPullLoadEnable(false);
		listview_article.setPullRefreshEnable(false);
		listview_article.setXListViewListener(this);
		adapter = new ReadingAdapter(getCurrentActivity());
		listview_article.setAdapter(adapter);
	}

	private void loadData(final boolean isShow) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			/**
			 * 调接口前执行
			 */
			@Override
			public void onStart() {

			}

			/**
			 * 调接口结束后执行,解析接口返回值
			 * 
			 * @param httpResult
			 *            :HTTP返回结果
			 */
			@Override
			public void onEnd(HttpResult httpResult) {

				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy jsonArrayOrNull = jsonObject
								.getJSONArrayOrNull("data");
						if (jsonArrayOrNull != null
								&& jsonArrayOrNull.length() > 0) {
							Gson gson = new Gson();
							List<DietArticleInfo> ariticles = gson.fromJson(
									jsonArrayOrNull.toString(),
									new TypeToken<List<DietArticleInfo>>() {
									}.getType());
							// Page 1 replaces the rows so that a refresh does not duplicate them;
							// later pages add to them.
							if (page == 1) {
								adapter.setDatas(ariticles);
							} else {
								adapter.addDatas(ariticles);
							}
							// With page_size 10, a reply of 10 articles enables pull-to-load,
							// while a reply of 7 disables it because no further page is expected.
							if (ariticles != null
									&& ariticles.size() >= page_size) {

								listview_article.setPullLoadEnable(true);
							} else {
								listview_article.setPullLoadEnable(false);
							}

						} else {
							// An empty or missing "data" array stops paging but keeps the rows
							// already shown, and the page counter stays where onLoadMore put it.
							listview_article.setPullLoadEnable(false);
						}
					} else {
						listview_article.stopLoadMore();
						// Undoes the increment from onLoadMore: a failed request for page 3 resets
						// the counter to 2, so the next pull asks for page 3 again.
						if (page > 1)
							page--;
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			/**
			 * 调接口错误后执行
			 * 
			 * @param error
			 *            错误类,有错误码,标识错误种类
			 */
			@Override
			public void onError(HttpError error) {
				listview_article.stopLoadMore();
				if (page > 1)
					page--;
				if (error != null
						&& error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int max, int step) {

			}
		};
		httpTask.setShow_progressbar(isShow);
		HttpSetting httpSetting = new HttpSetting();
		// For page 2 this gives "user/getDietArticles?page=2&page_size=10", so the paging values
		// travel in the query string.
		httpSetting.setFunctionId(String.format(
				"user/getDietArticles?page=%d&page_size=%d", page, page_size));
		httpSetting.setUrl("https://dev.service.example/");// 基准URL
		httpSetting.setType(ConstHttpProp.TYPE_JSON);// TYPE值
		httpSetting.setHttp_type(1);// 发送方式
		httpTask.executes(httpSetting);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request and stepped back if the request fails.
		page++;
		loadData(false);
	}
}
