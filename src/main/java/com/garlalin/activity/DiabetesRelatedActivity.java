/*
 * Shows the user's diabetes profile as an editable list and saves it back. loadData fetches the
 * form items and hands them to ContentAdapter. The adapter opens edit screens, and their results
 * come back through onActivityResult and are written into the matching item by name. saveData
 * checks every required item, then sends all item values as one profile_diabetes object and closes
 * the screen when the server reports success.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiabetesRelatedActivity extends BaseActivity {

	private ListView content_list;
	private Button save;
	/**
	 * Holds the form items; loading and saving both go through it, so saveData sends whatever
	 * values it holds when the button is pressed.
	 */
	private ContentAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.health_content_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.diabetes_related);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		content_list = (ListView) findViewById(R.id.content_list);
		adapter = new ContentAdapter(this);
		content_list.setAdapter(adapter);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		loadData();
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(DiabetesRelatedActivity.this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (0 == success) {
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {

							// Items come from the "items" array inside "data" and are appended to
							// the adapter's list.
							List<ContentInfo> list = ContentInfo
									.tolist(data.getJSONArrayOrNull("items"));
							adapter.addData(list);
						}
					}
				}
			}

		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/profiles/diabetes");
		setting.setUrl("http://work.example/api");
		setting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(setting);
	}

	/**
	 * Validation stops at the first required item that fails and shows its title with a not-empty
	 * message; nothing is sent in that case.
	 */
	private void saveData() {
		List<ContentInfo> m_list = adapter.getData();
		if (m_list != null && m_list.size() > 0) {
			for (ContentInfo info : m_list) {
				if (info.isPresence()) {
					// A required item with no value is rejected whatever its type.
					if (info.getValue() == null) {
						Toast.makeText(this, info.getTitle() + "不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// For "label" items blank text is rejected only when validate is "string";
					// other label values pass once they are non-null.
					if (info.getType().equals("label")) {
						if (info.getValidate().equals("string")
								&& ((String) info.getValue()).trim().equals("")) {
							Toast.makeText(this, info.getTitle() + "不能为空",
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						// Every non-label required item is checked as a String, so a value of only
						// spaces is rejected.
						if (((String) info.getValue()).trim().equals("")) {
							Toast.makeText(this, info.getTitle() + "不能为空",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
		}

		// Example: items a=5 and b="x" give {"profile_diabetes":{"a":5,"b":"x"}}; org.json drops a
		// key whose value is null, so optional items left empty are not sent.
		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();

		try {
			for (ContentInfo info : m_list) {
				subjsonobject.put(info.getName(), info.getValue());
			}
			mainjsonobject.put("profile_diabetes", subjsonobject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(DiabetesRelatedActivity.this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (0 == success) {
						// Only success 0 closes the screen; any other outcome leaves the form open
						// without a message.
						finish();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/profiles/diabetes");
		setting.setUrl("http://work.example/api");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(mainjsonobject.toString());
		setting.setHttp_type(3);
		httpTask.executes(setting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 按请求码把编辑结果写回对应条目
		if (resultCode == RESULT_OK) {
			// Integer and float results fall back to 0 when the extra is missing; string results
			// go through updateTitleValue, while date results, also strings, go through
			// updateValue.
			if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				int value = data.getIntExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_STRING) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateTitleValue(name, value);
			} else if(requestCode==ContentAdapter.REQUEST_DATE){
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
