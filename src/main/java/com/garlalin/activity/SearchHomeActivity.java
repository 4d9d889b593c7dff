/*
 * Runs a doctor search screen that switches between three panels: a tip panel, a search history
 * list, and an expandable result list. The `keyWord` field is refreshed by the text watcher after
 * every edit of `query`, and it is read by the search button, the result click handler, the
 * empty-result message and the response handler. Tapping search posts the keyword as JSON through
 * an `HttpTask`. When the task ends, the keyword is stored in the "doctor" history for the current
 * patient. A successful reply's data array is parsed into `DoctorSearchInfo` objects and shown
 * with every group expanded.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AutoBaseAdapter;
import com.garlalin.adapter.GeneralSearchAdapter;
import com.garlalin.bean.DoctorSearchInfo;
import com.garlalin.bean.Questbean;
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

import java.util.List;

public class SearchHomeActivity extends BaseActivity {
	private TextView back;
	private ImageButton clear_search;

	private LinearLayout empty_hint;
	private LinearLayout history_ly;
	private MyListView history_list;
	private AutoBaseAdapter historyAdapter;
	private TextView delete_history;
	private RelativeLayout result_layout;
	private RelativeLayout error_layout;
	private ExpandableListView patient_list;
	private TextView error_text;
	private ImageView error_img;
	private Button retry;
	private GeneralSearchAdapter result_adapter;
	private EditText query;
	private TextView search;
	private InputMethodManager manager;
	/**
	 * Trimmed text of `query`, set only in `afterTextChanged`; it stays null until the first edit,
	 * so every reader checks for null as well as for an empty string.
	 */
	private String keyWord;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.first_search_layout);
		
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
	}
	private void initView() {
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		search = (TextView) findViewById(R.id.search);
		query = (EditText) findViewById(R.id.query);
		back = (TextView) findViewById(R.id.back);
		clear_search = (ImageButton) findViewById(R.id.search_clear);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// History is shown only while the box is empty, so tapping into a filled box
				// leaves the current panel alone.
				if (keyWord == null || keyWord.length() <= 0) {
					showSearchHistoryView();
				}
			}
		});
		clear_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires `afterTextChanged`, which hides this button and switches
				// to the history panel.
				query.setText("");
			}
		});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because `keyWord` is trimmed, input made only of spaces also ends up at the
				// empty-input toast.
				if (keyWord != null && keyWord.length() > 0) {
					hideKeyboard();
					search(keyWord);
				} else {
					Toast.makeText(getCurrentActivity(), "输入内容不能为空！", Toast.LENGTH_SHORT)
							.show();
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
				// For example, "  li " becomes "li". Any edit that leaves text hides all three
				// panels through `showSuggestionView`, so old results disappear as soon as the
				// user types.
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
		patient_list = (ExpandableListView) findViewById(R.id.patient_list);
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_text = (TextView) findViewById(R.id.error_text);
		error_img = (ImageView) findViewById(R.id.error_img);
		retry = (Button) findViewById(R.id.retry);
		patient_list.setGroupIndicator(null);
		result_adapter = new GeneralSearchAdapter(getCurrentActivity());
		patient_list
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, so the groups expanded in
						// `showSearchResultView` can't be collapsed.
						return true;
					}
				});
		patient_list
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) { 
						// Children of type 0 open `MySearchActivity` with the keyword and the
						// clicked group as "type". Every other type opens the doctor profile,
						// using the child id as "doctor_id".
						int type = result_adapter.getChildType(groupPosition, childPosition);
						if (type != 0) {
							Intent intent = new Intent(getCurrentActivity(), UnbindDoctorProfileActivity.class);
							int doctor_id = (int)result_adapter.getChildId(groupPosition, childPosition);
							intent.putExtra("doctor_id", doctor_id);
							startActivity(intent);
						} else if (type == 0) {
							Intent intent = new Intent(getCurrentActivity(), MySearchActivity.class);
							intent.putExtra("q", keyWord);
							intent.putExtra("type", result_adapter.getGroup(groupPosition));
							startActivity(intent);
						}
						return true;
					}
				});
		
		empty_hint= (LinearLayout) findViewById(R.id.empty_hint);
		history_ly= (LinearLayout) findViewById(R.id.history_ly);
		history_list= (MyListView) findViewById(R.id.history_list);
		historyAdapter= new AutoBaseAdapter(getCurrentActivity());
		delete_history= (TextView) findViewById(R.id.delete_history);
		history_list.setAdapter(historyAdapter);
		history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires the text watcher, which updates `keyWord` and hides the
				// panels; the user still has to tap search.
				query.setText(historyAdapter.getItem(position).getKeyWord());
				// Moves the cursor to the end of the inserted keyword.
				query.setSelection(query.getText().length());
			}
		});
		delete_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every "doctor" history entry for this patient, then reloads the panel,
				// which now falls back to the empty hint.
				SearchHistoryDBHelper.delAll(getPatient_id(), getCurrentActivity(), "doctor");
				showSearchHistoryView();
			}
		});
		// The screen starts on the tip panel, whatever the history holds.
		showTipView();
	}
	
	
	private void showSearchHistoryView() {
		// Loads the "doctor" history for the current patient. A null or empty list shows the tip
		// panel instead, and results are hidden in both cases.
		List<SearchHistoryInfo> historyData = SearchHistoryDBHelper.getSearchHistoryInfo(getPatient_id(), getCurrentActivity(), "doctor");
		if (historyData != null && historyData.size() > 0) {
			empty_hint.setVisibility(View.GONE);
			history_ly.setVisibility(View.VISIBLE);
			historyAdapter.setData(historyData);
		} else {
			empty_hint.setVisibility(View.VISIBLE);
			history_ly.setVisibility(View.GONE);
		}
		result_layout.setVisibility(View.GONE);
	}

	private void showTipView() {
		empty_hint.setVisibility(View.VISIBLE);
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.GONE);
	}

	private void showSuggestionView() {
		empty_hint.setVisibility(View.GONE);
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.GONE);
	}

	private void showSearchResultView(List<DoctorSearchInfo> infos) {
		empty_hint.setVisibility(View.GONE);
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.VISIBLE);
		if (infos != null && infos.size() > 0) {
			patient_list.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
			result_adapter.setData(infos);
			// The adapter is attached again after each `setData`, and then every group is expanded
			// by index.
			patient_list.setAdapter(result_adapter);
			for (int i = 0; i < result_adapter.getGroupCount(); i++) {
				patient_list.expandGroup(i);
			}
		} else {
			// Both a null list (failed reply or missing data) and an empty list end here.
			setEmptyResultView();
		}
	}

	private void setEmptyResultView() {
		patient_list.setVisibility(View.GONE);
		error_layout.setVisibility(View.VISIBLE);
		// Only the keyword is styled. With keyWord "li", `sts` has 6 characters, so start is 6 and
		// end is the full length minus the length of `ends`, which is 8. The span therefore covers
		// exactly "li", coloured and sized at 20 dip.
		String sts = "没有找到 “";
		String ends = "”，请检查您的输入是否有误";
		String str = sts + keyWord + ends;
		int start = sts.length();
		int end = str.length() - ends.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(getCurrentActivity()
				.getResources().getColor(R.color.btn_blue_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(20, true), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		error_text.setText(style);
		// The retry button is hidden, so this panel offers no action.
		retry.setVisibility(View.GONE);
	}
	private void search(String params) {
		// The query bean is turned into the JSON request body by Gson.
		Gson gson = new Gson();
		Questbean quest = new Questbean();
		quest.setQ(params);
		String questparams = gson.toJson(quest);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int total) {
			}

			@Override
			public void onError(HttpError httpError) {
				// Errors are only logged; the panels stay as they were.
				if (httpError != null)
					Log.e("e", httpError.getMessage());
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// History is written on every completed response, even an unsuccessful one. It
				// stores `keyWord` as it stands when the reply arrives, which is not necessarily
				// `params`.
				SearchHistoryInfo info  = new SearchHistoryInfo();
				info.setKeyWord(keyWord);
				SearchHistoryDBHelper.insertTip(getPatient_id(), info, getCurrentActivity(),"doctor");
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    // A success value of 0 marks a good reply. Any other value toasts the server
                    // message and leaves `infos` null, so the empty-result message follows.
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    List<DoctorSearchInfo> infos = null;
					if (success == 0) {
						JSONArrayPoxy arrayPoxy = jsonObjectProxy
								.getJSONArrayOrNull("data");
						if (arrayPoxy != null) {
							Gson gson = new Gson();
							TypeToken<List<DoctorSearchInfo>> type = new TypeToken<List<DoctorSearchInfo>>() {
							};
							// Gson reads the data array's JSON text into a typed list. The
							// `TypeToken` supplies the element type, which is lost to erasure
							// otherwise.
							infos = gson.fromJson(arrayPoxy.toString(), type.getType());
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_LONG).show();
					}
					showSearchResultView(infos);
				} else {
					// Without a JSON body, the result panel is shown with whatever list or error
					// content it held before.
					result_layout.setVisibility(View.VISIBLE);
					if (httpResult != null)
						Toast.makeText(getCurrentActivity(),httpResult.toString(),Toast.LENGTH_LONG).show();
				}
			}
		};
		// Sets the function path, base URL, JSON content type, http type and body. `execute` then
		// runs the request, and the callbacks above handle the outcome.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("doctors/general_search");
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(questparams);
		httpTask.execute(httpSetting);
	}
	
	// Hides the soft keyboard unless the window already keeps it hidden
	private void hideKeyboard() {
		// `getCurrentFocus` can be null, and its window token is needed to dismiss the keyboard.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
