/*
 * Shows a web mall page in a ProgressWebView. It loads the URL from the "url" extra and sends the
 * patient id and token as request headers. Links in the page that use the custom cloudoc schemes
 * are caught and opened as native screens: product details, a new instance of this activity, or
 * login. File inputs in the page are sent to SelectPicActivity, and onActivityResult answers
 * whichever WebView callback is waiting. On each resume the page may reload with fresh headers,
 * and the cart badge is refreshed from a shared count or from a server request.
 */
package com.garlalin.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.ProgressWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城H5页面
 */
public class MallH5Activity extends BaseActivity{
	/**
	 * Badge on the cart button; it is shown only when a positive count is known.
	 */
	private TextView shopping_car_num;
	private String url;
	private ProgressWebView h5_web;
	/**
	 * Extra headers sent with every loadUrl from this activity. setUrlHeader rebuilds them before
	 * the first load and before a reload triggered in onResume.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	public static final int MSG_DIALOG_HIDE = 0;
	/**
	 * Main-thread handler. onPageFinished posts MSG_DIALOG_HIDE here, so the web view is made
	 * visible after each page completes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIALOG_HIDE:
				h5_web.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.mall_h5_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Kept for the whole life of the activity and used as-is for the first load and for every
		// later reload.
		url = getIntent().getStringExtra("url");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same behaviour as the back key in onKeyDown: go back in web history first, and
				// close the screen only when there is no history left.
				if (h5_web.canGoBack()) {
					h5_web.goBack();
				} else {
					finish();
				}
			}
		});
		setImageTitleBtnRight(R.drawable.shopping_cart, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tourists are sent to login instead of the cart.
				boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());
				if (isTourists) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MallH5Activity.this, ShoppingCarActivity.class);
					startActivity(intent);
				}
			}
		});
		// Headers must be filled before initView, because initView ends with the first loadUrl,
		// which reads them.
		setUrlHeader();
		initView();
	}

	private void setUrlHeader() {
		headers.put("X-Patient-Id", "" + getPatient_id());
		headers.put("X-Patient-Token", getUser_token());
	}

	private void initView() {
		shopping_car_num = (TextView) findViewById(R.id.shopping_car_num);
		h5_web = (ProgressWebView) findViewById(R.id.h5_web);
		h5_web.setVisibility(View.VISIBLE);
		h5_web.canGoBack();
		h5_web.getSettings().setSupportZoom(false);
		h5_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		WebSettings websettings = h5_web.getSettings();
		websettings.setSaveFormData(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);
		websettings.setDomStorageEnabled(true);
		// Cache mode is chosen once, when the view is built. Online, pages load normally. Offline,
		// cached copies are preferred, even stale ones, so pages visited before can still show.
		boolean isLinked = CheckNetWork(getCurrentActivity());
		if (isLinked) {
			websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			websettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		h5_web.setWebChromeClient(new WebChromeClient() {

			// 设置网页加载的进度条

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows the bar again and sets its
				// level, so a new navigation brings the bar back.
				if (newProgress == 100) {
					h5_web.getProgressbar().setVisibility(View.INVISIBLE);
				} else {
					if (h5_web.getProgressbar().getVisibility() == View.INVISIBLE) {
						h5_web.getProgressbar().setVisibility(View.VISIBLE);
					}
					h5_web.getProgressbar().setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// Not an override; older WebView versions call these overloads by name for file
			// inputs. A new request is ignored while an earlier single-file callback is still
			// waiting for an answer.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
					startActivityForResult(intent, PIC_CHOOSER_REQUESTCODE);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			// The capture argument is dropped and the request goes through the same single-file
			// path.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Any earlier array callback that was never answered gets null first, so each
				// callback is completed once. Returning true tells WebView that the app now
				// handles the chooser.
				if (mUploadMessages != null) {
					mUploadMessages.onReceiveValue(null);
					mUploadMessages = null;
				}
				mUploadMessages = filePathCallback;
				Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
				startActivityForResult(intent, PIC_CHOOSER_REQUESTCODE);
				return true;
			}
		});

		h5_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			// 加载失败时显示错误页面

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failing URL is HTML-escaped before it goes into the error page markup.
				// String.valueOf turns a null URL into the text "null".
				String safeUrl = TextUtils.htmlEncode(String.valueOf(failingUrl));
				StringBuffer errorHtml = new StringBuffer();
				errorHtml.append("<html><title>网络错误</title>");
				errorHtml.append("<body><h1>网络无法连接</h1>");
				errorHtml.append("<h2>无法访问" + safeUrl + "</h2>");
				// Tapping the link retries the failed URL. loadData replaces the failed page with
				// this markup.
				errorHtml.append("<h2><a href=\"" + safeUrl + "\">" + "重新加载" + "</a></h2>");
				errorHtml.append("</body></html>");
				view.loadData(errorHtml.toString(), "text/html;charset=UTF-8", "UTF-8");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar follows the loaded page's own title.
				setTitleText(view.getTitle());
				handler.sendEmptyMessage(MSG_DIALOG_HIDE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;
				if (url.startsWith("cloudoc://cloudoc.cn")) {// 跳转详情页面
					String[] urlArray = url.split("\\?");
					if (urlArray != null && urlArray.length == 2) {
						String targetStr = urlArray[1];
						String[] targetArray = targetStr.split("=");
						if (targetArray != null && targetArray.length == 2) {
							int goods_id;
							try {
								goods_id = Integer.parseInt(targetArray[1]);
							} catch (NumberFormatException e) {
								// Returning true still consumes the link, so a non-numeric id does
								// nothing instead of loading the custom URL.
								return true;
							}
							Intent intent = new Intent(getCurrentActivity(), ProductDetailsActivity.class);
							intent.putExtra("goods_id", goods_id);
							startActivity(intent);
						}
					}
				} else if (url.startsWith("cloudoc-popup://cloudoc.cn")) {// 向新页面跳转
					// Everything after "target_url=" is URL-decoded and opened in a new instance
					// of this activity. This page stays on the back stack underneath.
					String[] urlArray = url.split("target_url=");
					if (urlArray != null && urlArray.length == 2) {
						String targetStr = Uri.decode(urlArray[1]);
						Intent intent = new Intent(getCurrentActivity(), MallH5Activity.class);
						intent.putExtra("url", targetStr);
						startActivity(intent);
					}
				} else if (url.startsWith("cloudoc-close://cloudoc.cn")) {// 跳转最后一个target_url指向的页面
					// With one "target_url=" the part after it is used; with two, the part after
					// the second. Any other count only consumes the link.
					String[] urlArray = url.split("target_url=");
					Intent intent = new Intent(getCurrentActivity(), MallH5Activity.class);
					if (urlArray != null && urlArray.length != 1) {
						if(urlArray.length==2){
							intent.putExtra("url", Uri.decode(urlArray[1]));
							startActivity(intent);
						}else if(urlArray.length==3){
							intent.putExtra("url", Uri.decode(urlArray[2]));
							startActivity(intent);
						}
					}
				} else if (url.equals("cloudoc-login://cloudoc.cn")) {// 登陆页面
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					intent.putExtra("from", MallH5Activity.class.getSimpleName());
					startActivity(intent);
				}
				else {
					// Any other URL, including ordinary web links, returns false so the WebView
					// loads it itself.
					flag = false;
				}
				return flag;
			}
		});
		// First load. It runs after both clients are set, so progress, error handling and link
		// routing apply from the start.
		h5_web.loadUrl(url, headers);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (h5_web != null) {
			// Releases the WebView's resources; the view must not be used after this call.
			h5_web.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (h5_web != null) {
			h5_web.onResume();
			// When the shared manager flags this screen for refresh, the headers are rebuilt from
			// the current patient id and token and the original url is reloaded.
			boolean isReFresh = DirectAccessManagerImpl.getInstance().isRefreshSubActivity(MallH5Activity.class.getSimpleName());
			if (isReFresh) {
				setUrlHeader();
				h5_web.loadUrl(url, headers);
			}
		}
		// Runs on every resume, so the badge reflects changes made while this screen was in the
		// background.
		setShoppingCar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (h5_web != null) {
			h5_web.onPause();
		}
	}

	/** 设置购物车商品数 */
	private void setShoppingCar() {
		// A positive shared count is shown without a request. A zero or -1 count triggers a fetch;
		// the else-if condition is always true when it is reached.
		if (getCurrentActivity().getShoppingCarNum() > 0) {
			shopping_car_num.setText("" + getCurrentActivity().getShoppingCarNum());
			shopping_car_num.setVisibility(View.VISIBLE);
		} else if (getCurrentActivity().getShoppingCarNum() <= 0) {
			getShoppingCarCount();
		}
	}

