/*
 * Screen for searching exchange foods with paging and sorting; it returns the chosen food to the
 * caller through setResult. While the query is empty it shows stored search history, and while
 * text is present it hides both the history and the results. search sends the user id and optional
 * sponsor values as a JSON body, with the encoded keyword, page, page size and sort in the path.
 * onEnd saves the keyword to history under "ExchangeFood" and passes the parsed list to
 * showSearchResultView, which replaces or appends rows depending on page. keyWord, page and
 * sort_id are shared across the listeners, and each new search resets page to 1 first.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AutoBaseAdapter;
import com.garlalin.adapter.SearchFoodAdapter;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.SearchHistoryInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.SearchHistoryDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class SearchFoodExchangeActivity extends BaseActivity {

	private TextView back;
	private TextView search;
	private EditText query;
	private ImageButton clear_search;

	private RelativeLayout result_layout;
	private XListView listview;

	private LinearLayout history_ly;
	private MyListView history_list;
	private TextView delete_history;

	private AutoBaseAdapter historyAdapter;

	private String keyWord;
	private SearchFoodAdapter result_adapter;
	private InputMethodManager manager;
	/**
	 * The two radio buttons choose the sort. Only the second one cycles its arrow icon, through
	 * sort_id 0, 1 and 2.
	 */
	private RadioButton default_sort, suitable_degree_sort;
	/**
	 * Both sponsor values come from the launching intent with a default of 0, and search sends
	 * each one only when it is above zero.
	 */
	private int sponsor_weight, sponsor_id;

	private LinearLayout has_result;
	private RelativeLayout error_layout;
	private TextView error_text;
	private Button retry;

	/**
	 * page counts from 1 and grows by one on each load-more. page_size is also the threshold that
	 * decides whether load-more stays enabled.
	 */
	private int page = 1;
	private int page_size = 10;
	/**
	 * 0 is the default order, and 1 and 2 are the two directions of the suitability sort, shown
	 * with the up and down arrow icons.
	 */
	private int sort_id = 0;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.search_exchange_activity);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		initExtra();
		initView();
	}

	private void initExtra() {
		sponsor_weight = getIntent().getIntExtra("sponsor_weight", 0);
		sponsor_id = getIntent().getIntExtra("sponsor_id", 0);
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		has_result = (LinearLayout) findViewById(R.id.has_result);

		default_sort = (RadioButton) findViewById(R.id.default_sort);// 默认排序
		suitable_degree_sort = (RadioButton) findViewById(R.id.suitable_degree_sort);

		default_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				default_sort.setChecked(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.arrow_gray);
				// setCompoundDrawables draws using the drawable's own bounds, so bounds must be
				// set first. Dividing by 1.3 shrinks the icon, so a 26px arrow is drawn at 20px.
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.3),
						(int) (drawable.getIntrinsicHeight() / 1.3));
				suitable_degree_sort.setCompoundDrawables(null, null,
						drawable, null);
				// A search runs only when switching away from a suitability sort, so tapping the
				// default sort while it is already active sends no request.
				if (sort_id != 0) {
					sort_id = 0;
					page = 1;
					search(keyWord, true);
				}
			}
		});

		suitable_degree_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suitable_degree_sort.setChecked(true);
				// The icon cycles 0 to 1 (up), 1 to 2 (down) and 2 back to 1. A first tap
				// therefore sorts up, and later taps toggle between up and down, always refetching
				// from page 1.
				if (sort_id == 0) {
					sort_id = 1;
					Drawable drawable = getResources().getDrawable(
							R.drawable.arrow_up_line);
					drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.3),
							(int) (drawable.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null,
							null, drawable, null);
				} else if (sort_id == 1) {
					sort_id = 2;
					Drawable drawable = getResources().getDrawable(
							R.drawable.arrow_down_line);
					drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.3),
							(int) (drawable.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null,
							null, drawable, null);
				} else if (sort_id == 2) {
					sort_id = 1;
					Drawable drawable = getResources().getDrawable(
							R.drawable.arrow_up_line);
					drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.3),
							(int) (drawable.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null,
							null, drawable, null);
				}
				page = 1;
				search(keyWord, true);
			}
		});

		// The start state matches the default sort, with the gray arrow on the suitability button
		// and sort_id at 0.
		default_sort.setChecked(true);
		sort_id = 0;
		Drawable drawable = getResources().getDrawable(
				R.drawable.arrow_gray);
		drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.3),
				(int) (drawable.getIntrinsicHeight() / 1.3));
		suitable_degree_sort.setCompoundDrawables(null, null,
				drawable, null);

		search = (TextView) findViewById(R.id.search);
		query = (EditText) findViewById(R.id.query);
		back = (TextView) findViewById(R.id.back);
		clear_search = (ImageButton) findViewById(R.id.search_clear);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the field brings the history back only while nothing has been typed.
				if (keyWord == null || keyWord.length() <= 0) {
					showSearchHistoryView();
				}
			}
		});
		clear_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field triggers afterTextChanged, which hides this button and shows
				// the history, so nothing else is needed here.
				query.setText("");
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search always starts at page 1 with the default sort. An empty keyword
				// shows a toast instead.
				if (keyWord != null && keyWord.length() > 0) {
					page = 1;
					hideKeyboard();
					default_sort.setChecked(true);
					sort_id = 0;
					search(keyWord, true);
				} else {
					Toast.makeText(getCurrentActivity(), "输入内容不能为空哦！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text hides both panels through showSuggestionView, so old results
				// disappear as soon as the user types. Empty text brings back the history.
				keyWord = query.getText().toString().trim();
				if (keyWord != null && keyWord.length() > 0) {
					clear_search.setVisibility(View.VISIBLE);
					showSuggestionView();
				} else {
					clear_search.setVisibility(View.GONE);
					showSearchHistoryView();
				}
			}
		});

		result_layout = (RelativeLayout) findViewById(R.id.result_layout);

		listview = (XListView) findViewById(R.id.xlistview);

		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_text = (TextView) findViewById(R.id.error_text);
		retry = (Button) findViewById(R.id.retry);

		result_adapter = new SearchFoodAdapter(getCurrentActivity());
		listview.setAdapter(result_adapter);
		// Pull-to-refresh and load-more both start disabled. showSearchResultView turns load-more
		// on once a full page arrives.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				search(keyWord, false);
			}

			@Override
			public void onLoadMore() {
				// page is raised before the request, and onError lowers it again if the request
				// fails.
				++page;
				search(keyWord, false);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the clicked position before reading the adapter, so row
				// position 1 reads item 0.
				IngredientSumInfo info = result_adapter
						.getItem(position - 1);
				Intent intent = new Intent();
				intent.putExtra("food", info);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		history_ly = (LinearLayout) findViewById(R.id.history_ly);
		history_list = (MyListView) findViewById(R.id.history_list);
		historyAdapter = new AutoBaseAdapter(getCurrentActivity());
		delete_history = (TextView) findViewById(R.id.delete_history);

		history_list.setAdapter(historyAdapter);
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires the text watcher, which updates keyWord and hides the
				// history. No search runs until the search button is pressed. The cursor is then
				// moved to the end of the text.
				query.setText(historyAdapter.getItem(position).getKeyWord());
				query.setSelection(query.getText().length());
			}
		});

		delete_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All history rows for this patient under "ExchangeFood" are deleted, and the
				// history is read again so the panel matches the database.
				SearchHistoryDBHelper.delAll(getPatient_id(),
						getCurrentActivity(), "ExchangeFood");
				showSearchHistoryView();
			}
		});

		showTipView();
	}

	private void showSearchHistoryView() {
		List<SearchHistoryInfo> data = SearchHistoryDBHelper
				.getSearchHistoryInfo(getPatient_id(), getCurrentActivity(),
						"ExchangeFood");
		// The history panel is shown only when at least one stored entry exists. The result area
		// is hidden either way.
		if (data != null && data.size() > 0) {
			history_ly.setVisibility(View.VISIBLE);
			historyAdapter.setData(data);
		} else {
			history_ly.setVisibility(View.GONE);
		}
		result_layout.setVisibility(View.GONE);
	}

	private void showTipView() {
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.GONE);
	}

	private void showSuggestionView() {
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.GONE);
	}

	private void showSearchResultView(List<IngredientSumInfo> data) {
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.VISIBLE);
		// Page 1 replaces the list and scrolls to the top, and later pages append. setSelection is
		// posted so it runs after the list has taken the new data.
		if (page == 1) {
			result_adapter.setData(data);
			if (data != null && data.size() > 0)
				listview.post(new Runnable() {

					@Override
					public void run() {
						listview.setSelection(0);
					}
				});

		} else {
			result_adapter.addData(data);
		}
		// Load-more stays on only when a full page came back, for example 10 rows. With 7 rows or
		// null data it is disabled, since no further page is expected.
		if (data == null || data.size() < page_size) {
			listview.setPullLoadEnable(false);
		} else {
			listview.setPullLoadEnable(true);
		}

		// The check uses the adapter's total count, not just this page, so an empty later page
		// still shows the accumulated results.
		if (result_adapter.getCount() > 0) {
			has_result.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
		} else {
			setEmptyResultView();
		}
	}

	private void setEmptyResultView() {

		has_result.setVisibility(View.GONE);
		error_layout.setVisibility(View.VISIBLE);

		String sts = "没有找到 “";
		String ends = "”，请检查您的输入是否有误";
		String str = sts + keyWord + ends;
		// start and end bracket exactly the keyword inside the message. With the keyword "rice",
		// the span covers the four characters that follow the prefix.
		int start = sts.length();
		int end = str.length() - ends.length();

		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(
				new ForegroundColorSpan(getCurrentActivity().getResources()
						.getColor(R.color.btn_blue_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The keyword is also drawn at 20 dip, since the true flag makes the size
		// density-independent. The retry button is hidden because this is an empty result, not a
		// failure.
		style.setSpan(new AbsoluteSizeSpan(20, true), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		error_text.setText(style);
		retry.setVisibility(View.GONE);
	}

	/**
	 * 按关键字分页搜索
	 * 
	 * @param keyWord
	 */
	private void search(final String keyWord, boolean show_progressbar) {
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("user_id", getUser_id());
			// Zero or negative sponsor values are left out of the body.
			if (sponsor_id > 0) {
				json.put("sponsor_id", sponsor_id);
			}
			if (sponsor_weight > 0) {
				json.put("sponsor_weight", sponsor_weight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int what, int increment) {

			}

			@Override
			public void onError(HttpError httpError) {
				// Both pull states are stopped so the list's loading indicators end on failure
				// too. Stepping page back (3 becomes 2) makes the next load-more ask for the same
				// page again.
				listview.stopLoadMore();
				listview.stopRefresh();
				if (page > 1) {
					--page;
				}
				if (httpError != null) {
					Log.e("e", httpError.getMessage());
				}
			}

			@Override
			public void onEnd(HttpResult httpResult) {

				listview.stopLoadMore();
				listview.stopRefresh();
				// The keyword is stored in history as soon as any response arrives, before its
				// content is checked.
				SearchHistoryInfo info = new SearchHistoryInfo();
				info.setKeyWord(keyWord);
				SearchHistoryDBHelper.insertTip(getPatient_id(), info,
						getCurrentActivity(), "ExchangeFood");

				if (httpResult != null && httpResult.getJsonObject() != null) {
					List<IngredientSumInfo> data = null;
					com.garlalin.tool.JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int succues = jsonObject.getIntOrNull("success");
					String messeage = jsonObject.getStringOrNull("message");
					// A non-zero success shows the server's message, but showSearchResultView
					// still runs with null data. On page 1 that path ends in the empty-result view
					// when the adapter holds nothing.
					if (succues == 0) {
						JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("data");
						if (null != jsonArray) {
							Gson gson = new Gson();
							TypeToken<List<IngredientSumInfo>> token = new TypeToken<List<IngredientSumInfo>>() {
							};
							data = gson.fromJson(jsonArray.toString(),
									token.getType());
						}
					} else {
						Toast.makeText(getCurrentActivity(), messeage,
								Toast.LENGTH_LONG).show();
					}
					showSearchResultView(data);
				} else {
					result_layout.setVisibility(View.VISIBLE);
					Toast.makeText(getCurrentActivity(), String.valueOf(httpResult),
							Toast.LENGTH_LONG).show();
				}
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpTask.setShow_progressbar(show_progressbar);
		// The keyword is URL-encoded and sort is appended afterwards. For example, "rice" on page
		// 2 with sort 1 gives
		// "ingredients/foodExchangeSearch/?key_word=rice&page=2&page_size=10&sort=1".
		httpSetting.setFunctionId(String
				.format("ingredients/foodExchangeSearch/?key_word=%s&page=%d&page_size=%d",
						Uri.encode(keyWord), page, page_size) + "&sort=" + sort_id);
		httpSetting.setUrl("https://food.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(json.toString());
		httpTask.execute(httpSetting);
	}

	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
