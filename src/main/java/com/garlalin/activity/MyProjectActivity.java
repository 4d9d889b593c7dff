/*
 * Shows the projects the current user belongs to as a list, and opens a project's page in
 * WebViewActivity when it is tapped. init sets the title and back button and builds the views
 * once. onResume calls loadData every time the screen comes back, so the list is fetched again on
 * each return. loadData posts the "projects" request, and its onEnd callback fills ProjectAdapter.
 * It then switches between the list and the shared error layout, which shows a no-project image
 * and message when the server returns no entries.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ProjectAdapter;
import com.garlalin.bean.ProjectInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class MyProjectActivity extends BaseActivity {

	private ListView listView;
	private ProjectAdapter adapter;
	private RelativeLayout error_layout;
	private ImageView error_img;
	private TextView error_text;
	private Button error_btn;

	private RelativeLayout no_network_refresh;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.myproject_layout);

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.my_project);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, on the first show and on every later resume, so coming back
		// from a project page reloads the list.
		loadData();
		super.onResume();
	}

	private void initView() {

		initErrorView();

		listView = (ListView) findViewById(R.id.project_list);
		no_network_refresh = (RelativeLayout) findViewById(R.id.no_network_refresh);

		adapter = new ProjectAdapter(getCurrentActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ProjectInfo info = adapter.getItem(position);
				String url = info.getUrl();

				// A project with a null or empty url does nothing when tapped; only a non-empty
				// url opens the web page, with the url and project name as extras.
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(MyProjectActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("project_name", info.getName());
					startActivity(intent);
				}
			}
		});

		// Connectivity is checked only once, when the views are built. If offline, the banner is
		// shown and tapping it reloads. Only a later response with success 0 hides it again.
		if (SystemUtil.isNetWorkConnected(getCurrentActivity())) {
			no_network_refresh.setVisibility(View.GONE);
		} else {
			no_network_refresh.setVisibility(View.VISIBLE);
			no_network_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	}

	private void initErrorView() {
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_img = (ImageView) findViewById(R.id.error_img);
		error_text = (TextView) findViewById(R.id.error_text);
		error_btn = (Button) findViewById(R.id.retry);
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 produces a message. Any other error, or a null error, ends
				// silently and leaves the current list as it was.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = httpResult
							.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					String message = jsonObjectProxy
							.getStringOrNull("message");
					// success 0 marks a good response. Any other value shows the server's message
					// and leaves the list and the offline banner unchanged.
					if (success == 0) {
						no_network_refresh.setVisibility(View.GONE);

						JSONArrayPoxy new_data = jsonObjectProxy
								.getJSONArrayOrNull("data");

						if (new_data != null) {
							Gson gson = new Gson();

							// The data array is turned back into text and parsed by Gson into
							// ProjectInfo beans. A non-empty result replaces the adapter contents;
							// an absent or empty array switches to the empty view.
							ArrayList<ProjectInfo> infos = gson.fromJson(
									new_data.toString(),
									new TypeToken<List<ProjectInfo>>() {
									}.getType());

							if (infos != null && infos.size() > 0) {
								adapter.setData(infos);
								showList();
							} else {
								setEmptyView();
							}
						} else {
							setEmptyView();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("projects");
		httpSetting.setUrl("https://work.service-host.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);

		httpTask.execute(httpSetting);

	}

	/**
	 * Hides the list and reuses the error layout as the no-project placeholder. showList is its
	 * exact reverse, so the two must change together.
	 */
	private void setEmptyView() {
		listView.setVisibility(View.GONE);

		error_layout.setVisibility(View.VISIBLE);
		error_img.setImageResource(R.drawable.no_project);
		error_text.setText("还没有加入项目");
	}

	private void showList() {
		listView.setVisibility(View.VISIBLE);
		error_layout.setVisibility(View.GONE);
	}

}
