/*
 * Shows a web page inside the app and connects it to native screens. init reads the intent extras,
 * and initView loads the start URL with patient id and token headers. It also installs a chrome
 * client for progress, titles and file uploads, and a view client that catches custom-scheme links
 * and posts them to the handler as Messages. The handler opens product details, popup pages, task
 * screens or the share UI, or closes the screen with a result. Child instances started with
 * requestCode_open return a targetUrl, which onActivityResult passes to loadWebUrl; that method
 * also answers the stored upload callbacks.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.BrowseEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ModuleInfo;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CustomTypeDBHelper;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DoubleClickUtil;
import com.garlalin.tool.FileUtils;
import com.garlalin.tool.ImageUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.ProgressWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{
	private ProgressWebView webview;
	/**
	 * Pending single-file callback from the openFileChooser path. While it is non-null a new
	 * chooser request is ignored; it must be answered once, with a Uri or null, and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending multi-file callback from onShowFileChooser. When both callbacks are set,
	 * onActivityResult answers this one and leaves mUploadMessage untouched.
	 */
	private ValueCallback<Uri[]> mUploadMessages;
	/**
	 * When this is "MainActivity", leaving the screen first deletes the received-article tip and
	 * restarts MainActivity with CLEAR_TOP.
	 */
	private String to;
	/**
	 * Popup mode. onPageFinished then skips the share-button handling and the share() call, and a
	 * share message opens ShareActivity at once instead of adding a title button.
	 */
	private boolean isOpen;
	/**
	 * Request code for child WebViewActivity instances. A RESULT_OK reply carrying targetUrl is
	 * loaded here through loadWebUrl.
	 */
	private final int requestCode_open = 11;
	private final int PIC_CHOOSER_REQUESTCODE = 0x01;
	
	/**
	 * Message codes 1 to 5 are posted to handler by the link-interception code. MSG_DIALOG_HIDE,
	 * value 0, is sent from onPageFinished; PIC_CHOOSER_REQUESTCODE also equals 1, but it is a
	 * request code, not a message code.
	 */
	private final int MSG_CLOUDOC = 1;
	private final int MSG_CLOUDOC_POPUP = 2;
	private final int MSG_CLOUDOC_CLOSE = 3;
	private final int MSG_CLOUDOC_SHARE = 4;
	private final int MSG_OPEN_NATIVE_APP = 5;
	/**
	 * URL of the last finished page. onPageFinished compares each new URL with it to reset
	 * has_share, and onResume reloads it when a refresh is flagged.
	 */
	private String current_url;
	/**
	 * Start URL from the intent. The analytics browse event fires only for a page whose URL equals
	 * this value.
	 */
	private String originalUrl;
	private int writing_id = 0;
	private boolean error = false;
	public static final int MSG_DIALOG_HIDE=0;
	private TextView shopping_car_num;
	/**
	 * Set once the right title button has been hidden for the current page, and cleared when a
	 * different URL finishes loading.
	 */
	private boolean has_share = false;
	private ShareMessage share_msg;
	private RelativeLayout no_network_refresh;
	private boolean fromMall = false;
	/**
	 * Header map sent with every loadUrl call made by this class. It is rebuilt by setUrlHeader.
	 */
	private Map<String, String> map;

	@Override
	protected void setCurrentContentView() {
		// Empties the temp folder that compressBitmap writes resized upload images into, before
		// the layout is shown.
		FileUtils.deleteDir("/garlalin/image/temp/");
		setContentView(R.layout.webview_layout);	
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		originalUrl = getIntent().getStringExtra("url");//跳转地址
		current_url = originalUrl;
		to = getIntent().getStringExtra("to");//跳回原界面
		isOpen = getIntent().getBooleanExtra("isOpen", false);
		fromMall = getIntent().getBooleanExtra("fromMall", false);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Goes back in web history only when all of these hold: the last load was not an
				// error, the page is on the work site, there is history, and the network is up.
				// Otherwise the screen closes, the same rule onKeyDown uses for the hardware back
				// key.
				if(!error 
						&& !com.ta.utdid2.android.utils.StringUtils.isEmpty(webview.getUrl())
						&& webview.getUrl().contains("https://work.medapp.example/") 
						&& webview.canGoBack() 
						&& SystemUtil.isNetWorkConnected(getCurrentActivity())){
					webview.goBack();
				}else{
					if(!com.ta.utdid2.android.utils.StringUtils.isEmpty(to) && "MainActivity".equals(to)){
						TipDBHelper.delTip(getPatient_id(), TipDBHelper.ARTICLE_RECEIVED,  getCurrentActivity());
						Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				}
			}
		});
		initView();
	}
	
	/**
	 * Finds the first stored module whose key occurs in originalUrl and reports a browse event
	 * typed with that module's name. For example, key "article" matches a URL containing
	 * "article". With no modules or no match, nothing is reported.
	 */
	private void initBrowseEvent(String title){
		List<ModuleInfo> moduleInfos = CustomTypeDBHelper.getCustomTypeList(getCurrentActivity());
		String type = null;
		if(moduleInfos != null && moduleInfos.size() > 0){
			for(int i = 0; i < moduleInfos.size(); i++){
				if(originalUrl.contains(moduleInfos.get(i).getModule_key())){
					type = moduleInfos.get(i).getModule_name();
					break;
				}
			}
		}
		if(!com.ta.utdid2.android.utils.StringUtils.isEmpty(type)){
			BrowseEvent event=new BrowseEvent(originalUrl, title, type, 0.0f);
			JAnalyticsInterface.onEvent(getCurrentActivity(), event);
		}
	}
	
	/**
	 * Called from initView and again on a flagged refresh in onResume, so the headers carry the
	 * current patient id and token at that moment.
	 */
	private void setUrlHeader(){
		map = new HashMap<String, String>();
		map.put("X-Patient-Id",String.valueOf(getPatient_id()));
		map.put("X-Patient-Token",getUser_token());
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView(){
		// The headers must exist before the first loadUrl below, which sends them.
		setUrlHeader();
		shopping_car_num = (TextView) findViewById(R.id.shopping_car_num);
		webview=(ProgressWebView) findViewById(R.id.webview);
		no_network_refresh = (RelativeLayout) findViewById(R.id.no_network_refresh);
		webview.initSettings();
		webview.setWebChromeClient(new WebChromeClient() {
			@Override  
			public void onProgressChanged(WebView view, int newProgress) {  
				// At 100 the bar is hidden. Any lower value shows the bar again if it was hidden
				// and moves it to that position.
				if (newProgress == 100) {  
					webview.getProgressbar().setVisibility(View.INVISIBLE);  
				} else {  
					if (webview.getProgressbar().getVisibility() == View.INVISIBLE) {  
						webview.getProgressbar().setVisibility(View.VISIBLE);  
					}  
					webview.getProgressbar().setProgress(newProgress);  
				}  
				super.onProgressChanged(view, newProgress);  
			}  
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title);
				
				// ===================== JAnalytics event =========================
				if(!com.ta.utdid2.android.utils.StringUtils.isEmpty(view.getUrl()) && originalUrl.equals(view.getUrl())){
					initBrowseEvent(title);
				}
			}

			//The undocumented magic method override Eclipse will swear at you if you try to put @Override here
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// Called by older WebView versions, so it carries no @Override. A request that
				// arrives while one is still pending is ignored rather than overwriting the stored
				// callback.
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					Intent selectPicItent = new Intent(getCurrentActivity(), SelectPicActivity.class);
					startActivityForResult(selectPicItent, PIC_CHOOSER_REQUESTCODE);
				}
			}

			// This overload and the three-argument one below both end in the two-argument version,
			// so all of them share its pending-callback check.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,WebChromeClient.FileChooserParams fileChooserParams) {
				// A still-pending earlier callback is answered with null before being replaced, so
				// it is not left unanswered.
				if (mUploadMessages != null) {
		            mUploadMessages.onReceiveValue(null);
		            mUploadMessages = null;
		        }
				mUploadMessages = filePathCallback;
				Intent selectPicItent = new Intent(getCurrentActivity(), SelectPicActivity.class);
				startActivityForResult(selectPicItent, PIC_CHOOSER_REQUESTCODE);
				// Returning true tells WebView the app shows the chooser and will call
				// filePathCallback itself later, in onActivityResult.
				return true;
			}

			// For Android 5.0+
			@Override
			@SuppressLint("NewApi")
			public void onPermissionRequest(PermissionRequest request) {
				super.onPermissionRequest(request);
			}
		});

		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows a toast, hides the web view and shows the refresh panel,
				// whose click handler reloads the page.
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(getCurrentActivity(), "请检查网络或稍候重试", Toast.LENGTH_SHORT).show();
				webview.setVisibility(View.GONE);
				no_network_refresh.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// If automatic image loading is off, it is switched on once a page finishes, so
				// images follow after the text.
				if(!webview.getSettings().getLoadsImagesAutomatically()){
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
				if(view.getTitle() != null){
					setTitleText(view.getTitle());
				}
				// The handler makes the web view visible again after a finished load.
				handler.sendEmptyMessage(MSG_DIALOG_HIDE);
				
				// For non-popup screens, a new URL resets has_share, hides the right title button
				// (except on mall screens) and calls the page's JavaScript share(). If the page
				// answers with a share-scheme link, the MSG_CLOUDOC_SHARE case adds the share
				// button back.
				if(!isOpen){
					if(!current_url.equals(url)){
						has_share = false;
					}
					if(!fromMall && !has_share){
						setTitleBtnRightVisibility(View.GONE);
						has_share = true;
					}
					webview.loadUrl("javascript:share()");
				}
				// Assigned after the comparison above, so that comparison still sees the previous
				// page.
				current_url = url;
				error = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url != null){
					Uri uri = Uri.parse(url);
					// Links with these three shopping-app schemes are handed to an external app
					// instead of being loaded in the page.
					if("taobao".equals(uri.getScheme()) || "tmall".equals(uri.getScheme()) || "openapp.jdmoble".equals(uri.getScheme())){
						Message msg = new Message();  
						msg.what = MSG_OPEN_NATIVE_APP;  
						msg.obj = uri;  
						handler.sendMessage(msg);
						return true;
					}
					// Escapes every % that is not followed by two hex digits, so URLDecoder does
					// not throw. For example, "50%off" becomes "50%25off" and decodes back to
					// "50%off", while "%20" still decodes to a space.
					url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					if(url != null){
						// The target_url popup and close branches post this undecoded form; the
						// handler later decodes only the part after "target_url=", and only once.
						String undecoded = url;
						try {
							// Decoded twice, first as UTF-8 and then as GBK. If either step
							// throws, url keeps whatever was decoded up to that point.
							url = URLDecoder.decode(url,"UTF-8");
							url = URLDecoder.decode(url,"GBK");
						} catch (Exception e) {
						}
						if(url.startsWith("medapp://medapp.example")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC;  
							msg.obj = url;  
							handler.sendMessage(msg);
							return true;
						}else if(url.startsWith("medapp-popup://medapp.example") && url.contains("target_url=")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC_POPUP;  
							msg.obj = undecoded;  
							handler.sendMessage(msg);
							return true;
						}else if(url.startsWith("medapp-popup://medapp.example") && url.contains("task_key=")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC_POPUP;  
							msg.obj = url;  
							handler.sendMessage(msg);
							return true;
						}else if(url.startsWith("medapp-popup://medapp.example") && url.contains("target_object=")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC_POPUP;  
							msg.obj = url;  
							handler.sendMessage(msg);
							return true;
						}else if(url.startsWith("medapp-close://medapp.example")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC_CLOSE;  
							msg.obj = undecoded;  
							handler.sendMessage(msg);
							return true;
						}else if(url.startsWith("medapp-share://medapp.example")){
							Message msg = new Message();  
							msg.what = MSG_CLOUDOC_SHARE;
							msg.obj = makeShare(url);
							handler.sendMessage(msg);
							return true;
						}else if(url.equals("medapp-login://medapp.example")){
							Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
							intent.putExtra("from", WebViewActivity.class.getSimpleName());
							startActivity(intent);
							return true;
						}
					}
				}
				return false;
			}
		});
		webview.loadUrl(current_url, map);
		no_network_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel reloads in both cases. The visibility swap only reflects whether the
				// network is up now.
				if(SystemUtil.isNetWorkConnected(getCurrentActivity())){
					webview.setVisibility(View.VISIBLE);
					no_network_refresh.setVisibility(View.GONE);
				}else{
					webview.setVisibility(View.GONE);
					no_network_refresh.setVisibility(View.VISIBLE);	
				}
				webview.reload();
			}
		});
	}
	
	/**
	 * Splits the text after the first "?" on "&" and takes the value after each known key. For
	 * example, "...?title=Hi&link=x" gives title "Hi" and link "x". It returns null when fewer
	 * than two characters follow the "?"; with no "?" at all, the whole string is split.
	 */
	private ShareMessage makeShare(String url){
		ShareMessage info = null;
		int index = url.indexOf("?");
		if(url.length() > index + 2){
			info = new ShareMessage();
			String[] subs = url.substring(index + 1).split("&");
			for(int i = 0; i < subs.length; i++){
				// Keys are tested with contains in this order, so each part goes to the first key
				// it holds and its value starts after that key. For example, "link=a?title=b" sets
				// title "b". Absent keys stay unset, and a repeated key keeps its last value.
				if(subs[i].contains("title=")){
					int j = subs[i].indexOf("title=");
					if(subs[i].length() > j){
						info.setTitle(subs[i].substring(j + 6));
					}else {
						info.setTitle("");
					}
				}else if(subs[i].contains("desc=")){
					int j = subs[i].indexOf("desc=");
					if(subs[i].length() > j){
						info.setDesc(subs[i].substring(j + 5));
					}else {
						info.setDesc("");
					}
				}else if(subs[i].contains("link=")){
					int j = subs[i].indexOf("link=");
					if(subs[i].length() > j){
						info.setLink(subs[i].substring(j + 5));
					}else {
						info.setLink("");
					}
				}else if(subs[i].contains("imgUrl=")){
					int j = subs[i].indexOf("imgUrl=");
					if(subs[i].length() > j){
						info.setImg_url(subs[i].substring(j + 7));
					}else {
						info.setImg_url("");
					}
				}
			}
		}
		return info;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webview != null){
			webview.destroy();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(webview != null){
			webview.onResume();
			// When the access manager flags this screen for refresh, the headers are rebuilt from
			// the current patient id and token, and the current page reloads with them.
			if(DirectAccessManagerImpl.getInstance().isRefreshSubActivity(WebViewActivity.class.getSimpleName())){
				setUrlHeader();
				webview.loadUrl(current_url,map);
			}
		}
		
		// On mall screens the cart button is set up on each resume, sending tourists to login and
		// others to the cart, and the badge count is refreshed.
		if(fromMall){
			setImageTitleBtnRight(R.drawable.shopping_cart,new View.OnClickListener(){
	
				@Override
				public void onClick(View view) {
					boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());
					if(isTourists){
						Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getCurrentActivity(),ShoppingCarActivity.class);
						startActivity(intent);
					}
				}
			});
			setShoppingCar();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(webview != null){
			webview.onPause();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK carries a picture or a target URL. Any other result answers whichever
		// upload callback is pending with null, single-file first, so the page's file input gets a
		// reply.
		if(resultCode == RESULT_OK){
			if(requestCode == PIC_CHOOSER_REQUESTCODE){
				Uri uri = null;
				// The compressed copy is used when compression succeeds, else the original file. A
				// missing photo_path leaves uri null, and the callback then receives null.
				String picPath = intent.getStringExtra("photo_path");
				if(picPath != null){
					String cp =  compressBitmap(picPath);
					if(cp != null){
						uri = Uri.fromFile(new File(cp));
					}else{
						uri = Uri.fromFile(new File(picPath));
					}
				}
				// Each callback is answered once and then cleared, so a later chooser request can
				// be accepted.
				if(mUploadMessages != null){
					if(uri != null){
						Uri[] results = new Uri[]{uri};
						mUploadMessages.onReceiveValue(results);
						mUploadMessages = null;
					}else{
						mUploadMessages.onReceiveValue(null);
						mUploadMessages = null;
					}
				}else{
					if(mUploadMessage != null){
						if(uri != null){
							mUploadMessage.onReceiveValue(uri);
							mUploadMessage = null;
						}else{
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
					}
				}
			}else if(requestCode == requestCode_open){
				String targetUrl = intent.getStringExtra("targetUrl");
				if(targetUrl != null){
					loadWebUrl(webview, targetUrl);
				}
			}
		}else{
			if(mUploadMessage != null){
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}else if(mUploadMessages != null){
				mUploadMessages.onReceiveValue(null);
				mUploadMessages = null;
			}
		}
	}
	
	/**
	 * Handles a targetUrl returned by a child screen. Unlike shouldOverrideUrlLoading it decodes
	 * only as UTF-8 and acts directly without going through the handler. A close link with
	 * target_url passes the rest on as this screen's own result, so a chain of popups unwinds one
	 * level per screen. Plain URLs load in their received, undecoded form with the header map.
	 */
	private void loadWebUrl(WebView view, String url){
		if(url != null){
			String received = url;
			url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
			if(url != null){
				try {
					url = URLDecoder.decode(url,"UTF-8");
					if(url.startsWith("medapp://medapp.example")){
						Message msg = new Message();  
						msg.what = MSG_CLOUDOC;  
						msg.obj = url;  
						handler.sendMessage(msg);
					}else if(url.startsWith("medapp-popup://medapp.example") && url.contains("target_url=")){
						int i = url.indexOf("target_url=");
						String targetUrl = url.substring(i + 11);
						if(targetUrl != null && (targetUrl.contains("http://") || targetUrl.contains("https://"))){
							Intent intent = new Intent(this, WebViewActivity.class);
							intent.putExtra("url", targetUrl);
							intent.putExtra("isOpen", isOpen);
							startActivityForResult(intent, requestCode_open);
						}
					}else if(url.startsWith("medapp-close://medapp.example")){
						if(url.contains("target_url=")){
							int i = url.indexOf("target_url=");
							String targetUrl = url.substring(i + 11);
							Intent intent = new Intent();
							intent.putExtra("targetUrl", targetUrl);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							finish();
						}
					}else if(url.startsWith("medapp-share://medapp.example")){
						Message msg = new Message();  
						msg.what = MSG_CLOUDOC_SHARE;
						msg.obj = makeShare(url);
						handler.sendMessage(msg);
					}else{
						webview.loadUrl(received,map);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes a reduced copy into the temp folder at quality 60, as PNG when the path ends in "png"
	 * and as JPEG otherwise; the PNG encoder ignores the quality value. Returns the absolute path,
	 * or null if the bitmap could not be loaded or the file could not be written.
	 */
	public String compressBitmap(String picPath){
		Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);	
		String absolutePath = null;
		if(bitmap != null){
			String tempdir = "/garlalin/image/temp/";
			File imgFile = new File(FileUtils.getFileName(tempdir, picPath));
			FileOutputStream out;
			try {
				out = new FileOutputStream(imgFile);
				if(picPath.endsWith("jpg")){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);	
				}else if(picPath.endsWith("png")){
					bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);	
				}else{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);	
				}
				// Flushed and closed before the path is returned, so the upload reads a complete
				// file.
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
			absolutePath = imgFile.getAbsolutePath();
		}
		return absolutePath;
	}
	
	/**
	 * Created with no Looper argument, so it handles messages on the thread that builds the
	 * activity. Actions posted from WebView callbacks run after those callbacks have returned.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DIALOG_HIDE:
				webview.setVisibility(View.VISIBLE);
				break;
			case MSG_CLOUDOC:
				String cloudoc_url = (String) msg.obj;
				// Needs exactly one "?". Pairs named id and level_tag are parsed as ints, both
				// defaulting to 0, so "?id=12&level_tag=3" opens product 12 at level 3. Parts
				// without exactly one "=" are skipped, and a link without exactly one "?" closes
				// the screen instead.
				String[] urlArray = cloudoc_url.split("\\?");
				if(urlArray != null && urlArray.length == 2){
					String targetStr = urlArray[1];
					String[] totalArray = targetStr.split("&");
					int goods_id = 0;
					int level_tag = 0;
					try {
						for(int i = 0; i < totalArray.length; i++){
							String[] targetArray = totalArray[i].split("=");
							if(targetArray != null && targetArray.length == 2){
								if("id".equals(targetArray[0])){
									goods_id = Integer.parseInt(targetArray[1]);
								}else if("level_tag".equals(targetArray[0])){
									level_tag = Integer.parseInt(targetArray[1]);
								}
							}
						}
					} catch (NumberFormatException e) {
						// A non-numeric id or level_tag opens nothing.
						break;
					}
					Intent intent = new Intent(WebViewActivity.this, ProductDetailsActivity.class);
					intent.putExtra("goods_id", goods_id);
					intent.putExtra("level_tag", level_tag);
					startActivity(intent);
				}else{
					finish();
				}
				break;
				
			case MSG_CLOUDOC_POPUP:
				String popup_url = (String) msg.obj;
				if(popup_url.contains("task_key")){
					// query form: ?task_key=<task>
					int i = popup_url.indexOf("task_key");
					// 9 skips "task_key=", so everything after it, including any later parameters,
					// becomes the task key that doTask matches exactly.
					String type = popup_url.substring(i + 9);
					doTask(type);
				}else if(popup_url.contains("target_object")){
					// query form: ?&target_object=<activity class name>&params=<JSON object of extras>
					int i = popup_url.indexOf("target_object");
					// Passes the text from the key name onward, in the
					// "target_object=...&params=..." form that goTargetActivity splits.
					String type = popup_url.substring(i);
					goTargetActivity(type);
				}else{
					int i = popup_url.indexOf("target_url=");
					// 11 skips "target_url=". The value is decoded once because this branch
					// receives the undecoded link. Mall targets open a child without isOpen; other
					// targets inherit it.
					String targetPopupUrl = Uri.decode(popup_url.substring(i + 11));
					if(targetPopupUrl != null && (targetPopupUrl.contains("http://") || targetPopupUrl.contains("https://"))){
					    if(targetPopupUrl.contains("mall")){
					        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("url", targetPopupUrl);
                            startActivityForResult(intent, requestCode_open);
					    }else{
					        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                            intent.putExtra("url", targetPopupUrl);
                            intent.putExtra("isOpen", isOpen);
                            startActivityForResult(intent, requestCode_open);
					    }
					}
				}
				break;
				
			case MSG_CLOUDOC_CLOSE:
				String close_url = (String) msg.obj;
				if(close_url.contains("target_url=")){
					int index = close_url.indexOf("target_url=");
					// The parent receives this as RESULT_OK with targetUrl, and its
					// onActivityResult loads it through loadWebUrl.
					String targetCloseUrl = Uri.decode(close_url.substring(index + 11));
					Intent intent = new Intent();
					intent.putExtra("targetUrl", targetCloseUrl);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					finish();
				}
				break;
			case MSG_CLOUDOC_SHARE:
				final ShareMessage info = (ShareMessage) msg.obj;
				// Ignored on mall screens or when makeShare returned null. In popup mode
				// ShareActivity opens at once; otherwise a share title button is installed that
				// ignores double taps.
				if(!fromMall){
					if(info != null){
						if(isOpen){
							Intent intent_share = new Intent(WebViewActivity.this, ShareActivity.class);
							intent_share.putExtra("SHARE_MSG", info);
							startActivity(intent_share);
						}else{
							setImageTitleBtnRight(R.drawable.share,new View.OnClickListener(){
		
								@Override
								public void onClick(View view) {
									if(!DoubleClickUtil.isDoubleClick()){
										Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
										intent.putExtra("SHARE_MSG", info);
										startActivity(intent);
									}
								}
							});
						}
					}
				}
				break;
			case MSG_OPEN_NATIVE_APP:
				Uri uri = (Uri)msg.obj;
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
					// A negative request code makes this behave like startActivity with no result.
					// If no installed app handles the scheme, a toast naming the missing app is
					// shown.
					startActivityForResult(intent, -1);
				}catch(ActivityNotFoundException e){
					if("taobao".equals(uri.getScheme())){
						Toast.makeText(getCurrentActivity(), "为获得更好用户体验，请安装手机淘宝！", Toast.LENGTH_SHORT).show();
					}else if("tmall".equals(uri.getScheme())){
						Toast.makeText(getCurrentActivity(), "为获得更好用户体验，请安装天猫APP！", Toast.LENGTH_SHORT).show();
					}else if("openapp.jdmoble".equals(uri.getScheme())){
						Toast.makeText(getCurrentActivity(), "为获得更好用户体验，请安装手机京东！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Maps a task key to a native screen, and unknown keys do nothing. The glucose task passes the
	 * first stored monitor whose type is "glucose" as monitor_id, if one exists.
	 */
	private void doTask(String task_key) {
		if("upload_hypertension".equals(task_key)){										//记录血压
			Intent intent = new Intent(getCurrentActivity(), AddBloodPressureActivity.class);
			startActivity(intent);
		}else if("record_prescription".equals(task_key)){							//记录用药
			Intent intent = new Intent(getCurrentActivity(), MedicationSolutionActivity.class);
			startActivity(intent);
		}else if("upload_anamness".equals(task_key)){										//写病例
			Intent intent = new Intent(getCurrentActivity(), CaseListActivity.class);
			startActivity(intent);
		}else if("upload_glucose".equals(task_key)){											//测血糖
			Intent intent = new Intent(getCurrentActivity(), GlucoseRecordAddActivity.class);
			List<MonitorInfo> monitorData = MonitorDBHelper.getMonitorList(getCurrentActivity().getPatient_id(),  getCurrentActivity());
			if(monitorData != null && monitorData.size() > 0){
				for(MonitorInfo info : monitorData){
					if("glucose".equals(info.getMonitor_type())){
						intent.putExtra("monitor_id", info.getMonitor_id());
						break;
					}
				}
			}
			startActivity(intent);
		}else if("step_counter".equals(task_key)){													//计步器
			Intent intent = new Intent(getCurrentActivity(), PedometerActivity.class);
			startActivity(intent);
		}else if("invite_friends_register".equals(task_key)){							//邀请好友注册
			Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://work.medapp.example/invites/inviter");
			intent.putExtra("isOpen", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Expects "target_object=<class>&params=<json>", where 14 is the length of "target_object="
	 * and 7 is the length of "params=". Each JSON value is copied as an extra of the first
	 * matching type, and values of other types are skipped. Any exception, such as an unknown
	 * class or bad JSON, is printed and nothing opens.
	 */
	private void goTargetActivity(String query_params){
		if(!StringUtils.isEmpty(query_params)){
			try{
				String[] all_params = query_params.split("&");
				if(all_params.length > 0){
					String target = all_params[0].substring(all_params[0].indexOf("target_object") + 14);
					// Only this app's own screens open: an Activity class in the app's package.
					if(!target.startsWith(getPackageName() + ".")){
						return;
					}
					// Loaded by name only after the package-prefix check, and started only if it
					// subclasses Activity.
					Class c = Class.forName(target);
					if(!Activity.class.isAssignableFrom(c)){
						return;
					}
					Intent intent = new Intent(getCurrentActivity(), c);
					if(all_params.length > 1){
						int index_remain = all_params[1].indexOf("params");
						if(all_params[1].length() >= index_remain + 7){
							String params_string = all_params[1].substring(index_remain + 7);
							JSONObjectProxy params = new JSONObjectProxy(new JSONObject(params_string));
							if(params != null){
								Iterator<String> keys = params.keys();
								while(keys.hasNext()){
									String key = keys.next();
									Object value = params.get(key);
									if(value instanceof Integer){
										intent.putExtra(key, ((Integer)value).intValue());
									}else if(value instanceof String){
										intent.putExtra(key, (String)value);
									}else if(value instanceof Boolean){
										intent.putExtra(key, ((Boolean)value).booleanValue());
									}else if(value instanceof Double){
										intent.putExtra(key, ((Double)value).doubleValue());
									}else if(value instanceof Float){
										intent.putExtra(key, ((Float)value).floatValue());
									}else if(value instanceof Short){
										intent.putExtra(key, ((Short)value).shortValue());
									}else if(value instanceof Long){
										intent.putExtra(key, ((Long)value).longValue());
									}else if(value instanceof CharSequence){
										intent.putExtra(key, (CharSequence)value);
									}else if(value instanceof Character){
										intent.putExtra(key, ((Character)value).charValue());
									}else if(value instanceof Byte){
										intent.putExtra(key, ((Byte)value).byteValue());
									}else if(value instanceof Serializable){
										intent.putExtra(key, (Serializable)value);
									}else if(value instanceof Bundle){
										intent.putExtra(key, (Bundle)value);
									}else if(value instanceof Parcelable){
										intent.putExtra(key, (Parcelable)value);
									}
								}
							}
						}
					}
					startActivity(intent);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys go to the default handling. The back key goes back in web history under
		// the same conditions as the title back button; otherwise the screen finishes, returning
		// to MainActivity first when requested. The back key is always consumed.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);  
		}else if(keyCode == KeyEvent.KEYCODE_BACK 
				&& !error 
				&& !com.ta.utdid2.android.utils.StringUtils.isEmpty(webview.getUrl())
				&& webview.getUrl().contains("https://work.medapp.example/") 
				&& webview.canGoBack() 
				&& SystemUtil.isNetWorkConnected(getCurrentActivity())){
			 webview.goBack();
			 return true;
		}else if(!StringUtils.isEmpty(to) && "MainActivity".equals(to)){
			TipDBHelper.delTip(getPatient_id(), TipDBHelper.ARTICLE_RECEIVED,  getCurrentActivity());
			Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
		return true;
	}
	
	private void setShoppingCar() {
		// A cached count above zero is shown directly. Zero or the -1 marker triggers a fresh
		// query.
		if (getCurrentActivity().getShoppingCarNum() > 0) {
			shopping_car_num.setText(getCurrentActivity().getShoppingCarNum()+ "");
			shopping_car_num.setVisibility(View.VISIBLE);
		} else if (getCurrentActivity().getShoppingCarNum() <= 0){
			getShoppingCarCount();
		}
	}
	
	/**
	 * Asks the mall server for the user's cart count. When success is 0 and data is above zero,
	 * the count is cached on the activity and shown. Otherwise the badge is hidden and -1 is
	 * cached. Errors are ignored and leave the badge as it was.
	 */
	private void getShoppingCarCount(){
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						int data = jSONObjectProxy.getIntOrNull("data");
						if (data > 0) {
							getCurrentActivity()
									.setShoppingCarNum(data);
							shopping_car_num.setText(data + "");
							shopping_car_num.setVisibility(View.VISIBLE);
						} else {
							shopping_car_num.setVisibility(View.GONE);
							getCurrentActivity().setShoppingCarNum(-1);
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting
				.setFunctionId("/shoppingCar/getShoppingCarCountByUser/" + getCurrentActivity().getUser_id());
		httpSetting.setUrl("https://mall.medapp.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(httpSetting);
	}
}
