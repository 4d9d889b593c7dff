/*
 * Shows a product's comments in four tabs (good, medium, bad, all). Each tab has its own
 * XListView, CommentAdapter, page counter and loaded flag, and a radio button chooses between
 * them. Selecting a tab calls change, which shows only that tab's list and, on the first visit,
 * has initData request page 0 with a progress bar. loadComment posts a JSON query, and update_list
 * either replaces or appends the adapter data. Scrolling to the bottom runs onLoadMore, which
 * advances the tab's page counter before requesting; revert_page steps it back on failure.
 * Per-level counts are fetched by loadCommentCount until one succeeds, then written into the radio
 * button labels.
 */
package com.garlalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.adapter.CommentAdapter;
import com.garlalin.bean.CommentInfo;
import com.garlalin.bean.CommentStatistics;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.List;

public class ProductCommentFragment extends Fragment {
	/**
	 * Set in onCreateView from getActivity(); every request reads the user id and goods id from
	 * it, and adapters and toasts use it as their context.
	 */
	private ProductDetailsActivity currentActivity;

	private RadioGroup radiogroup_comment;
	private RadioButton radio_good, radio_medium, radio_bad, radio_all;
	private LinearLayout comment_level_layout;

	private XListView comment_list_good;
	private XListView comment_list_medium;
	private XListView comment_list_bad;
	private XListView comment_list_all;

	/**
	 * Rows per request, and also the size a response must reach for update_list to keep load-more
	 * enabled.
	 */
	private final int page_size = 10;

	/**
	 * Zero-based page index per tab. onLoadMore advances it before requesting, initData resets it
	 * to 0, and revert_page steps it back on failure. While it is 0, update_list replaces the
	 * adapter data instead of appending.
	 */
	private int current_page_good = 0;
	private int current_page_medium = 0;
	private int current_page_bad = 0;
	private int current_page_all = 0;

	private CommentAdapter comment_adapter_good;
	private CommentAdapter comment_adapter_medium;
	private CommentAdapter comment_adapter_bad;
	private CommentAdapter comment_adapter_all;

	/**
	 * Set once a tab's first page has been requested, so returning to that tab only changes
	 * visibility and keeps the rows already loaded.
	 */
	private boolean good_comment_flag = false;
	private boolean medium_comment_flag = false;
	private boolean bad_comment_flag = false;
	private boolean all_comment_flag = false;

	/**
	 * Tab identifiers used only inside this class by change, initData, loadComment, revert_page
	 * and update_list; loadComment maps them to separate status values for the server.
	 */
	public static final int GOOD_COMMENT = 1;
	public static final int MEDIUM_COMMENT = 2;
	public static final int BAD_COMMENT = 3;
	public static final int ALL_COMMENT = 4;

	/**
	 * Tab that change(current_type) shows when the view is built; change updates it on every
	 * switch.
	 */
	private int current_type = 1;
	private TextView no_comment;

