/*
 * Shows the user's editable target values in a list, lets each row be changed on another screen
 * that reports back through onActivityResult, and posts the edited set to the server. loadData
 * runs once from initView and fills the shared ContentAdapter from the "/target" reply. Each edit
 * result updates a row in that adapter and reveals the save button. saveData then reads the same
 * adapter rows to build the upload, and a successful save closes the activity.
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

public class ControlObjectiveActivity extends BaseActivity {

	private ListView content_list;
	private ContentAdapter adapter;
	/**
	 * Hidden at start and shown only after an edit result comes back with RESULT_OK, so the save
	 * request cannot be started from this screen before any edit.
	 */
	private Button save;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.health_content_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.control_objective);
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
		save.setVisibility(View.GONE);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		loadData();
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Rows are filled only when the reply has success equal to 0 and a "data" object;
				// they come from its "items" array and are passed to adapter.addData.
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jsonObject
								.getJSONObjectOrNull("data");
						if (data != null) {
							List<ContentInfo> items = ContentInfo
									.tolist(data.getJSONArrayOrNull("items"));
							adapter.addData(items);
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 shows a toast; any other error leaves the list unfilled
				// without notice.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int pos, int all) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/target");
		httpSetting.setUrl("https://api.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	private void saveData() {
		List<ContentInfo> data = adapter.getData();
		// Builds a body of the form {"target": {name: value, ...}}, with one key per adapter row;
		// if two rows share a name, JSONObject.put keeps the later value.
		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();
		try {
			for (ContentInfo info : data) {
				subjsonobject.put(info.getName(), info.getValue());
			}
			mainjsonobject.put("target", subjsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					if (success == 0) {
						// The screen closes only when the server answers with success 0; any other
						// answer keeps it open with the edits in place.
						finish();
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null
						&& error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int pos, int all) {

			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/target");
		httpSetting.setUrl("https://api.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		// Uses the same endpoint and base URL as loadData; the JSON body and the http type value 3
		// are what set this call apart from the fetch.
		httpSetting.setJsonParams(mainjsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit changes nothing. For RESULT_OK the request code decides which extra
		// type is read, so the edit screen must return "value" with the type that matches the code
		// it was started with.
		if (resultCode == RESULT_OK) {
			if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				// A missing int or double extra becomes 0, while a missing string extra arrives as
				// null.
				int value = data.getIntExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_STRING) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_DATE) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}
			// Any accepted edit reveals the save button, including one whose request code matches
			// none of the four branches.
			save.setVisibility(View.VISIBLE);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
