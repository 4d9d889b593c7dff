/*
 * Shows the user's orders split over five server-side categories, each with its own list view,
 * adapter, page counter and loaded flag, and lets an order be confirmed, cancelled or paid.
 * Showing a tab calls change, which toggles visibility and, on the first visit, calls initData to
 * reset the page to 0 and post a JSON range query through load_all_order. Each response goes to
 * update_list for that tab, or to load_failed on error. Reaching the end of a list calls
 * onLoadMore, which advances the page and fetches the next range. Order actions post the order as
 * JSON and, on success, call refresh, which marks every tab unloaded and reloads only the current
 * one.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.activity.mall.ProductListActivity;
import com.garlalin.adapter.OrderHistoryListAdapter;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class OrderSummaryActivity extends BaseActivity {
	/**
	 * Request code for the PayingActivity started from payOrder; onActivityResult matches it to
	 * reload when that screen returns RESULT_OK.
	 */
	public static final int pay_order = 11;
	/**
	 * Tab type codes 1 to 5. Every method here switches on them, and any other value falls into a
	 * default branch that does nothing.
	 */
	public static final int ALL_ORDER = 1;
	public static final int PAY_ORDER = 2;
	public static final int NO_RECEIPT_ORDER = 3;
	public static final int RECEIPT_ORDER = 4;
	public static final int AFTER_SALES_ORDER = 5;
	private RadioGroup order_tab;
	private RadioButton all_order_tab;
	private RadioButton pay_order_tab;
	private RadioButton no_receipt_order_tab;
	private RadioButton receipt_order_tab;
	private RadioButton after_sales_order_tab;
	private XListView all_order_list;
	private XListView pay_order_list;
	private XListView no_receipt_order_list;
	private XListView receipt_order_list;
	private XListView after_sales_order_list;
	/**
	 * Rows per request. It sets the width of each query range and is also the threshold
	 * update_list uses to decide whether another page may exist.
	 */
	private final int page_size = 10;
	private OrderHistoryListAdapter all_order_adapter;
	private OrderHistoryListAdapter pay_order_adapter;
	private OrderHistoryListAdapter no_receipt_order_adapter;
	private OrderHistoryListAdapter receipt_order_adapter;
	private OrderHistoryListAdapter after_sales_order_adapter;
	/**
	 * Zero-based page last requested for each tab. update_list treats 0 as replace and anything
	 * higher as append, so a counter must be set before its request is sent.
	 */
	private int all_order_current_page = 0;
	private int pay_order_current_page = 0;
	private int no_receipt_order_current_page = 0;
	private int receipt_order_current_page = 0;
	private int after_sales_order_current_page = 0;
	/**
	 * True once a tab's first page has been requested. change uses it so that returning to a tab
	 * does not fetch again, and refresh clears all five.
	 */
	private boolean all_order_flag = false;
	private boolean pay_order_flag = false;
	private boolean no_receipt_order_flag = false;
	private boolean receipt_order_flag = false;
	private boolean after_sales_order_flag = false;
	/**
	 * Tab currently shown; refresh reloads only this one.
	 */
	private int current_type;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.order_summary_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.order_center);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		order_tab = (RadioGroup) findViewById(R.id.order_tab);
		// check only sets the radio state and does not fire the click listeners below, so
		// setDefault at the end of this method performs the matching first load.
		order_tab.check(R.id.all_order_tab);
		// Each tab gets its own adapter, so switching tabs keeps the rows already loaded in every
		// list.
		all_order_adapter = new OrderHistoryListAdapter(this);
		pay_order_adapter = new OrderHistoryListAdapter(this);
		no_receipt_order_adapter = new OrderHistoryListAdapter(this);
		receipt_order_adapter = new OrderHistoryListAdapter(this);
		after_sales_order_adapter = new OrderHistoryListAdapter(this);
		all_order_tab = (RadioButton) findViewById(R.id.all_order_tab);
		// Tabs react to clicks rather than to checked-state changes, so tapping the tab that is
		// already selected still calls change, which refetches only if that tab is not loaded yet.
		all_order_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(ALL_ORDER);
			}
		});

		pay_order_tab = (RadioButton) findViewById(R.id.pay_order_tab);
		pay_order_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(PAY_ORDER);
			}
		});

		no_receipt_order_tab = (RadioButton) findViewById(R.id.no_receipt_order_tab);
		no_receipt_order_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(NO_RECEIPT_ORDER);
			}
		});
		receipt_order_tab = (RadioButton) findViewById(R.id.receipt_order_tab);
		receipt_order_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(RECEIPT_ORDER);
			}
		});
		after_sales_order_tab = (RadioButton) findViewById(R.id.after_sales_order_tab);
		after_sales_order_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change(AFTER_SALES_ORDER);
			}
		});

		all_order_list = (XListView) findViewById(R.id.all_order_list);
		// Pull-to-refresh is never enabled here. Load-more stays off until update_list sees a full
		// page, so onLoadMore cannot fire before the first response.
		all_order_list.setPullRefreshEnable(false);
		all_order_list.setPullLoadEnable(false);
		all_order_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The counter advances before the request is sent, and onError steps it back if
				// the request fails.
				all_order_current_page++;
				QueryListInfo query_info = new QueryListInfo();
				// Example: moving from page 0 to page 1 with page_size 10 requests start 10 and
				// end 20, and the value field carries the user id.
				int start = all_order_current_page * page_size;
				int end = (all_order_current_page + 1) * page_size;
				query_info.setValue(getUser_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				// false keeps the progress bar hidden for incremental loads.
				load_all_order(ALL_ORDER, query_info, false);
			}
		});
		all_order_list.setAdapter(all_order_adapter);
		// Row taps do nothing in any of the five lists.
		all_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// This list and the three below repeat the first list's setup, each with its own counter,
		// adapter and type code.
		pay_order_list = (XListView) findViewById(R.id.pay_order_list);
		pay_order_list.setPullRefreshEnable(false);
		pay_order_list.setPullLoadEnable(false);
		pay_order_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				pay_order_current_page++;
				QueryListInfo query_info = new QueryListInfo();
				int start = pay_order_current_page * page_size;
				int end = (pay_order_current_page + 1) * page_size;
				query_info.setValue(getUser_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				load_all_order(PAY_ORDER, query_info, false);
			}
		});
		pay_order_list.setAdapter(pay_order_adapter);
		pay_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		no_receipt_order_list = (XListView) findViewById(R.id.no_receipt_order_list);
		no_receipt_order_list.setPullRefreshEnable(false);
		no_receipt_order_list.setPullLoadEnable(false);
		no_receipt_order_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				no_receipt_order_current_page++;
				QueryListInfo query_info = new QueryListInfo();
				int start = no_receipt_order_current_page * page_size;
				int end = (no_receipt_order_current_page + 1) * page_size;
				query_info.setValue(getUser_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				load_all_order(NO_RECEIPT_ORDER, query_info, false);
			}
		});
		no_receipt_order_list.setAdapter(no_receipt_order_adapter);
		no_receipt_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		receipt_order_list = (XListView) findViewById(R.id.receipt_order_list);
		receipt_order_list.setPullRefreshEnable(false);
		receipt_order_list.setPullLoadEnable(false);
		receipt_order_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				receipt_order_current_page++;
				QueryListInfo query_info = new QueryListInfo();
				int start = receipt_order_current_page * page_size;
				int end = (receipt_order_current_page + 1) * page_size;
				query_info.setValue(getUser_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				load_all_order(RECEIPT_ORDER, query_info, false);
			}
		});
		receipt_order_list.setAdapter(receipt_order_adapter);
		receipt_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		after_sales_order_list = (XListView) findViewById(R.id.cancel_order_list);
		after_sales_order_list.setPullRefreshEnable(false);
		after_sales_order_list.setPullLoadEnable(false);
		after_sales_order_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				after_sales_order_current_page++;
				QueryListInfo query_info = new QueryListInfo();
				int start = after_sales_order_current_page * page_size;
				int end = (after_sales_order_current_page + 1) * page_size;
				query_info.setValue(getUser_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				load_all_order(AFTER_SALES_ORDER, query_info, false);
			}
		});
		after_sales_order_list.setAdapter(after_sales_order_adapter);
		after_sales_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Runs the first fetch only after all five lists and adapters exist, because update_list
		// and load_failed touch them.
		setDefault();
	}

	/**
	 * Does what change(ALL_ORDER) does on a first visit: it shows only the first list, marks it
	 * loaded and requests its first page.
	 */
	private void setDefault() {
		all_order_list.setVisibility(View.VISIBLE);
		pay_order_list.setVisibility(View.GONE);
		no_receipt_order_list.setVisibility(View.GONE);
		receipt_order_list.setVisibility(View.GONE);
		after_sales_order_list.setVisibility(View.GONE);
		all_order_flag = true;
		current_type = ALL_ORDER;
		initData(current_type);
	}

	/**
	 * Resets the tab's page to 0 and requests the first range, start 0 and end 10, with the
	 * progress bar shown. Because the page is 0, update_list will replace the adapter contents
	 * instead of appending to them.
	 */
	private void initData(int type) {
		QueryListInfo query_info = new QueryListInfo();
		switch (type) {
		case ALL_ORDER:
			all_order_current_page = 0;
			int start_1 = all_order_current_page * page_size;
			int end_1 = (all_order_current_page + 1) * page_size;
			query_info.setValue(getUser_id());
			query_info.setStart(start_1);
			query_info.setEnd(end_1);
			load_all_order(ALL_ORDER, query_info, true);
			break;
		case PAY_ORDER:
			pay_order_current_page = 0;
			int start_2 = pay_order_current_page * page_size;
			int end_2 = (pay_order_current_page + 1) * page_size;
			query_info.setValue(getUser_id());
			query_info.setStart(start_2);
			query_info.setEnd(end_2);
			load_all_order(PAY_ORDER, query_info, true);
			break;
		case NO_RECEIPT_ORDER:
			no_receipt_order_current_page = 0;
			int start_3 = no_receipt_order_current_page * page_size;
			int end_3 = (no_receipt_order_current_page + 1) * page_size;
			query_info.setValue(getUser_id());
			query_info.setStart(start_3);
			query_info.setEnd(end_3);
			load_all_order(NO_RECEIPT_ORDER, query_info, true);
			break;
		case RECEIPT_ORDER:
			receipt_order_current_page = 0;
			int start_4 = receipt_order_current_page * page_size;
			int end_4 = (receipt_order_current_page + 1) * page_size;
			query_info.setValue(getUser_id());
			query_info.setStart(start_4);
			query_info.setEnd(end_4);
			load_all_order(RECEIPT_ORDER, query_info, true);
			break;
		case AFTER_SALES_ORDER:
			after_sales_order_current_page = 0;
			int start_5 = after_sales_order_current_page * page_size;
			int end_5 = (after_sales_order_current_page + 1) * page_size;
			query_info.setValue(getUser_id());
			query_info.setStart(start_5);
			query_info.setEnd(end_5);
			load_all_order(AFTER_SALES_ORDER, query_info, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the list for type and hides the other four. A first visit triggers initData and
	 * sets the tab's flag; later visits only toggle visibility and keep the loaded rows.
	 */
	private void change(int type) {
		switch (type) {
		case ALL_ORDER:
			current_type = ALL_ORDER;
			all_order_list.setVisibility(View.VISIBLE);
			pay_order_list.setVisibility(View.GONE);
			no_receipt_order_list.setVisibility(View.GONE);
			receipt_order_list.setVisibility(View.GONE);
			after_sales_order_list.setVisibility(View.GONE);
			// The flag is set once the request has been handed off, not when a response arrives,
			// so after a failed first load the tab is fetched again only after refresh.
			if (!all_order_flag) {
				current_type = ALL_ORDER;
				initData(current_type);
				all_order_flag = true;
			}
			break;
		case PAY_ORDER:
			current_type = PAY_ORDER;
			all_order_list.setVisibility(View.GONE);
			pay_order_list.setVisibility(View.VISIBLE);
			no_receipt_order_list.setVisibility(View.GONE);
			receipt_order_list.setVisibility(View.GONE);
			after_sales_order_list.setVisibility(View.GONE);
			if (!pay_order_flag) {
				current_type = PAY_ORDER;
				initData(current_type);
				pay_order_flag = true;
			}
			break;
		case NO_RECEIPT_ORDER:
			current_type = NO_RECEIPT_ORDER;
			all_order_list.setVisibility(View.GONE);
			pay_order_list.setVisibility(View.GONE);
			no_receipt_order_list.setVisibility(View.VISIBLE);
			receipt_order_list.setVisibility(View.GONE);
			after_sales_order_list.setVisibility(View.GONE);
			if (!no_receipt_order_flag) {
				current_type = NO_RECEIPT_ORDER;
				initData(current_type);
				no_receipt_order_flag = true;
			}
			break;
		case RECEIPT_ORDER:
			current_type = RECEIPT_ORDER;
			all_order_list.setVisibility(View.GONE);
			pay_order_list.setVisibility(View.GONE);
			no_receipt_order_list.setVisibility(View.GONE);
			receipt_order_list.setVisibility(View.VISIBLE);
			after_sales_order_list.setVisibility(View.GONE);
			if (!receipt_order_flag) {
				current_type = RECEIPT_ORDER;
				initData(current_type);
				receipt_order_flag = true;
			}
			break;
		case AFTER_SALES_ORDER:
			current_type = AFTER_SALES_ORDER;
			all_order_list.setVisibility(View.GONE);
			pay_order_list.setVisibility(View.GONE);
			no_receipt_order_list.setVisibility(View.GONE);
			receipt_order_list.setVisibility(View.GONE);
			after_sales_order_list.setVisibility(View.VISIBLE);
			if (!after_sales_order_flag) {
				current_type = AFTER_SALES_ORDER;
				initData(current_type);
				after_sales_order_flag = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the type to its server function path, serializes query_info with Gson as the JSON body
	 * and posts it. The callbacks capture the same type, so the result always reaches the list
	 * that asked for it, even if the user has since switched tabs.
	 */
	private void load_all_order(final int type, QueryListInfo query_info, boolean flag) {
		String functionid = null;
		switch (type) {
		case ALL_ORDER:
			functionid = "/order/allOrder";
			break;
		case PAY_ORDER:
			functionid = "/order/noPayOrder";
			break;
		case NO_RECEIPT_ORDER:
			functionid = "/order/noReceiveOrder";
			break;
		case RECEIPT_ORDER:
			functionid = "/order/commentOrder";
			break;
		case AFTER_SALES_ORDER:
			functionid = "/order/returnedOrder";
			break;
		default:
			break;
		}
		// An unknown type leaves the path null and nothing is sent. No callback runs in that case,
		// so the list's load-more indicator is left as it was.
		if (functionid == null || query_info == null) {
			return;
		}

		final String commodity_detail = functionid;
		Gson gson = new Gson();
		String json = gson.toJson(query_info);
		HttpTask httptask = new HttpTask(this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onEnd(HttpResult httpresult) {
				// products stays null when the result is missing, has no JSON, reports a nonzero
				// success code or has no data array. update_list then turns load-more off.
				List<OrderListInfo> products = null;
				if (httpresult != null && httpresult.getJsonObject() != null) {
					JSONObjectProxy json_object = httpresult.getJsonObject();
					int success = json_object.getIntOrNull("success");
					// 0 is the only success code treated as a good response, here and in the three
					// order actions.
					if (success == 0) {
						JSONArrayPoxy data = json_object.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							// The TypeToken keeps the generic element type, so Gson builds
							// OrderListInfo objects rather than plain maps.
							products = gson.fromJson(data.toString(), new TypeToken<List<OrderListInfo>>() {
							}.getType());
						}
					}
				}
				update_list(type, products);
			}

			@Override
			public void onError(HttpError httperror) {
				// Stops the indicator and rolls back the page that onLoadMore advanced, before any
				// message is shown.
				load_failed(type);
				if (httperror != null) {
					int error_code = httperror.getErrorCode();
					// Only error code 101 shows the network error toast. Other errors pass
					// silently apart from load_failed.
					if (error_code == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// true only for first-page loads coming from initData.
		httptask.setShow_progressbar(flag);
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId(commodity_detail);
		httpsetting.setUrl("https://shop.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json);
		httpsetting.setHttp_type(2);
		httptask.executes(httpsetting);
	}

	/**
	 * Stops the load-more indicator, enables further paging only when this response held at least
	 * page_size rows, and then replaces the rows (page 0) or appends them. Example: 10 rows on
	 * page 0 replace the list and enable load-more; 4 rows on page 1 are appended and disable it.
	 */
	private void update_list(int type, List<OrderListInfo> data) {
		switch (type) {
		case ALL_ORDER:
			all_order_list.stopLoadMore();
			// A null list is treated like a short page.
			if (data == null || data.size() < page_size) {
				all_order_list.setPullLoadEnable(false);
			} else if (data.size() >= page_size) {
				all_order_list.setPullLoadEnable(true);
			}

			// The counter is read when the response arrives, so the value set by onLoadMore or
			// initData decides whether rows are replaced or appended.
			if (all_order_current_page == 0) {
				all_order_adapter.setData(data);
			} else {
				all_order_adapter.addData(data);
			}
			break;
		case PAY_ORDER:
			pay_order_list.stopLoadMore();
			if (data == null || data.size() < page_size) {
				pay_order_list.setPullLoadEnable(false);
			} else if (data.size() >= page_size) {
				pay_order_list.setPullLoadEnable(true);
			}

			if (pay_order_current_page == 0) {
				pay_order_adapter.setData(data);
			} else {
				pay_order_adapter.addData(data);
			}
			break;
		case NO_RECEIPT_ORDER:
			no_receipt_order_list.stopLoadMore();
			if (data == null || data.size() < page_size) {
				no_receipt_order_list.setPullLoadEnable(false);
			} else if (data.size() >= page_size) {
				no_receipt_order_list.setPullLoadEnable(true);
			}

			if (no_receipt_order_current_page == 0) {
				no_receipt_order_adapter.setData(data);
			} else {
				no_receipt_order_adapter.addData(data);
			}
			break;
		case RECEIPT_ORDER:
			receipt_order_list.stopLoadMore();
			if (data == null || data.size() < page_size) {
				receipt_order_list.setPullLoadEnable(false);
			} else if (data.size() >= page_size) {
				receipt_order_list.setPullLoadEnable(true);
			}

			if (receipt_order_current_page == 0) {
				receipt_order_adapter.setData(data);
			} else {
				receipt_order_adapter.addData(data);
			}
			break;
		case AFTER_SALES_ORDER:
			after_sales_order_list.stopLoadMore();
			if (data == null || data.size() < page_size) {
				after_sales_order_list.setPullLoadEnable(false);
			} else if (data.size() >= page_size) {
				after_sales_order_list.setPullLoadEnable(true);
			}

			if (after_sales_order_current_page == 0) {
				after_sales_order_adapter.setData(data);
			} else {
				after_sales_order_adapter.addData(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Undoes the page increment from onLoadMore. The greater-than-zero guard keeps a failed
	 * first-page load at page 0 instead of going negative.
	 */
	private void load_failed(int type) {
		switch (type) {
		case ALL_ORDER:
			all_order_list.stopLoadMore();
			if (all_order_current_page > 0) {
				all_order_current_page--;
			}
			break;
		case PAY_ORDER:
			pay_order_list.stopLoadMore();
			if (pay_order_current_page > 0) {
				pay_order_current_page--;
			}
			break;
		case NO_RECEIPT_ORDER:
			no_receipt_order_list.stopLoadMore();
			if (no_receipt_order_current_page > 0) {
				no_receipt_order_current_page--;
			}
			break;
		case RECEIPT_ORDER:
			receipt_order_list.stopLoadMore();
			if (receipt_order_current_page > 0) {
				receipt_order_current_page--;
			}
			break;
		case AFTER_SALES_ORDER:
			after_sales_order_list.stopLoadMore();
			if (after_sales_order_current_page > 0) {
				after_sales_order_current_page--;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the whole order as JSON. On success, every tab is marked stale and the visible one
	 * reloads; otherwise the server's message is shown.
	 */
	public void confirmOrder(OrderListInfo info) {
		final OrderListInfo info_1 = info;
		Gson gson = new Gson();
		String json = gson.toJson(info_1);
		HttpTask httptask = new HttpTask(this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onEnd(HttpResult httpresult) {
				if (httpresult != null && httpresult.getJsonObject() != null) {
					JSONObjectProxy json_object = httpresult.getJsonObject();
					int success = json_object.getIntOrNull("success");
					String message = json_object.getStringOrNull("message");
					if (success == 0) {
						refresh();
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httperror) {
				if (httperror != null) {
					int error_code = httperror.getErrorCode();
					if (error_code == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/confirmOrder");
		httpsetting.setUrl("https://shop.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json);
		httpsetting.setHttp_type(2);
		httptask.executes(httpsetting);
	}

	/**
	 * Uses the same request shape as confirmOrder. Only a success code triggers refresh; any other
	 * code is ignored without a message.
	 */
	public void cancelOrder(OrderListInfo info) {
		final OrderListInfo info_1 = info;
		Gson gson = new Gson();
		String json = gson.toJson(info_1);
		HttpTask httptask = new HttpTask(this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onEnd(HttpResult httpresult) {
				if (httpresult != null && httpresult.getJsonObject() != null) {
					JSONObjectProxy json_object = httpresult.getJsonObject();
					int success = json_object.getIntOrNull("success");
					if (success == 0) {
						refresh();
					}
				}
			}

			@Override
			public void onError(HttpError httperror) {
				if (httperror != null) {
					int error_code = httperror.getErrorCode();
					if (error_code == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/cancelOrder");
		httpsetting.setUrl("https://shop.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json);
		httpsetting.setHttp_type(2);
		httptask.executes(httpsetting);
	}

	/**
	 * Asks the server for a transaction for this order. When the call succeeds and returns a data
	 * object, it builds a TransactionInfo and, if payCheck passes, opens PayingActivity for a
	 * result under pay_order.
	 */
	public void payOrder(OrderListInfo info) {
		final OrderListInfo info_1 = info;
		Gson gson = new Gson();
		String json = gson.toJson(info_1);
		HttpTask httptask = new HttpTask(this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onEnd(HttpResult httpresult) {
				if (httpresult != null && httpresult.getJsonObject() != null) {
					JSONObjectProxy json_object = httpresult.getJsonObject();
					int success = json_object.getIntOrNull("success");
					String message = json_object.getStringOrNull("message");
					JSONObjectProxy data = json_object.getJSONObjectOrNull("data");
					// A success code without a data object also falls to the else branch and shows
					// the server's message.
					if (success == 0 && data != null) {
						Gson gson = new Gson();
						TransactionInfo transaction_info = gson.fromJson(data.toString(),
								new TypeToken<TransactionInfo>() {
								}.getType());
						if (payCheck(transaction_info.getPay_code())) {
							Intent paying_intent = new Intent(OrderSummaryActivity.this, PayingActivity.class);
							// putExtra takes an object like this only as Parcelable or
							// Serializable, so TransactionInfo must remain one of them.
							paying_intent.putExtra("transaction", transaction_info);
							paying_intent.putExtra("FROM", 0);
							startActivityForResult(paying_intent, pay_order);
						}
					} else {
						Toast.makeText(OrderSummaryActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httperror) {
				if (httperror != null) {
					int error_code = httperror.getErrorCode();
					if (error_code == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/payOrder");
		httpsetting.setUrl("https://shop.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json);
		httpsetting.setHttp_type(2);
		httptask.executes(httpsetting);
	}

	/**
	 * Returns false only for the wechatpay code when the WeChat app is not installed or its API is
	 * not supported, after a toast asking the user to install it. Every other pay code passes
	 * without a check.
	 */
	private boolean payCheck(String pay_code) {
		boolean flag = false;
		if ("wechatpay".equals(pay_code)) {
			IWXAPI api = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			if (api != null && api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				flag = true;
			}
			if (!flag) {
				Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
				return flag;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Clears every loaded flag, so each other tab fetches its first page again the next time
	 * change shows it, then reloads the current tab from page 0.
	 */
	private void refresh() {
		all_order_flag = false;
		pay_order_flag = false;
		no_receipt_order_flag = false;
		receipt_order_flag = false;
		after_sales_order_flag = false;
		initData(current_type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers reloads; every other result goes straight to super.
		if (resultCode == RESULT_OK) {
			// cases fall through, so earlier request codes refresh more than once
			switch (requestCode) {
			// Example: pay_order reaches five refresh calls, APPLY_RETURN_REQUEST two and
			// ORDER_DETAIL_REQUEST one. Each call resets the flags and sends a new first-page
			// request.
			case pay_order:
				refresh();
			case ProductListActivity.PRODUCT_LIST_REQUEST:
				refresh();
			case AddCommentActivity.ADD_COMMENT_REQUEST:
				refresh();
			case ApplyReturnActivity.APPLY_RETURN_REQUEST:
				refresh();
				refresh();
				break;
			case OrderDetailActivity.ORDER_DETAIL_REQUEST:
				refresh();
				break;
			default:
				break;
			}
		}
		// The base class still receives every result, after any reloads have been started.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
