/*
 * Shows the current user's growth records in a list. On start it sets the title and a back button,
 * binds an empty adapter, then requests the records with a progress bar. A response with success 0
 * has its "data" array parsed by Gson into GrowRecordInfo objects for the adapter. Any other value
 * shows the server message. A request error with code 101 shows a network toast.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.GrowRecordAdapter;
import com.garlalin.bean.GrowRecordInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class GrowRecordActivity extends BaseActivity {

	private ListView listview;
	private GrowRecordAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.grow_record_activity);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.grow_record);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		// true shows the progress bar during the first load.
		loadData(true);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new GrowRecordAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
	}

	private void loadData(boolean isShow) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy object = httpResult.getJsonObject();
					int success = object.getIntOrNull("success");
					String message = object.getStringOrNull("message");
					// success 0 marks a good response, and any other value is treated as a failure
					// with a message.
					if (success == 0) {
						JSONArrayPoxy data = object.getJSONArrayOrNull("data");
						// A missing data array leaves the adapter's current list as it is.
						if (data != null) {
							List<GrowRecordInfo> list = new Gson().fromJson(
									data.toString(),
									new TypeToken<List<GrowRecordInfo>>() {
									}.getType());
							adapter.setDatas(list);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError == null) {
					return;
				}
				// Only code 101 produces feedback, and other error codes are ignored without a
				// message.
				switch (httpError.getErrorCode()) {
				case 101:
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后重试", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(isShow);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl("https://login.example/");
		// The user id goes into the path, e.g. id 42 gives "user/42/getGrouthExperience".
		httpSetting
				.setFunctionId("user/" + getUser_id() + "/getGrouthExperience");
		httpSetting.setHttp_type(1);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
}
