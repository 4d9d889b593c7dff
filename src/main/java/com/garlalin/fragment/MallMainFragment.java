/*
 * Shows a mall home page inside a pull-to-refresh web view, loading a saved or default URL with
 * patient id and token headers. Every link the page tries to follow is routed to another screen
 * (product details or a separate web view activity) instead of navigating in place. A cart badge
 * shows the count held by the host activity, and fetches it over HTTP when that count is 0. The
 * web view is paused and resumed from both the lifecycle and hidden-state changes, and isOnPause
 * keeps it from being paused twice. Analytics page start and end events follow visibility, and
 * pulling down fetches a new mall URL, saves it and reloads.
 */
package com.garlalin.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.ProgressWebView;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshWebView;

import java.util.HashMap;
import java.util.Map;

public class MallMainFragment extends BaseFragment{
	private EditText query;
	private ProgressWebView mall_main;
	private TextView shopping_car_num;
	/**
	 * Address loaded into the web view: the "mall_url" preference, a fixed fallback when that is
	 * missing or empty, or a non-blank URL returned by a pull-to-refresh.
	 */
	private String mall_url;
	private RelativeLayout search_title_layout;
	/**
	 * The message code sent when a page finishes; the handler makes the web view visible on it.
	 */
	final int MSG_DIALOG_HIDE = 0;
	/**
	 * Last value given to onHiddenChanged; onResume starts the analytics page only while the
	 * fragment is shown.
	 */
	private boolean isHide;
	/**
	 * Set once the web view has been paused, so onPause and onHiddenChanged don't pause it again;
	 * the resume paths call the web view's onResume only when it is set.
	 */
	private boolean isOnPause = false;
	private PullToRefreshWebView pullToRefreshWebView;
	
	@Override
	protected View setCurrentContentView(LayoutInflater inflater,ViewGroup container) {
		View view = inflater.inflate(R.layout.mall_main_layout, container, false);
		// The host must be a FrameActivity, or this cast throws; the cart count and user id are
		// read from it later.
		setCurrentActivity((FrameActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view,Bundle savedInstanceState) {
		mall_url = getStringFromPreference("mall_url");
		if(mall_url == null || "".equals(mall_url)){
			mall_url = "https://work.medmall.example/mall";
		}
		
		// Guests are sent to login; other users open the cart.
		setImageTitleBtnRight(R.drawable.shopping_cart, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否为游客状态
				DirectAccessManagerImpl manager = DirectAccessManagerImpl.getInstance();
				boolean isTourists = manager.isTourists(getCurrentActivity());
				if (isTourists) {
					// 如果是游客状态，则跳转到登录页面
					Intent intent = new Intent(getCurrentActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getCurrentActivity(),ShoppingCarActivity.class);
					startActivity(intent);
				}
			}
		});
		
		initView(view);
	}
	
