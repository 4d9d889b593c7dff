/*
 * Fetches one page of drugs from the prescriptions medicines endpoint, filtered by the type values
 * read from the intent, and shows them in a list. init reads the intent extras and wires the title
 * buttons before initView builds the list and starts the request, so the filter fields are already
 * set when loadData builds its query. The HttpTask callback turns the JSON "data" array into
 * DrugInfo objects with Gson and appends them to the shared DrugAdapter. The row click handler
 * later reads from that same adapter by position. The title's right button opens SearchActivity
 * with the same two filters, and the manual input link opens MedicationInputActivity with
 * form_type.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Lists drugs for the medicine_type and sub_type passed in the intent. Tapping a row hands that
 * drug back as "drug" to DrugCategoryActivity's picker; otherwise it opens
 * MedicationSolutionEditActivity to add that drug.
 */
public class DrugListActivity extends BaseActivity {

	private ListView drug_list;
	private TextView manual_input;
	private DrugAdapter adapter;
	/**
	 * Both paging values go into the query string; loadData runs once from initView with page 0,
	 * so one page is requested.
	 */
	private final int page_size = 10;
	private int page = 0;
	/**
	 * medicine_type and sub_type filter the query and are forwarded to search; form_type is only
	 * forwarded to manual input.
	 */
	private String medicine_type, form_type, sub_type;

	@Override
	protected void setCurrentContentView() {
		this.setContentView(R.layout.drug_list_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		medicine_type = getIntent().getStringExtra("medicine_type");
		sub_type = getIntent().getStringExtra("sub_type");
		form_type = getIntent().getStringExtra("form_type");
		this.setTitleText(R.string.drug_list);
		this.setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DrugListActivity.this.finish();
			}
		});
		this.setTitleBtnRight(R.string.search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), SearchActivity.class);
				intent.putExtra("medicine_type", medicine_type);
				intent.putExtra("sub_type", sub_type);
				startActivity(intent);
			}
		});
		initView();
	}

	private void initView() {
		manual_input = (TextView) findViewById(R.id.manual_input);
		manual_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DrugListActivity.this, MedicationInputActivity.class);
				intent.putExtra("form_type", form_type);
				startActivity(intent);
			}
		});
		drug_list = (ListView) findViewById(R.id.drug_list);
		adapter = new DrugAdapter(this);
		drug_list.setAdapter(adapter);
		drug_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getCallingActivity is non-null only when this screen was started for a result,
				// so the picker branch applies only when DrugCategoryActivity is waiting for one.
				if (getCallingActivity() != null && DrugCategoryActivity.class.getName().equals(getCallingActivity().getClassName())) {
					setResult(RESULT_OK, new Intent().putExtra("drug", adapter.getItem(position)));
					finish();
					return;
				}
				// Any other caller gets the editor opened in add mode with the tapped drug as
				// "data".
				Intent intent = new Intent(DrugListActivity.this, MedicationSolutionEditActivity.class);
				intent.putExtra("data", adapter.getItem(position));
				intent.putExtra("type", "add");
				intent.putExtra("form", "automatic");
				DrugListActivity.this.startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		// Values are concatenated without URL encoding, and a missing extra becomes the text
		// "null"; e.g. sub_type "a", medicine_type "b" gives
		// "...?sub_type=a&medicine_type=b&page=0&page_size=10".
		String functionId = "/prescriptions/medicines/?sub_type=" + sub_type + "&medicine_type=" + medicine_type + "&page=" + page + "&page_size=" + page_size;
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A success value of 0 marks a good reply; any other reply leaves the list as it
				// was.
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int code = jSONObjectProxy.getIntOrNull("success");
					if (code == 0) {
						JSONArrayPoxy jSONArrayPoxy = jSONObjectProxy.getJSONArrayOrNull("data");
						if (jSONArrayPoxy != null) {
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic List<DrugInfo>
							// type so Gson can build typed elements.
							List<DrugInfo> dataList = gson.fromJson(jSONArrayPoxy.toString(), new TypeToken<List<DrugInfo>>() {
							}.getType());
							// An empty or null result adds nothing, so earlier rows stay visible.
							if (dataList != null && dataList.size() > 0) {
								adapter.addData(dataList);
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 gets a toast; other failures are silent.
				if (httpError != null && httpError.getErrorCode() == 101) {// 网络连接错误
					Toast.makeText(DrugListActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int max, int current) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(functionId);
		httpSetting.setUrl("https://work.cloudoc.cn/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		// The outcome arrives later in onEnd or onError above, not on return from this call.
		httpTask.executes(httpSetting);
	}

}
