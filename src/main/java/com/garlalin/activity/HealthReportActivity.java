/*
 * Shows the user's health report in a web view. loadUrl sends a JSON request without a progress
 * bar. When success is 0, onEnd reads data.healthreport and loads it as the page address. Finished
 * page loads post a message to the handler, which sets the view visible. Only network error code
 * 101 shows a toast; other failures leave the page blank.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.ProgressWebView;

public class HealthReportActivity extends BaseActivity {
	private ProgressWebView orum_content;
	/**
	 * The only message code the handler reacts to.
	 */
	final int MSG_DIALOG_HIDE = 0;

	@Override
	protected void setCurrentContentView() {

		setContentView(R.layout.expert_orum_detail_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.health_report);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	private void initView() {

		orum_content = (ProgressWebView) findViewById(R.id.orum_content);
		orum_content.setVisibility(View.VISIBLE);
		orum_content.canGoBack();
		orum_content.getSettings().setSupportZoom(false);
		orum_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);
		WebSettings websettings = orum_content.getSettings();
		websettings.setSaveFormData(false);
		// JavaScript runs in the page but may not open new windows by itself, and form data is not
		// saved.
		websettings.setJavaScriptEnabled(true);
		orum_content.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Visibility is changed through the handler message instead of directly inside the
				// callback.
				handler.sendEmptyMessage(MSG_DIALOG_HIDE);
			}

		});
		loadUrl();
	}

	private void loadUrl() {

		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {

					if (httpResult != null && httpResult.getJsonObject() != null) {

						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						// A success value of 0 is the only case that loads anything.
						int success = jSONObjectProxy.getIntOrNull("success");

						if (success == 0) {

							JSONObjectProxy data = jSONObjectProxy
									.getJSONObjectOrNull("data");
							if (data != null) {
								String healthreport = data
										.getStringOrNull("healthreport");
								// The healthreport string is used directly as the URL to load.
								orum_content.loadUrl(healthreport);
							}

						}

					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only code 101 produces feedback; any other error is ignored silently.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

		};
		// No progress bar is shown for the request, because the web view shows load progress
		// itself.
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		// The function id and the base URL are given to HttpSetting separately, and the response
		// is parsed as JSON.
		httpSetting.setFunctionId("/healthreport");
		httpSetting.setUrl("https://service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);

		httpTask.executes(httpSetting);
	}

	/**
	 * The Handler is created with the activity instance, so it uses the looper of the thread
	 * building the activity, which is the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIALOG_HIDE:
				orum_content.setVisibility(View.VISIBLE);
				break;

			}
		}

	};

}
