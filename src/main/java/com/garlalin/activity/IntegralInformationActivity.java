/*
 * Shows the user's points balance and pages through the points history. The balance starts from
 * the "integral" intent extra and is then replaced by the value from "myself/point", which is also
 * written into the locally stored user. History pages are requested by currentPage: onLoadMore and
 * onRefresh change currentPage before calling loadIntegralList, and each response decides whether
 * load-more stays enabled.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.IntegralHistoryListAdapter;
import com.garlalin.bean.IntegralInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class IntegralInformationActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView intergral_historys;
	private IntegralHistoryListAdapter adapter;
	private int integral;
	private TextView integral_info;
	/**
	 * 1-based page number, sent as the "page" query parameter of the history request.
	 */
	private int currentPage;
	/**
	 * A page that returns at least this many rows is taken to mean more pages may follow.
	 */
	private final int page_size = 10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.integral_information_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		integral = getIntent().getIntExtra("integral", 0);
		setTitleText(R.string.integral_information);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		initView();

	}

	private void initView() {
		intergral_historys = (XListView) findViewById(R.id.intergral_historys);
		adapter = new IntegralHistoryListAdapter(
				IntegralInformationActivity.this);
		// Both pull gestures start off. A response holding a full page is what switches load-more
		// on.
		intergral_historys.setPullRefreshEnable(false);
		intergral_historys.setPullLoadEnable(false);
		intergral_historys.setXListViewListener(this);
		intergral_historys.setAdapter(adapter);
		integral_info = (TextView) findViewById(R.id.integral_info);
		integral_info.setText("" + integral);
		currentPage = 1;
		loadIntegralList(true);
		reloadUserPoint();
	}

	private void loadIntegralList(boolean show) {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// stopLoadMore runs first on every reply, so the loading footer ends whatever the
				// outcome.
				intergral_historys.stopLoadMore();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy resultJson = httpResult.getJsonObject();
					int success = resultJson.getIntOrNull("success");
					String message = resultJson.getStringOrNull("message");

					if (success == 0) {
						JSONArrayPoxy data = resultJson
								.getJSONArrayOrNull("data");
						List<IntegralInfo> historys = null;
						if (data != null) {
							Gson gson = new Gson();
							historys = gson.fromJson(data.toString(),
									new TypeToken<List<IntegralInfo>>() {
									}.getType());
							// With page_size 10, a page of 10 rows enables load-more and a page of
							// 7 disables it, so a short page is treated as the last one. Rows are
							// appended to the adapter and never replace earlier pages.
							if (historys != null && historys.size() >= page_size) {
								intergral_historys.setPullLoadEnable(true);
							} else {
								intergral_historys.setPullLoadEnable(false);
							}
							if (historys != null && historys.size() > 0) {
								adapter.addData(historys);
							}
						}
					} else {
						if (currentPage > 1) {
							currentPage--;
						}
						Toast.makeText(IntegralInformationActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}
				} else {
					// A reply without a JSON object disables load-more and shows no message.
					intergral_historys.setPullLoadEnable(false);
				}
			}

			@Override
			public void onError(HttpError httpError) {
				intergral_historys.stopLoadMore();
				if (currentPage > 1) {
					currentPage--;
				}
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

			}

		};
		// show decides whether HttpTask displays its progress bar: the first load passes true,
		// while refresh and load-more pass false.
		httpTask.setShow_progressbar(show);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/points/histories?page=" + currentPage);
		httpSetting.setUrl("https://app.backend.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	private void reloadUserPoint() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy resultJson = httpResult.getJsonObject();
					int success = resultJson.getIntOrNull("success");
					String message = resultJson.getStringOrNull("message");
					if (success == 0) {
						JSONObjectProxy data = resultJson
								.getJSONObjectOrNull("data");
						if (data != null) {
							// The fresh point value replaces the field, then the label, then the
							// point of the stored user, which is saved back to the database.
							integral = data.getIntOrNull("point");
							UserProfileInfo patient = UserDBHelper.getUser(
									getCurrentActivity().getPatient_id(),
									getCurrentActivity());

							integral_info.setText(integral + "");
							patient.setPoint(integral);
							UserDBHelper.updateUser(patient,
									getCurrentActivity());
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("myself/point");
		httpSetting.setUrl("https://app.backend.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 and loads without the progress bar; the returned rows go through
		// addData like any other page.
		currentPage = 1;
		loadIntegralList(false);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request. A failed load steps it back, so the next
		// attempt asks for the same page again.
		currentPage++;
		loadIntegralList(false);
	}
}
