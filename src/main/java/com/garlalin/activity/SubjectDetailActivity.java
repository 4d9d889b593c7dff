/*
 * Shows one subject's detail page: an intro text block above a paged list of writings, both filled
 * from one JSON request keyed by the subject id from the launching intent. init builds the views
 * and fetches page 1. A pull on the outer scroll view resets to page 1, and the list's load-more
 * callback advances cur_page before fetching again. Each reply decides, from the page number and
 * what came back, whether to replace or append rows, whether more pages may load, and whether to
 * show the intro, the list or the empty layout.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.SubjectDetailListAdapter;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CollpasedTextView;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshScrollView;
import com.garlalin.view.xlistview.MyXListView;

import java.util.List;

public class SubjectDetailActivity extends BaseActivity implements
		MyXListView.IXListViewListener {

	private MyXListView subject_detail_list;

	private SubjectDetailListAdapter subjectDetailListAdapter;

	/**
	 * Page to request next, starting at 1; the request path and the reply handler both read it, so
	 * it must be set before loadSubjectDetailListData is called.
	 */
	private int cur_page = 1;

	/**
	 * Rows per request; a reply with at least this many rows is taken to mean another page may
	 * exist.
	 */
	private int page_size = 10;

	private int id;

	private PullToRefreshScrollView ptr_sc;

	private RelativeLayout empty_layout;

	private CollpasedTextView subject_intro;
	
	private LinearLayout subject_detail_layout;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_subject_deatil);

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Subject id sent in the request path; falls back to 2 when the launching intent carries
		// no "id" extra.
		id = getIntent().getIntExtra("id", 2);
		setTitleText("专题详情");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
		loadSubjectDetailListData(true);

	}

	private void initView() {
		empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
		subject_detail_layout=(LinearLayout)findViewById(R.id.subject_detail_layout);
		ptr_sc = (PullToRefreshScrollView) findViewById(R.id.ptr_sc);
		subject_intro = (CollpasedTextView) findViewById(R.id.subject_intro);
		subject_detail_list = (MyXListView) findViewById(R.id.subject_detail_list);
		// Both list-level pulls start off: refreshing is driven by the outer scroll view, and
		// load-more is switched on only after a full page arrives.
		subject_detail_list.setPullRefreshEnable(false);
		subject_detail_list.setPullLoadEnable(false);
		subject_detail_list.setXListViewListener(this);
		if (subjectDetailListAdapter == null) {
			subjectDetailListAdapter = new SubjectDetailListAdapter(
					getCurrentActivity());
		}
		subject_detail_list.setAdapter(subjectDetailListAdapter);
		subject_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getCurrentActivity(),
						WebViewActivity.class);
				it.putExtra("url",
						subjectDetailListAdapter.getItem(position - 1).getUrl());
				startActivity(it);

			}
		});
		// Returning true on ACTION_MOVE consumes move events, so the list does not scroll itself
		// and the enclosing scroll view handles dragging; other actions pass through to the list.
		subject_detail_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 禁止Listview头滚动事件；
					b = true;
					break;
				}
				return b;
			}
		});

		ptr_sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sc.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
		ptr_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh always restarts from page 1, so the reply handler replaces rows
				// and rereads the intro rather than appending.
				cur_page = 1;
				loadSubjectDetailListData(false);

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {
				ptr_sc.onRefreshComplete();
			}
		});

	}

	/**
	 * flag only controls the HttpTask progress bar: it is true for the first load from init, and
	 * false for pull-refresh and load-more, which have their own indicators.
	 */
	private void loadSubjectDetailListData(boolean flag) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int uploadProgress, int downloadProgress) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();				
					} 
				}
				// Undoes the increment made by onLoadMore so the next attempt asks for the same
				// page again; page 1 is never stepped below 1.
				if (cur_page > 1) {
					cur_page--;
				}
				// Ends the pull and load-more indicators on failure too, otherwise they keep spinning.
				ptr_sc.onRefreshComplete();
				subject_detail_list.stopLoadMore();
			}

			@Override
			public void onEnd(HttpResult result) {
				if ((result != null) && (result.getJsonObject() != null)) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONObjectProxy data_json = json
								.getJSONObjectOrNull("data");
						if (data_json != null) {
							String digest = null;
							// The intro is read only on page 1, and on later pages digest stays
							// null. A non-empty digest also clears the empty view and reveals the
							// intro block.
							if (cur_page == 1) {
								digest = data_json.getStringOrNull("digest");
								if(!StringUtils.isEmpty(digest)){
									setDisEmptyView();
									subject_detail_layout.setVisibility(View.VISIBLE);
									subject_intro.setShowText(digest);
								}else{
									subject_detail_layout.setVisibility(View.GONE);
								}
							}

							JSONArrayPoxy array = data_json
									.getJSONArrayOrNull("writings");
							if (array != null) {
								Gson gson = new Gson();
								List<SubjectDetailListInfo> list = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<SubjectDetailListInfo>>() {
												}.getType());

								if (list != null && list.size() > 0) {
									
									subject_detail_list.setVisibility(View.VISIBLE);

									if (cur_page == 1) {
										subjectDetailListAdapter
												.setData(list);
									} else {
										subjectDetailListAdapter
												.addData(list);
									}

									// Example: with page_size 10, a reply of 10 rows enables
									// load-more, and a reply of 7 disables it because it is taken
									// as the last page.
									if (list.size() >= page_size) {
										subject_detail_list.setPullLoadEnable(true);
									} else {
										subject_detail_list
												.setPullLoadEnable(false);
									}

								} else {
									// An empty first page clears the adapter and hides the list;
									// the empty layout replaces the scroll view only when there is
									// also no intro to show.
									if (cur_page == 1) {
										subjectDetailListAdapter
												.setData(list);
										subject_detail_list.setVisibility(View.GONE);

										if (StringUtils.isEmpty(digest)) {
											setEmptyView();
										}								}
									subject_detail_list
											.setPullLoadEnable(false);

								}
							}
						}

					} else {
						// A non-zero success code counts as failure: the page is stepped back as
						// in onError, and the server's message is shown.
						if (cur_page > 1) {
							cur_page--;
						}
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
				// Runs for every reply, parsed or not, so the pull and load-more spinners never
				// stay active.
				ptr_sc.onRefreshComplete();
				subject_detail_list.stopLoadMore();

			}

		};
		HttpSetting setting = new HttpSetting();

		// Example: id 5 on page 2 gives writings/subjects/5?page=2&limit=10.
		setting.setFunctionId("writings/subjects/" + id + "?page="
				+ cur_page + "&limit=" + page_size);

		setting.setUrl("https://api.example/api/v4/");
		setting.setHttp_type(1);
		setting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.setShow_progressbar(flag);
		httpTask.execute(setting);

	}

	/**
	 * List-level pull refresh is disabled in initView, so the refresh work lives in the scroll
	 * view's listener instead.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Advances first so the request asks for the next page; a failed reply steps cur_page
		// back.
		cur_page++;
		loadSubjectDetailListData(false);

	}

	/**
	 * Hides the whole scroll view, intro and list together, in favour of the empty layout;
	 * setDisEmptyView reverses both.
	 */
	private void setEmptyView() {
		empty_layout.setVisibility(View.VISIBLE);
		ptr_sc.setVisibility(View.GONE);
	}

	private void setDisEmptyView() {

		empty_layout.setVisibility(View.GONE);

		ptr_sc.setVisibility(View.VISIBLE);

	}

}