	/**
	 * Reports analytics page start and end when a pager shows or leaves this page.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
        }else {
            JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// A count above 0 shows the badge; 0 or -1 (the value stored when the server reports no
		// items) hides it.
		if(getCurrentActivity().getShoppingCarNum() > 0){
			shopping_car_num.setText(""+getCurrentActivity().getShoppingCarNum());
			shopping_car_num.setVisibility(View.VISIBLE);
		}else{
			shopping_car_num.setText("0");
			shopping_car_num.setVisibility(View.GONE);
		}
		// Resumes the web view only if one of the pause paths paused it.
		if(mall_main != null && isOnPause){
			mall_main.onResume();
		}
		if (!isHide) {
			JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Exceptions from pausing the web view are printed and ignored, so the analytics end event
		// below still runs.
		try{
			if(mall_main != null && !isOnPause){
				mall_main.onPause();
				isOnPause = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHide = hidden;
		 if (hidden) {
			 if(mall_main != null && !isOnPause){
				 mall_main.onPause();
				 isOnPause = true;
			 }
			JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
		} else {
			if(mall_main != null && isOnPause){
				mall_main.onResume();
			}
			JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
		}
	}
	
	private void initView(View view){
		search_title_layout = (RelativeLayout) view.findViewById(R.id.search_title_layout);
		// mutate() gives this view its own drawable state, so setting alpha 0 here and while
		// scrolling doesn't change other users of the same background.
		search_title_layout.getBackground().mutate().setAlpha(0);
		query = (EditText) view.findViewById(R.id.query);
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		shopping_car_num = (TextView) view.findViewById(R.id.shopping_car_num);
		
		// Only an exact 0 triggers a fetch; -1 means a fetch already found no items, so none is
		// repeated.
		if(getCurrentActivity().getShoppingCarNum() > 0){
			shopping_car_num.setText(""+getCurrentActivity().getShoppingCarNum());
			shopping_car_num.setVisibility(View.VISIBLE);
		}else if(getCurrentActivity().getShoppingCarNum() == 0){
			getShoppingCarCount();
		}

		pullToRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.pullToRefreshWebView);
		pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// While a pull is in progress the search bar is hidden; it comes back when the pull ends.
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressWebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ProgressWebView> refreshView) {
				loadMallMainUrl(refreshView);
			}
			@Override
			public void onStart() {
				search_title_layout.setVisibility(View.GONE);
			}
			@Override
			public void onEnd() {
				search_title_layout.setVisibility(View.VISIBLE);
			}
		});

		mall_main = pullToRefreshWebView.getRefreshableView();
		mall_main.initSettings();
		mall_main.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so the page isn't shown.
				handler.cancel();
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				StringBuffer errorHtml = new StringBuffer();
				// The failing URL is HTML-escaped before it goes into both the text and the reload
				// link; null gives an empty string.
				String encodedUrl = failingUrl == null ? "" : TextUtils.htmlEncode(failingUrl);

				errorHtml.append("<html><title>网络错误</title>")
						.append("<body><h1>网络无法连接</h1>").append("<h2>无法访问")
						.append(encodedUrl).append("</h2>").append("<h2><a href=\"")
						.append(encodedUrl).append("\">").append("重新加载").append("</a></h2>")
						.append("</body></html>");
				view.loadData(errorHtml.toString(), "text/html;charset=UTF-8", "UTF-8");
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!mall_main.getSettings().getLoadsImagesAutomatically()) {
					mall_main.getSettings().setLoadsImagesAutomatically(true);
				}
				search_title_layout.setVisibility(View.VISIBLE);
				// Posts to the handler, which makes the web view visible.
				handler.sendEmptyMessage(MSG_DIALOG_HIDE);
			}

			// Every link is consumed here (always returns true), so the mall page itself never
			// navigates; each branch opens another activity or does nothing. The URL is matched
			// as received. Only a forwarded target_url value is decoded.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("medmall://medmall.example")) {
					String[] urlArray = url.split("\\?");
					// Only a URL with exactly one '?' opens the product page, e.g.
					// "...?id=12&level_tag=3" gives goods_id 12 and level_tag 3. A missing key
					// stays 0, and a non-numeric value opens nothing.
					if (urlArray != null && urlArray.length == 2) {
						int goods_id = 0; //商品ID
						int level_tag = 0;
						String[] totalArray = urlArray[1].split("&");
						try {
							for (int i = 0; i < totalArray.length; i++) {
								String[] targetArray = totalArray[i].split("=");
								if (targetArray != null && targetArray.length == 2) {
									if ("id".equals(targetArray[0])) {
										goods_id = Integer.parseInt(targetArray[1]);
									} else if ("level_tag".equals(targetArray[0])) {
										level_tag = Integer.parseInt(targetArray[1]);
									}
								}
							}
						} catch (NumberFormatException e) {
							return true;
						}

						Intent intent = new Intent(getActivity(),ProductDetailsActivity.class);
						intent.putExtra("goods_id", goods_id);
						intent.putExtra("level_tag", level_tag);
						startActivity(intent);
					}
				} else if (url.startsWith("medmall-popup://medmall.example")) {
					String[] urlArray = url.split("target_url=");
					if (urlArray != null && urlArray.length == 2) {
						String targetStr = Uri.decode(urlArray[1]);

						Intent intent = new Intent(getCurrentActivity(),WebViewActivity.class);
						intent.putExtra("url", targetStr);
						intent.putExtra("fromMall", true);
						startActivity(intent);
					}
				} else if (url.startsWith("medmall-close://medmall.example")) {
					String[] urlArray = url.split("target_url=");
					Intent intent = new Intent(getCurrentActivity(),WebViewActivity.class);
					intent.putExtra("fromMall", true);
					// split drops trailing empty strings, so a URL ending in "target_url=" gives
					// length 1 and opens nothing. Length 2 opens the text after the single marker,
					// length 3 opens the text after the second marker, and more markers open
					// nothing.
					if (urlArray != null && urlArray.length != 1) {
						if (urlArray.length == 2) {
							intent.putExtra("url", Uri.decode(urlArray[1]));
							startActivity(intent);
						} else if (urlArray.length == 3) {
							intent.putExtra("url", Uri.decode(urlArray[2]));
							startActivity(intent);
						}
					}
				} else {
					// Any other URL, plain http links included, opens unchanged in the separate
					// web view activity.
					Intent intent = new Intent(getCurrentActivity(),WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("fromMall", true);
					startActivity(intent);
				}
				return true;
			}
			
		});

		mall_main.setOnScrollChangedCallback(new ProgressWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int x, int y, int oldx, int oldy) {
				// The bar fades in over the first half of the web view's height: alpha = 255 * y /
				// (height / 2). With height 1000 and y 250 that is 255 * 0.5 = 127. Past the
				// halfway point the last alpha is kept.
				int height = mall_main.getHeight();
				if (y <= height / 2) {
					float scale = (float) y / (height / 2);
					float alpha = 255 * scale;
					search_title_layout.getBackground().mutate().setAlpha((int) alpha); // 0~255透明度值 
				}
			}
		});

		// "" + turns a missing patient id into the text "null" rather than leaving the header out.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Patient-Id", "" + getPatient_id());
		headers.put("X-Patient-Token", getUser_token());
		mall_main.loadUrl(mall_url, headers);
	}
	
	/**
	 * Fetches the user's cart count. When success is 0, a count above 0 is stored on the activity
	 * and shown in the badge, and any other count stores -1. Errors and other results leave
	 * everything unchanged.
	 */
	private void getShoppingCarCount(){
		 HttpTask httpTask = new HttpTask(getCurrentActivity()) {
				@Override
				public void onEnd(HttpResult httpResult) {
					if(httpResult != null && httpResult.getJsonObject() != null){
						 JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
						 int success = jSONObjectProxy.getIntOrNull("success");
						 if(success == 0){
							 int data = jSONObjectProxy.getIntOrNull("data");
							 if(data > 0){
								 getCurrentActivity().setShoppingCarNum(data);
								 shopping_car_num.setText(""+data);
								 shopping_car_num.setVisibility(View.VISIBLE);
							 }else{
								 getCurrentActivity().setShoppingCarNum(-1);
							 }
						 }
					}
				}
				@Override
				public void onProgress(int max, int progress) {
				}
				@Override
				public void onError(HttpError e) {
				}
				@Override
				public void onStart() {
				}
	    };
	    HttpSetting httpSetting = new HttpSetting();
		// The user id of the host activity is appended to the request path.
		httpSetting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/"+getCurrentActivity().getUser_id());
	    httpSetting.setUrl("https://mmall.medmall.example");
	    httpSetting.setType(ConstHttpProp.TYPE_JSON);
	    httpSetting.setHttp_type(2);
	    httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
	    httpTask.executes(httpSetting);
	}
	
