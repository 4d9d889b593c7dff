/*
 * Shows a VIP service web page from the "url" extra, with a fixed title and a back button that
 * always closes the activity without stepping through page history. When a page finishes, the
 * client posts MSG_DIALOG_HIDE, and the handler makes the web view visible. The view is also made
 * visible at setup, so both paths leave it shown.
 */
package com.garlalin.activity;

import android.content.Intent;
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

public class VIPServiceActivity extends BaseActivity {

	private ProgressWebView clinic_introduction_content;
	private String url;
	/**
	 * The only message code handled; any other what value is ignored.
	 */
	final int MSG_DIALOG_HIDE = 0x00;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.clinic_introduction_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		setTitleText(R.string.vip_service);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					 finish();
			}
		});
		initView();
	}
	
	private void initView() {
		clinic_introduction_content = (ProgressWebView) findViewById(R.id.clinic_introduction_content);
		clinic_introduction_content.setVisibility(View.VISIBLE);
		clinic_introduction_content.canGoBack();
		clinic_introduction_content.getSettings().setSupportZoom(false);
    	clinic_introduction_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); 
		WebSettings websettings = clinic_introduction_content.getSettings();
    	websettings.setSaveFormData(false);
    	websettings.setJavaScriptEnabled(true);
    	clinic_introduction_content.setWebViewClient(new WebViewClient() {
    		@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			// onPageFinished can fire for each page or redirect, so this may be posted many
    			// times; setting an already visible view visible again changes nothing.
    			handler.sendEmptyMessage(MSG_DIALOG_HIDE);
    		}
    	});
    	// Loaded without the patient headers the other web screens send.
    	clinic_introduction_content.loadUrl(url);
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIALOG_HIDE:
				clinic_introduction_content.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
}
