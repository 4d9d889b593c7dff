/*
 * Shows the user's food exchange history in a paged XListView with pull-to-refresh and
 * pull-to-load-more. Rows passed in the intent under "exchange" are shown directly; otherwise the
 * first page is fetched. The page field is shared state: onRefresh resets it to 1, onLoadMore
 * increments it, onError takes back an increment, and onEnd replaces the adapter data for page 1
 * and appends for later pages. onResume reloads page 1 whenever another screen has left the
 * refresh flag in DirectAccessLruCache. Tapping a row opens FoodExchangeActivity with that entry.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ExchangeHistoryAdapter;
import com.garlalin.bean.FoodExchageInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

/**
 * 食物交换份历史
 */
public class ExchangeHistoryActivity extends BaseActivity  implements XListView.IXListViewListener{
	private XListView listview;
	private ExchangeHistoryAdapter adapter;
	/**
	 * page counts from 1; page_size is not sent to the server and serves only as the full-page
	 * threshold for enabling load more.
	 */
	private int page = 1, page_size = 10;
	private TextView no_result;
	List<FoodExchageInfo> default_info;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_exchange_history);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.exchange_history);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		// Must run before the adapter and list are used below.
		initView();
		
		
		default_info = getIntent().getParcelableArrayListExtra("exchange");
		if (default_info != null) {
			adapter.setData(default_info);
			// E.g. 10 passed rows enable load more, and the first pull requests page 2; fewer rows
			// mean there is nothing more to load.
			if (default_info.size() >= page_size) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
		} else {
			loadData(true);
		}
	}
	private void initView() {
		no_result = (TextView) findViewById(R.id.no_result);
		listview = (XListView) findViewById(R.id.listview);
		adapter = new ExchangeHistoryAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The click position is shifted down by one before lookup, so adapter item 0 sits
				// at list position 1.
				FoodExchageInfo item = ExchangeHistoryActivity.this.adapter
						.getItem(position - 1);
				Intent intent = new Intent(getCurrentActivity(),
						FoodExchangeActivity.class);
				intent.putExtra("delete_history", item);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		// The flag is removed once read, so each setting of it triggers a single reload.
		String stateFlag = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshExchangeHistory);
		if(!StringUtils.isEmpty(stateFlag) && stateFlag.equals("YES")){
			DirectAccessLruCache.removeJsonLruCache(DirectAccessLruCache.refreshExchangeHistory);
			page = 1;
			loadData(false);
		}
		super.onResume();
	};
	private void loadData(final boolean showProgressBar) {
		HttpTask httpTask = new HttpTask(
				getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Both indicators are stopped since either gesture may have started this request.
				listview.stopRefresh();
				listview.stopLoadMore();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int code = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					JSONArrayPoxy jSONArrayPoxy = jSONObjectProxy
							.getJSONArrayOrNull("data");
					if (code == 0) {
						if (jSONArrayPoxy != null) {
							Gson gson = new Gson();
							List<FoodExchageInfo> dataList = gson
									.fromJson(
											jSONArrayPoxy.toString(),
											new TypeToken<List<FoodExchageInfo>>() {
											}.getType());
							// Page 1 replaces the rows so a refresh drops stale entries; later
							// pages append.
							if (page == 1) {
								adapter.setData(dataList);
							} else {
								adapter.addData(dataList);
							}
							// A full page suggests more rows exist; e.g. page 3 returning 4 rows
							// disables further loading.
							if (dataList != null
									&& dataList.size() >= page_size) {
								listview.setPullLoadEnable(true);
							} else {
								listview.setPullLoadEnable(false);
							}
							// An empty list hides the list and shows no_result instead.
							if (adapter.getCount() > 0) {
								listview.setVisibility(View.VISIBLE);
								no_result.setVisibility(View.GONE);
							} else {
								listview.setVisibility(View.GONE);
								no_result.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// A rejected request also stops load more and shows the server's message.
						listview.setPullLoadEnable(false);
						Toast.makeText(ExchangeHistoryActivity.this.getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				listview.stopRefresh();
				listview.stopLoadMore();
				// Takes back onLoadMore's increment so the next pull asks for the same page again;
				// page 1 is never lowered.
				if (page > 1) page--;
				if (httpError != null
						&& httpError.getErrorCode() == 101) {// 网络连接错误
					Toast.makeText(
							ExchangeHistoryActivity.this.getCurrentActivity(),
							"网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onProgress(int max, int current) {

			}
		};
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		// E.g. user 42 on page 3 gives "ingredients/getFoodExchangeHistory?user_id=42&page=3".
		httpSetting.setFunctionId(String.format(
				"ingredients/getFoodExchangeHistory" + "?user_id=%d&page=%d",
				getUser_id(), page));
		httpSetting.setUrl("https://dev.garlalin.com/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}
	@Override
	public void onRefresh() {
		// Starting over at page 1 makes onEnd replace the whole list.
		page = 1;
		loadData(false);
		
	}
	@Override
	public void onLoadMore() {
		// Incremented before the request; onError decrements it again if the request fails.
		page++;
		loadData(false);
		
	}
}