	/**
	 * Both header values come from preferences and are read again on every load.
	 */
	public String getPatient_id() {
		return getStringFromPreference("patient_id");
	}
	
	public String getUser_token() {
		return getStringFromPreference("token");
	}
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment, and
	 * only the page-finished message is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIALOG_HIDE:
				mall_main.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * This is not a framework callback, so the host activity must forward key events to it. It
	 * only steps back in web history, and its void return means the host can't tell whether the
	 * key was used.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mall_main != null && mall_main.canGoBack()) {
			mall_main.goBack();
		}
	}

	/**
	 * 搜索
	 */
	private void search() {
		// Opens a fixed search page in the web view activity; the field acts as a button and its
		// text is not read.
		Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
		intent.putExtra("url", "https://ec.medmall.example/mall/products/search");
		intent.putExtra("fromMall", true);
		startActivity(intent);
	}

	/**
	 * 加载商城首页Url
	 */
	private void loadMallMainUrl(final PullToRefreshBase<ProgressWebView> refreshView) {

		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onEnd(HttpResult httpResult) {
				// The pull indicator is stopped first on every result, and also in onError, so a
				// failed request doesn't leave it spinning.
				refreshView.onRefreshComplete();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
						if (data != null) {
							String url = data.getStringOrNull("mall_url");
							// A null or blank URL is ignored, and the page shown before the pull
							// stays.
							if (url != null && !"".equals(url.trim())) {
								// Saved so the next init starts from the new URL.
								mall_url = url;putStringToPreference("mall_url",url);
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("X-Patient-Id", "" + getPatient_id());
								headers.put("X-Patient-Token", getUser_token());
								refreshView.getRefreshableView().loadUrl(mall_url, headers);
							}					
						}
					}
				}

			}

			@Override
			public void onProgress(int max, int progress) {
			}

			@Override
			public void onError(HttpError e) {
				refreshView.onRefreshComplete();
			}

			@Override
			public void onStart() {
			}
		};
		// No progress bar appears, because the pull indicator already shows the request is
		// running.
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/myself/mall_url");
		httpSetting.setUrl("https://work.medmall.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(httpSetting);
	}

}