	/**
	 * Becomes true only after a count response parses; until then every initData also sends a
	 * count request.
	 */
	private boolean init_comment_num = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init_comment_num = false;
		good_comment_flag = false;
		medium_comment_flag = false;
		bad_comment_flag = false;
		all_comment_flag = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_comment_fragment,
				container, false);
		// The cast requires the host to be a ProductDetailsActivity; any other host throws
		// ClassCastException here.
		setCurrentActivity((ProductDetailsActivity) getActivity());

		no_comment = (TextView) view.findViewById(R.id.no_comment);

		comment_level_layout = (LinearLayout) view
				.findViewById(R.id.comment_level_layout);
		radiogroup_comment = (RadioGroup) view
				.findViewById(R.id.radiogroup_comment);
		// This is checked before the listener below is attached, so it does not call change; the
		// explicit change(current_type) at the end of this method does the first load.
		radiogroup_comment.check(R.id.radio_good);

		radio_good = (RadioButton) view.findViewById(R.id.radio_good);
		radio_medium = (RadioButton) view.findViewById(R.id.radio_medium);
		radio_bad = (RadioButton) view.findViewById(R.id.radio_bad);
		radio_all = (RadioButton) view.findViewById(R.id.radio_all);

		radiogroup_comment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_good:// 好评
							change(GOOD_COMMENT);
							break;
						case R.id.radio_medium:// 中评
							change(MEDIUM_COMMENT);
							break;
						case R.id.radio_bad:// 差评
							change(BAD_COMMENT);
							break;
						case R.id.radio_all:// 全部
							change(ALL_COMMENT);
							break;
						}
					}
				});

		comment_list_good = (XListView) view
				.findViewById(R.id.comment_list_good);
		// Pull-to-refresh stays off for all four lists, and load-more starts off until update_list
		// sees a full page.
		comment_list_good.setPullRefreshEnable(false);
		comment_list_good.setPullLoadEnable(false);

		comment_list_medium = (XListView) view
				.findViewById(R.id.comment_list_medium);
		comment_list_medium.setPullRefreshEnable(false);
		comment_list_medium.setPullLoadEnable(false);

		comment_list_bad = (XListView) view
				.findViewById(R.id.comment_list_bad);
		comment_list_bad.setPullRefreshEnable(false);
		comment_list_bad.setPullLoadEnable(false);

		comment_list_all = (XListView) view
				.findViewById(R.id.comment_list_all);
		comment_list_all.setPullRefreshEnable(false);
		comment_list_all.setPullLoadEnable(false);

		comment_adapter_good = new CommentAdapter(getCurrentActivity());
		comment_adapter_medium = new CommentAdapter(getCurrentActivity());
		comment_adapter_bad = new CommentAdapter(getCurrentActivity());
		comment_adapter_all = new CommentAdapter(getCurrentActivity());

		comment_list_good.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The counter moves first and the range comes from the new value: from page 0 this
				// becomes page 1, with start 10 and end 20.
				current_page_good++;
				QueryListInfo query_info = new QueryListInfo();
				query_info.setUser_id(getCurrentActivity().getUser_id());
				int start = current_page_good * page_size;
				int end = (current_page_good + 1) * page_size;
				query_info.setValue(getCurrentActivity().getGoods_id());
				query_info.setStart(start);
				query_info.setEnd(end);

				// false hides the progress bar while paging; if the request fails, revert_page
				// undoes the increment above.
				loadComment(GOOD_COMMENT, query_info, false);
			}
		});

		// Same paging as the good list, using the medium counter and MEDIUM_COMMENT.
		comment_list_medium
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						current_page_medium++;
						QueryListInfo query_info = new QueryListInfo();
						query_info.setUser_id(getCurrentActivity().getUser_id());
						int start = current_page_medium * page_size;
						int end = (current_page_medium + 1) * page_size;
						query_info.setValue(getCurrentActivity()
								.getGoods_id());
						query_info.setStart(start);
						query_info.setEnd(end);
						loadComment(MEDIUM_COMMENT, query_info, false);
					}
				});
	

		// Same paging as the good list, using the bad counter and BAD_COMMENT.
		comment_list_bad.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				current_page_bad++;
				QueryListInfo query_info = new QueryListInfo();
				query_info.setUser_id(getCurrentActivity().getUser_id());
				int start = current_page_bad * page_size;
				int end = (current_page_bad + 1) * page_size;
				query_info.setValue(getCurrentActivity().getGoods_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				loadComment(BAD_COMMENT, query_info, false);
			}
		});
	
		

		// Same paging as the good list, using the all counter and ALL_COMMENT.
		comment_list_all.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				current_page_all++;
				QueryListInfo query_info = new QueryListInfo();
				query_info.setUser_id(getCurrentActivity().getUser_id());
				int start = current_page_all * page_size;
				int end = (current_page_all + 1) * page_size;
				query_info.setValue(getCurrentActivity().getGoods_id());
				query_info.setStart(start);
				query_info.setEnd(end);
				loadComment(ALL_COMMENT, query_info, false);
			}
		});
	

		comment_list_good.setAdapter(comment_adapter_good);
		comment_list_medium.setAdapter(comment_adapter_medium);
		comment_list_bad.setAdapter(comment_adapter_bad);
		comment_list_all.setAdapter(comment_adapter_all);

		// The adapters above are new and empty, so every tab must load again.
		good_comment_flag = false;
		medium_comment_flag = false;
		bad_comment_flag = false;
		all_comment_flag = false;

		// Shows the tab in current_type and, because the flags were just cleared, requests its
		// first page.
		change(current_type);

		return view;
	}

	public ProductDetailsActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(ProductDetailsActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Writes the tab's status into the caller's query object, so the object stays changed
	 * afterwards, then serializes the whole object with Gson as the JSON body. flag decides
	 * whether the progress bar shows. The result arrives later through the task callbacks.
	 */
	private void loadComment(final int type, QueryListInfo collect_info,
			boolean flag) {
		String fun = "/product/getCommentListByProductId/";
		// server-side status code for each comment level
		switch (type) {
		case GOOD_COMMENT:
			collect_info.setStatus(5);
			break;
		case MEDIUM_COMMENT:
			collect_info.setStatus(3);
			break;
		case BAD_COMMENT:
			collect_info.setStatus(1);
			break;
		case ALL_COMMENT:
			collect_info.setStatus(0);
			break;
		}

		HttpTask commentTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				// A null result or a missing JSON body is ignored: the list is not updated and the
				// page counter is not reverted.
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObj = result.getJsonObject();
					int retCode;
					retCode = jsonObj.getIntOrNull("success");
					String message = jsonObj.getStringOrNull("message");
					// A success value of 0 means the "data" array is parsed into CommentInfo
					// objects. The TypeToken supplies the generic List type for Gson.
					if (retCode == 0) {
						JSONArrayPoxy array = jsonObj.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							List<CommentInfo> comments = gson.fromJson(array.toString(),
									new TypeToken<List<CommentInfo>>() {
									}.getType());
							update_list(type, comments);
						}
					} else {
						// On a server-reported failure, the page advance is undone and the
						// server's message is shown.
						revert_page(type);
						Toast.makeText(getCurrentActivity(),
								message, Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onError(HttpError error) {
				// On a transport error, the page advance is rolled back the same way, but no
				// message is shown.
				revert_page(type);
			}

			@Override
			public void onProgress(int position, int maxLength) {

			}
		};

		Gson gson = new Gson();
		String jsonParams = gson.toJson(collect_info);
		commentTask.setShow_progressbar(flag);

		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(fun);
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		setting.setJsonParams(jsonParams);
		commentTask.executes(setting);

	}

	

	/**
	 * Stops the loading footer and steps the page counter back after a failed request.
	 */
	private void revert_page(int type) {
		// The > 0 guard keeps a failed first page at 0. For example, if the request for page 1
		// fails, the counter returns to 0, so the next load-more asks for 10–20 again.
		switch (type) {
		case GOOD_COMMENT:
			comment_list_good.stopLoadMore();
			if (current_page_good > 0) current_page_good--;
			break;
		case MEDIUM_COMMENT:
			comment_list_medium.stopLoadMore();
			if (current_page_medium > 0) current_page_medium--;
			break;
		case BAD_COMMENT:
			comment_list_bad.stopLoadMore();
			if (current_page_bad > 0) current_page_bad--;
			break;
		case ALL_COMMENT:
			comment_list_all.stopLoadMore();
			if (current_page_all > 0) current_page_all--;
			break;
		}
	}

	/**
	 * Hides three lists and shows one. The loaded flag is set right after initData is called,
	 * before any response arrives, so change requests each tab's first page at most once per view
	 * build, even if that request fails.
	 */
	private void change(int index) {
		switch (index) {
		case GOOD_COMMENT:
			current_type = GOOD_COMMENT;
			comment_list_good.setVisibility(View.VISIBLE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.GONE);
			if (!good_comment_flag) {
				current_type = GOOD_COMMENT;
				initData(current_type);
				good_comment_flag = true;
			}

			break;
		case MEDIUM_COMMENT:
			current_type = MEDIUM_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.VISIBLE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.GONE);
			if (!medium_comment_flag) {
				current_type = MEDIUM_COMMENT;
				initData(current_type);
				medium_comment_flag = true;
			}
			break;
		case BAD_COMMENT:
			current_type = BAD_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.VISIBLE);
			comment_list_all.setVisibility(View.GONE);
			if (!bad_comment_flag) {
				current_type = BAD_COMMENT;
				initData(current_type);
				bad_comment_flag = true;
			}
			break;
		case ALL_COMMENT:
			current_type = ALL_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.VISIBLE);
			if (!all_comment_flag) {
				current_type = ALL_COMMENT;
				initData(current_type);
				all_comment_flag = true;
			}
			break;
		}
	}

	/**
	 * Resets the tab's page to 0, so the range is always start 0 and end page_size (0–10), and
	 * requests it with the progress bar.
	 */
	private void initData(int current_type2) {
		QueryListInfo query_info = new QueryListInfo();
		query_info.setUser_id(getCurrentActivity().getUser_id());
		int start = 0;
		int end = 0;
		switch (current_type2) {
		case GOOD_COMMENT:
			current_page_good = 0;
			start = current_page_good * page_size;
			end = (current_page_good + 1) * page_size;
			break;
		case MEDIUM_COMMENT:
			current_page_medium = 0;
			start = current_page_medium * page_size;
			end = (current_page_medium + 1) * page_size;
			break;
		case BAD_COMMENT:
			current_page_bad = 0;
			start = current_page_bad * page_size;
			end = (current_page_bad + 1) * page_size;
			break;
		case ALL_COMMENT:
			current_page_all = 0;
			start = current_page_all * page_size;
			end = (current_page_all + 1) * page_size;
			break;
		}
		query_info.setValue(getCurrentActivity().getGoods_id());
		query_info.setStart(start);
		query_info.setEnd(end);
		loadComment(current_type2, query_info, true);
		// The count request reuses query_info, which by now carries the status that loadComment
		// wrote into it.
		if(!init_comment_num){
			loadCommentCount(query_info, true);
		}
	}

	/**
	 * Always stops the load-more footer first. A full page (10 or more rows) enables load-more. A
	 * shorter list or a null one disables it: for example, 7 rows marks the last page.
	 */
	private void update_list(int type, List<CommentInfo> list) {
		switch (type) {
		case GOOD_COMMENT:
			comment_list_good.stopLoadMore();
			if (list != null && list.size() >= page_size) {
				comment_list_good.setPullLoadEnable(true);
			} else {
				comment_list_good.setPullLoadEnable(false);
			}
			// Page 0 replaces the old rows, so a rebuilt view starts clean; later pages are
			// appended.
			if (current_page_good == 0) {
				comment_adapter_good.setData(list);
			} else {
				comment_adapter_good.addData(list);
			}
			break;
		case MEDIUM_COMMENT:
			comment_list_medium.stopLoadMore();
			if (list != null && list.size() >= page_size) {
				comment_list_medium.setPullLoadEnable(true);
			} else {
				comment_list_medium.setPullLoadEnable(false);
			}
			if (current_page_medium == 0) {
				comment_adapter_medium.setData(list);
			} else {
				comment_adapter_medium.addData(list);
			}
			break;
		case BAD_COMMENT:
			comment_list_bad.stopLoadMore();
			if (list != null && list.size() >= page_size) {
				comment_list_bad.setPullLoadEnable(true);
			} else {
				comment_list_bad.setPullLoadEnable(false);
			}
			if (current_page_bad == 0) {
				comment_adapter_bad.setData(list);
			} else {
				comment_adapter_bad.addData(list);
			}
			break;
		case ALL_COMMENT:
			comment_list_all.stopLoadMore();
			if (list != null && list.size() >= page_size) {
				comment_list_all.setPullLoadEnable(true);
			} else {
				comment_list_all.setPullLoadEnable(false);
			}
			if (current_page_all == 0) {
				comment_adapter_all.setData(list);
			} else {
				comment_adapter_all.addData(list);
			}
			break;
		}
	}

	/**
	 * Posts the query to the count endpoint and parses the "data" object into CommentStatistics.
	 * Success updates the labels and sets init_comment_num. A failure code only shows a toast, and
	 * transport errors are silent; both leave the flag false, so the next initData asks again.
	 */
	private void loadCommentCount(QueryListInfo collect_info, boolean flag) {
		String fun = "/product/countCommentByProductId/";
		HttpTask commentTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObj = result.getJsonObject();
					int retCode;
					retCode = jsonObj.getIntOrNull("success");
					String message = jsonObj.getStringOrNull("message");
					if (retCode == 0) {
						JSONObjectProxy array = jsonObj.getJSONObjectOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							CommentStatistics commentStatistics = gson.fromJson(array.toString(),
									CommentStatistics.class);
							updateCommentNum(commentStatistics);
							init_comment_num = true;
						}
					} else {
						Toast.makeText(getCurrentActivity(),
								message, Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onProgress(int position, int maxLength) {

			}
		};

		Gson gson = new Gson();
		String jsonParams = gson.toJson(collect_info);
		commentTask.setShow_progressbar(flag);

		HttpSetting setting = new HttpSetting();
		setting.setFunctionId(fun);
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		setting.setJsonParams(jsonParams);
		commentTask.executes(setting);

	}

	/**
	 * Writes counts only into the good, medium and bad labels; radio_all keeps its text. Null
	 * statistics leave every label unchanged.
	 */
	protected void updateCommentNum(CommentStatistics commentStatistics) {
		if(commentStatistics!=null){
			radio_good.setText("好评("+commentStatistics.getGood_num()+")");
			radio_medium.setText("中评("+commentStatistics.getMedium_num()+")");
			radio_bad.setText("差评("+commentStatistics.getBad_num()+")");
		}
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();

	    // reset the support library's private child fragment manager
	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        // If Fragment has no such field or it cannot be set, detaching fails with an unchecked
	        // exception.
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
