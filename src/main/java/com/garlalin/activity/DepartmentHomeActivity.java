/*
 * Fetches the list of departments from the server once at start and shows it; tapping a row opens
 * DepartmentListActivity for that department. init builds the list view and adapter before calling
 * loadData, so the reply handler has an adapter to fill. The tap handler then reads rows back from
 * that same adapter to pass on their id and name.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DepartmentAdapter;
import com.garlalin.bean.DepartmentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class DepartmentHomeActivity extends BaseActivity {

	private ListView listview;
	private DepartmentAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.depart_home_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.search_department);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		loadData();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview_depart);
		adapter = new DepartmentAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
		// The tapped row's id and name go to DepartmentListActivity as "department_id" and
		// "department_name"; the position indexes the adapter directly, with no offset.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getCurrentActivity(),
						DepartmentListActivity.class);
				DepartmentInfo departmentInfo = adapter.getItem(position);
				intent.putExtra("department_id", departmentInfo.getId());
				intent.putExtra("department_name", departmentInfo.getName());
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			/**
			 * 调接口前执行
			 */
			@Override
			public void onStart() {

			}

			/**
			 * 调接口结束后执行,解析接口返回值
			 * 
			 * @param httpResult
			 *            :HTTP返回结果
			 */
			@Override
			public void onEnd(HttpResult httpResult) {

				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = jsonObject
								.getJSONArrayOrNull("data");
						// Only a reply with success 0 reaches this branch, and its "data" array is
						// parsed with Gson into DepartmentInfo objects; an empty or missing array
						// leaves the list as it was.
						if (data != null && data.length() > 0) {
							Gson gson = new Gson();
							List<DepartmentInfo> datas = gson.fromJson(
									data.toString(),
									new TypeToken<List<DepartmentInfo>>() {
									}.getType());
							adapter.setData(datas);
						}
					} else {
						// Any non-zero success shows the server's "message" text, using the
						// application context rather than the activity used by the network toast
						// below.
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			/**
			 * 调接口错误后执行
			 * 
			 * @param error
			 *            错误类,有错误码,标识错误种类
			 */
			@Override
			public void onError(HttpError error) {
				// Only error code 101 is reported to the user; other errors end the request
				// silently.
				if (error != null
						&& error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int max, int step) {

			}
		};
		// Shows the progress indicator during this fetch, which runs once per launch from init.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("departments");
		// The base URL and the "departments" function id form the request, which is sent with http
		// type 1 and JSON handling.
		httpSetting.setUrl("https://api.service.example/api/v4/");// 基准URL
		httpSetting.setType(ConstHttpProp.TYPE_JSON);// TYPE值
		httpSetting.setHttp_type(1);// 发送方式
		httpTask.executes(httpSetting);
	}
}
