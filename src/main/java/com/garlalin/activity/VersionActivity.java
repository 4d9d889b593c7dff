/*
 * Shows a change-log web page whose address passes SystemUtils.getSystemVersion() as the version
 * query parameter. Each page's own title replaces the fixed title as it arrives. Back, from either
 * the title bar or the key, steps through WebView history and closes the activity when none is
 * left.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ta.utdid2.android.utils.SystemUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.view.ProgressWebView;

public class VersionActivity extends BaseActivity {
	private ProgressWebView webview;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.version_layout);
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		// Runs after initView has started the load, so this fixed text shows until the listener
		// reports the page title.
		setTitleText(R.string.version_log);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webview.canGoBack()){
		    		webview.goBack();//返回上一页面
		    	}else{
		    		finish();
		    	}
			}
		});
	}

	private void initView() {
		webview = (ProgressWebView) findViewById(R.id.about_content);
		webview.setVisibility(View.VISIBLE);
		webview.canGoBack();
		WebSettings websettings = webview.getSettings();
		websettings.setSupportZoom(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(false); 
		websettings.setSaveFormData(false);
		websettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webview.setOnReceiveListener(new ProgressWebView.OnReceiveTitle() {
			@Override
			public void OnReceiver(String title) {
				// Every received title replaces the bar text as is, with no not-found fallback.
				setTitleText(title);
			}
		});
		webview.loadUrl("http://work.medapp.example/pages/change_logs?client=patient&os=android&version="+SystemUtils.getSystemVersion());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& webview.canGoBack()) {
			webview.goBack();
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
