/*
 * Screen that searches for medicines by a typed keyword and lists the matches; choosing one opens
 * MedicationSolutionEditActivity to add it. init reads the disease and type filters from the
 * launching intent, wires the text field, buttons and list, and keeps the trimmed input in keyword
 * on every edit. The search button checks keyword, hides the keyboard and calls search, which
 * posts keyword with the three filters as JSON. A successful reply replaces the adapter's list
 * with the parsed DrugInfo items.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DrugAdapter;
import com.garlalin.bean.DrugInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

	private DrugAdapter adapter;
	private ListView drug_list;
	private EditText query;
	private String keyword;

	private TextView search;
	private ImageButton search_clear;

	private TextView back;

	private String disease;
	private String medicine_type;
	private String sub_type;
	private InputMethodManager manager;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.search_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		// These three filters come from the launching intent and are sent unchanged with every
		// search, so a missing extra stays null for the activity's whole life.
		disease = getIntent().getStringExtra("disease");
		medicine_type = getIntent().getStringExtra("medicine_type");
		sub_type = getIntent().getStringExtra("sub_type");

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		drug_list = (ListView) findViewById(R.id.drug_list);

		query = (EditText) findViewById(R.id.query);
		search = (TextView) findViewById(R.id.search);
		back = (TextView) findViewById(R.id.back);

		search_clear = (ImageButton) findViewById(R.id.search_clear);

		// The clear button starts hidden and is shown by the text watcher only while the trimmed
		// input is non-empty.
		search_clear.setVisibility(View.GONE);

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
				// keyword is refreshed on every edit, so the search button always uses the latest
				// trimmed text without reading the field itself.
				keyword = query.getText().toString().trim();
				if (keyword != null && keyword.trim().length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.GONE);
				}

			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or blank keyword shows a short toast and sends no request.
				if (keyword == null || keyword.trim().equals("")) {
					Toast.makeText(getCurrentActivity(), "请输入要搜索的关键字",
							Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard();
					search();
				}

			}
		});
		search_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing resets keyword and the field, and gives the adapter null data.
				keyword = "";
				query.setText("");
				adapter.setData(null);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new DrugAdapter(getCurrentActivity());
		drug_list.setAdapter(adapter);
		drug_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getCurrentActivity(),
						MedicationSolutionEditActivity.class);
				// The chosen DrugInfo is passed as "data", with "add" and "automatic" telling the
				// edit screen how it was opened.
				intent.putExtra("data", adapter.getItem(position));
				intent.putExtra("type", "add");
				intent.putExtra("form", "automatic");
				startActivity(intent);
			}
		});

	}

	private void search() {
		JSONObject query = new JSONObject();
		try {
			// Under Android's org.json, putting a null value removes the key, so filters missing
			// from the intent are left out of the body.
			query.put("query", keyword);
			query.put("disease", disease);
			query.put("medicine_type", medicine_type);
			query.put("sub_type", sub_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					// Only success 0 is handled; any other value, or a missing "data" array,
					// leaves the current list as it was.
					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONArrayPoxy array = jsonObjectProxy
								.getJSONArrayOrNull("data");
						if (array != null) {

							Gson gson = new Gson();
							// Gson reads the "data" array as a list of DrugInfo objects, which
							// then becomes the whole of the adapter's content.
							List<DrugInfo>drug_list = gson.fromJson(
									array.toString(),
									new TypeToken<List<DrugInfo>>() {
									}.getType());

							adapter.setData(drug_list);

						}

					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 produces a toast; every other error is dropped silently.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onProgress(int what, int increment) {

			}

		};
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/prescriptions/medicines/search");
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setJsonParams(query.toString());
		httpSetting.setHttp_type(2);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * The keyboard is hidden only when the window's soft-input mode is not already "state hidden"
	 * and some view holds focus, because the window token comes from that focused view.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