	/**
	 * 获取购物车商品数
	 */
	private void getShoppingCarCount() {
		HttpTask shoppingCarCount = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					// A success value of 0 means the call worked and data holds the count. A count
					// of zero or less hides the badge and stores -1, so the next resume fetches
					// again.
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						int data = jSONObjectProxy.getIntOrNull("data");
						if (data > 0) {
							getCurrentActivity().setShoppingCarNum(data);
							shopping_car_num.setText("" + data);
							shopping_car_num.setVisibility(View.VISIBLE);
						} else {
							shopping_car_num.setVisibility(View.GONE);
							getCurrentActivity().setShoppingCarNum(-1);
						}
					}
				}
			}
		};
		HttpSetting shoppingCarCountSetting = new HttpSetting();
		// The user id is added as the last path segment of the function id.
		shoppingCarCountSetting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/" + getCurrentActivity().getUser_id());
		shoppingCarCountSetting.setUrl("http://shop.example");
		shoppingCarCountSetting.setType(ConstHttpProp.TYPE_JSON);
		shoppingCarCountSetting.setHttp_type(2);
		shoppingCarCountSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		shoppingCarCount.executes(shoppingCarCountSetting);
	}

	/**
	 * One request code is shared by all three chooser paths, so onActivityResult can recognise the
	 * picker's result.
	 */
	public static final int PIC_CHOOSER_REQUESTCODE = 1;

	/**
	 * Callbacks waiting on the page's file input: the array form from onShowFileChooser, the
	 * single form from openFileChooser. Each must be answered once and then cleared.
	 */
	private ValueCallback<Uri[]> mUploadMessages;
	ValueCallback<Uri> mUploadMessage;

	/**
	 * 上传回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == PIC_CHOOSER_REQUESTCODE) {
				Uri result = null;
				// The picked file comes back as a filesystem path in "photo_path" and is wrapped
				// as a file Uri. A missing path means the page receives null.
				String photo_path = data.getStringExtra("photo_path");
				if (photo_path != null) {
					result = Uri.fromFile(new File(photo_path));
				}
				// On success the array callback is checked first; on cancel the single one is. In
				// both cases only the waiting callback is answered and then cleared.
				if (mUploadMessages != null) {
					if (result != null) {
						Uri[] results = new Uri[] { result };
						mUploadMessages.onReceiveValue(results);
						mUploadMessages = null;
					} else {
						mUploadMessages.onReceiveValue(null);
						mUploadMessages = null;
					}
				} else if (mUploadMessage != null) {
					if (result != null) {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					} else {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				}
			}
		} else {
			// On cancel the waiting callback gets null so the page's input works again. Without
			// this, openFileChooser would keep ignoring new requests.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			} else if (mUploadMessages != null) {
				mUploadMessages.onReceiveValue(null);
				mUploadMessages = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the back key as handled here, so the default back behaviour never runs.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (h5_web.canGoBack()) {
				h5_web.goBack();
			} else {
				finish();
			}
		} else {
			// Other keys keep the default handling and its result.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 判断网络的连接状态
	 */
	private boolean CheckNetWork(Context context) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// The device counts as connected if any network in getAllNetworkInfo is connected. The
			// loop stops at the first one, and index < infoLength shows one was found. A missing
			// manager or an empty list gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				int infoLength = info.length;
				int index = 0;
				for (index = 0; index < infoLength; index++) {
					if (info != null && info[index].isConnected()) {
						break;
					}
				}
				if (index < infoLength) {
					netstate = true;
				}
			}
		}
		return netstate;
	}
}
