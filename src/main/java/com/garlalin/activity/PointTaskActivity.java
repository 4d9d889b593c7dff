/*
 * Shows a web page in a ProgressWebView, loading the "url" extra with patient id and token
 * headers, and takes over every navigation. Each link is percent-decoded and routed one of three
 * ways: custom close, popup and close-with-target schemes are posted to a Handler; pages on the
 * start URL's host load again with the headers; other pages load without them. A popup opens
 * ProjectDetailActivity for a result, and any "targetUrl" sent back goes through loadWebUrl, which
 * applies the same routing directly. The header map and url are fields shared by the client,
 * loadWebUrl and isStartHost, so url must be read before initView runs.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分活动
 *
 */
public class PointTaskActivity extends BaseActivity {
	private Intent intent;
	private ProgressWebView orum_content;
	private String url;
	private View title;
	private Map<String, String> map;
	private String project_name;
	/**
	 * Request code for ProjectDetailActivity; onActivityResult acts only on this code.
	 */
	private final int requestCode_open = 0x0B;
	/**
	 * Message codes posted from shouldOverrideUrlLoading to the handler, one for each custom
	 * scheme.
	 */
	private final int MSG_CLOUDOC = 0x01;
	private final int MSG_CLOUDOC_POPUP = 0x02;
	private final int MSG_CLOUDOC_CLOSE = 0x03;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.expert_orum_detail_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		intent = getIntent();
		// May be null; isStartHost then returns false for every target, so later links load
		// without the headers.
		url = intent.getStringExtra("url");
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		title = findViewById(R.id.title);
		title.setVisibility(View.GONE);
		orum_content = (ProgressWebView) findViewById(R.id.orum_content);
		orum_content.setVisibility(View.VISIBLE);
		orum_content.canGoBack();
		WebSettings websettings = orum_content.getSettings();
		websettings.setSupportZoom(false);
    	websettings.setJavaScriptCanOpenWindowsAutomatically(false); 
    	websettings.setSaveFormData(false);
    	websettings.setJavaScriptEnabled(true);
    	websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setDomStorageEnabled(true);
    	// Built once here, so the headers carry the id and token read at init and are reused for
    	// every same-host load.
    	map = new HashMap<String, String>();
    	map.put("X-Patient-Id", getPatient_id());
    	map.put("X-Patient-Token", getUser_token());
    	orum_content.setVisibility(View.VISIBLE); 
    	orum_content.setWebViewClient(new WebViewClient() {
    		@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error shows a toast and closes the activity, so there is no in-page
				// retry.
				Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				finish();
			}
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null){
                	// Replaces each % not followed by two hex digits with %25 so URLDecoder does
                	// not reject it; e.g. "a%zz" becomes "a%25zz" and decodes back to "a%zz",
                	// while "%41" is kept and decodes to "A".
                	String url_re = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                	if(url_re != null){
                		// If decoding fails, url_re stays as the escaped string and routing goes
                		// on with it.
                		try {
							url_re = URLDecoder.decode(url_re, "UTF-8");
						} catch (Exception e) {
						}
                		// Scheme and host checks use the decoded string, but the loads below pass
                		// the raw url.
                		if (url_re.startsWith("medapp://medapp.example")) {
                    		Message msg = new Message();
                        	msg.what = MSG_CLOUDOC;
                        	msg.obj = url_re;
                    		handler.sendMessage(msg);
                    	}else if (url_re.startsWith("medapp-popup://medapp.example") && url_re.contains("target_url=")) {
                    		Message msg = new Message();
                        	msg.what = MSG_CLOUDOC_POPUP;
                        	msg.obj = url_re;
                    		handler.sendMessage(msg);
                    	}else if (url_re.startsWith("medapp-close://medapp.example")) {
                    		Message msg = new Message();
                        	msg.what = MSG_CLOUDOC_CLOSE;
                        	msg.obj = url_re;
                    		handler.sendMessage(msg);
                    	}else if (isStartHost(url_re)){
                    		orum_content.loadUrl(url, map);
                    	}else{
                    		orum_content.loadUrl(url);
                    	}
                	}
                }
                // Always true, so the WebView never navigates by itself; every page is loaded by
                // one of the explicit calls above.
                return true;
            }
    	});
    	orum_content.setOnReceiveListener(new ProgressWebView.OnReceiveTitle() {
			@Override
			public void OnReceiver(String title) {
				String new_title = title;
				if (new_title != null) {
					// A not-found page title is replaced by project_name, or by the fixed points
					// title when that is null or empty.
					if (new_title.contains("找不到网页") || new_title.contains("找不到")
							|| new_title.contains("The page you were looking for doesn't exist")) {
						if (project_name != null && !project_name.equals("")) {
							new_title = project_name;
						}else{
							new_title = "积分信息";
						}
					}
				}
				setTitleText(new_title);
			}
		});
    	orum_content.loadUrl(url,map);
    	orum_content.requestFocus();
    	orum_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history and a network connection, back runs the page's goBack() script rather than
		// WebView history; with no network or no history it closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& orum_content.canGoBack()
				&& SystemUtil.isNetWorkConnected(getCurrentActivity())) {
			orum_content.loadUrl("javascript:goBack()");
			return true;
		} else if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			finish();
			return true;
		}
	}
	
	/**
	 * Does not call super, so nothing is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	
	/**
	 * Created with the activity on the main thread, so finish and activity starts run there, after
	 * the WebView callback has returned.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CLOUDOC:
				String data = (String) msg.obj;
				finish();
				break;
			case MSG_CLOUDOC_POPUP:
				String popup_url = (String) msg.obj;
				int i = popup_url.indexOf("target_url=");
				String url = popup_url.substring(i+11);
    			if (url != null && (url.contains("http://") || url.contains("https://"))) {
    				Intent intent = new Intent(PointTaskActivity.this, ProjectDetailActivity.class);
    				intent.putExtra("url", url);
    				startActivityForResult(intent, requestCode_open);		
				}
				break;
			case MSG_CLOUDOC_CLOSE:
				String close_url = (String) msg.obj;
				// A close link with a target returns it to the caller as "targetUrl" with
				// RESULT_OK; without one, the activity just closes.
				if (close_url.contains("target_url=")) {
					int c = close_url.indexOf("target_url=");
					String url_open = close_url.substring(c+11);
					Intent intent = new Intent();
                	intent.putExtra("targetUrl", url_open);
                	setResult(RESULT_OK,intent);
                	finish();
				}else{
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Same routing as shouldOverrideUrlLoading, but it acts directly instead of through the
	 * handler, and since the try wraps the routing, a decode failure skips it entirely.
	 */
	private void loadWebUrl(WebView web,String url_ajax){
		if(url_ajax != null){
        	String url_re = url_ajax.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        	if(url_re != null){
        		try {
        			url_re = URLDecoder.decode(url_re, "UTF-8");
        			if (url_re.startsWith("medapp://medapp.example")) {
        				finish();
					}else if ((url_re.startsWith("medapp-popup://medapp.example") && url_re.contains("target_url="))) {
        				int i = url_re.indexOf("target_url=");
        				String url = url_re.substring(i+11);
            			if (url != null && (url.contains("http://") || url.contains("https://"))) {
            				Intent intent = new Intent(PointTaskActivity.this, ProjectDetailActivity.class);
            				intent.putExtra("url", url);
            				startActivityForResult(intent, requestCode_open);		
        				}
        			}else if (url_re.startsWith("medapp-close://medapp.example")) {
        				if (url_re.contains("target_url=")) {
        					int c = url_re.indexOf("target_url=");
        					String url_open = url_re.substring(c+11);
        					Intent intent = new Intent();
                        	intent.putExtra("targetUrl", url_open);
                        	setResult(RESULT_OK,intent);
                        	finish();
        				}else{
        					finish();
        				}
					}else if (isStartHost(url_re)){
						orum_content.loadUrl(url_ajax, map);
					}else{
						orum_content.loadUrl(url_ajax);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	}
        }
	}
	
	private boolean isStartHost(String target) {
		if (url == null || target == null) {
			return false;
		}
		String baseHost = Uri.parse(url).getHost();
		String targetHost = Uri.parse(target).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A "targetUrl" returned from ProjectDetailActivity with RESULT_OK is routed like a tapped
		// link.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCode_open:
				String url = data.getStringExtra("targetUrl");
				if (url != null) {
					loadWebUrl(orum_content, url);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
