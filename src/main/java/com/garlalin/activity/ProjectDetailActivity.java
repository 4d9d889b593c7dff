/*
 * Shows a project web page from the "url" extra. The first load sends patient id and token
 * headers. The title comes from the "project_name" extra, or a fixed fallback when that is
 * missing. The title-bar back button and the hardware back key both step back through WebView
 * history, and close the activity once there is none left.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.view.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的项目
 *
 */
public class ProjectDetailActivity extends BaseActivity {
	private ProgressWebView orum_content;
	private String url,project_name;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.project_detail_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		project_name = intent.getStringExtra("project_name");
		url = intent.getStringExtra("url");
		// A null or empty name falls back to the fixed project title.
		if (project_name != null && !project_name.equals("")) {
			setTitleText(project_name);
		}else{
			setTitleText("我的项目");
		}
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orum_content.canGoBack()) {
					orum_content.goBack();
				} else {
					finish();
				}
			}
		});
		initView();
	}
	
	private void initView() {
		orum_content = (ProgressWebView) findViewById(R.id.project_content);
		orum_content.setVisibility(View.VISIBLE);
		orum_content.canGoBack();
		WebSettings websettings = orum_content.getSettings();
		websettings.setSupportZoom(false);
    	websettings.setSaveFormData(false);
    	websettings.setJavaScriptCanOpenWindowsAutomatically(false); 
    	websettings.setJavaScriptEnabled(true);
    	orum_content.setVisibility(View.VISIBLE); 
    	// This client does not override shouldOverrideUrlLoading, so links inside the page load in
    	// the WebView itself.
    	orum_content.setWebViewClient(new WebViewClient() {
    		@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
    	});
    	// The headers go only with this first request; pages reached through links are loaded
    	// without them.
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("X-Patient-Id", String.valueOf(getPatient_id()));
    	map.put("X-Patient-Token", getUser_token());
    	orum_content.loadUrl(url,map);
    	orum_content.requestFocus();
    	orum_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& orum_content.canGoBack()) {
			orum_content.goBack();
			return true;
		} else {
			// With no history, back finishes the activity and still passes the key to the
			// superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
