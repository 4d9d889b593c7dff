/*
 * Shows a logistics page in a web view. The page URL comes from the "url" intent extra. The
 * patient id and token are sent as request headers. Finished page loads post a message that makes
 * the view visible.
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

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.view.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

public class LogisticsActivity extends BaseActivity {
	private ProgressWebView orum_content;
	private String url;
	final int MSG_DIALOG_HIDE = 0;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.logistics_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Read before initView runs, because initView loads this value. It is null if the extra is
		// missing.
		url = getIntent().getStringExtra("url");
		setTitleText("物流信息");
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
				handler.sendEmptyMessage(MSG_DIALOG_HIDE);
			}

		});
		// These headers go only with this initial loadUrl call; the page identifies the patient
		// from them.
		Map<String, String> map = new HashMap<String, String>();

		map.put("X-Patient-Id", getPatient_id());
		map.put("X-Patient-Token", getUser_token());
		orum_content.loadUrl(url, map);
	}

	/**
	 * Runs on the main thread and sets the web view visible once a page finishes.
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
