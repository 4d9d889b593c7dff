/*
 * Shows a web page in a WebView with a progress bar and links it to native screens. init reads the
 * start URL and a need_verify flag, then initView sets up the view and loads the page, adding
 * patient id and token headers when they are needed. Every link the page follows is caught:
 * custom-scheme links are posted to the handler to close the screen, open a popup WebViewActivity
 * or open sharing, and plain links are loaded again, with headers for the service host. File
 * inputs open SelectPicActivity, and onActivityResult shrinks the chosen photo and returns it to
 * the waiting upload callback. When the loaded URL ends in an article id, a share button fetches
 * share data over HTTP.
 */
package com.garlalin.activity.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.mall.MallH5Activity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.ProgressWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WEB浏览器
 */
public class EssenceWebViewActivity extends BaseActivity {

    /**
     * Pending callback for the single-URI openFileChooser path; while it is non-null, that path
     * will not open another picker, so every result branch must answer it and clear it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the popup WebViewActivity; its result may carry a targetUrl that is sent
     * through loadWebUrl.
     */
    private final int requestCode_open = 11;
    private final int MSG_DIALOG_HIDE = 0;
    /**
     * Request code for SelectPicActivity. It has the same value as MSG_CLOUDOC, but request codes
     * and handler what-values are kept apart, so the two never clash.
     */
    private final int PIC_CHOOSER_REQUESTCODE = 1;
    /**
     * Handler message codes 1 to 4, chained so that each one is one more than the one before.
     */
    private final int MSG_CLOUDOC = 1;
    private final int MSG_CLOUDOC_POPUP = MSG_CLOUDOC + 1;
    private final int MSG_CLOUDOC_CLOSE = MSG_CLOUDOC_POPUP + 1;
    private final int MSG_CLOUDOC_SHARE = MSG_CLOUDOC_CLOSE + 1;
    /**
     * Pending callback for the onShowFileChooser path, which takes an array of URIs; a new chooser
     * request answers any earlier one with null before replacing it.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * When true, the first load and links opened through loadWebUrl send the map headers.
     * shouldOverrideUrlLoading sends them for service-host links whether or not this is set.
     */
    private boolean need_verify;
    /**
     * Starts as the intent's url extra, is updated on every finished page, and is what onResume
     * reloads.
     */
    private String current_url;
    private ProgressWebView webview;
    /**
     * Article id taken from the current URL by matchesWritingId; it is sent with the share request
     * and passed to ShareActivity.
     */
    private int writing_id = 0;
    /**
     * Set when a load fails and the local error page is shown, so the back button and key close
     * the screen instead of calling the page's goBack script.
     */
    private boolean error = false;
    // 加载一个页面所需要的HTTP头
    private Map<String, String> map;
    /**
     * Built from the share API response in loadShareInfo, then passed to ShareActivity.
     */
    private ShareMessage share_msg;

    @Override
    protected void setCurrentContentView() {
        // Runs before init, so findViewById in initView can find the webview.
        setContentView(R.layout.activity_essence_web_view);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // The extras must be read before initView, because initView loads current_url and checks
        // need_verify right away.
        Intent intent = getIntent();
        current_url = intent.getStringExtra("url");
        need_verify = intent.getBooleanExtra("need_verify", false);
        initView();
        // Back button in the title bar: on a service page with history, no error and a working
        // network it asks the page to go back through its goBack script; otherwise it closes the
        // screen. onKeyDown uses the same checks for the hardware back key.
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!error && !StringUtils.isEmpty(webview.getUrl())
                        && webview.getUrl().contains("http://work.service.example/")
                        && webview.canGoBack()
                        && SystemUtil.isNetWorkConnected(getCurrentActivity())) {
                    webview.loadUrl("javascript:goBack()");
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 匹配文章ID
     *
     * @param url
     */
    private void matchesWritingId(String url) {

        // Matches only digits at the very end of the URL, so a URL ending in app_writings/42 gives
        // 42, while a query string or slash after the digits gives no match.
        String regex = "app_writings/(\\d+)$";
        // 创建 Pattern 对象
        Pattern p = Pattern.compile(regex);
        // 现在创建 matcher 对象
        Matcher m = p.matcher(url);
        // On a match the title's right button becomes a share button that fetches share data for
        // this id; otherwise right_btn is hidden, so pages that are not articles have no share
        // button.
        if (m.find()) {
            writing_id = Integer.parseInt(m.group(1));
            setImageTitleBtnRight(R.drawable.share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShareInfo();
                }
            });
        } else {
            right_btn.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the URL's host matches the service host, ignoring case. URLs with no host,
     * such as javascript: or custom schemes without an authority, give null and return false.
     */
    private boolean isServiceUrl(String url) {

        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse("http://work.service.example/").getHost());
    }

    /**
     * Makes a new header map from the current patient id and token each time, so reloads after
     * onResume send the latest values.
     */
    private void setUrlHeader() {

        map = new HashMap<>();
        map.put("X-Patient-Id", String.valueOf(getPatient_id()));
        map.put("X-Patient-Token", getUser_token());
    }

    private void initView() {


        // The headers must exist before any loadUrl below that passes map.
        setUrlHeader();
        webview = (ProgressWebView) findViewById(R.id.webview);
        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setSupportZoom(false); // 设置WebView是否支持缩放
        // Scripts may not open new windows on their own, so popups have to come through the
        // custom-scheme links handled below.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); //设置是否允许打开新窗口

        WebSettings websettings = webview.getSettings();
        websettings.setSaveFormData(false); // 保存表单数据
        websettings.setJavaScriptEnabled(true); // 开启javascript支持H5
        websettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        websettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        websettings.setDomStorageEnabled(true);
        // With app cache off and LOAD_NO_CACHE, every load goes to the network, so each reload
        // shows fresh server content.
        websettings.setAppCacheEnabled(false);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient() {
            // The progress bar is hidden at 100 and shown again the next time progress drops below
            // 100, so it appears for each new load.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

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
                // The page title becomes the screen title; onPageFinished sets it again in case
                // this callback does not fire.
                setTitleText(title);
            }

            // These openFileChooser overloads are not overrides; older WebViews find them by name.
            // All of them go to the two-argument version, which starts the picker only if no
            // earlier request is still waiting.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
                    startActivityForResult(intent, PIC_CHOOSER_REQUESTCODE);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // A new request can come while an old one is still waiting; answering the old
                // callback with null ends it before this one takes its place.
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
                mUploadMessages = filePathCallback;
                Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
                startActivityForResult(intent, PIC_CHOOSER_REQUESTCODE);
                // Returning true tells the WebView that this code handles the chooser and will
                // call filePathCallback later.
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            // handler.cancel() stops any page whose certificate fails, so such pages never load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL is HTML-escaped, so characters such as < or quotes in it appear
                // as text and not as markup, both in the message and in the reload link.
                String safeUrl = failingUrl != null ? TextUtils.htmlEncode(failingUrl) : null;
                StringBuffer errorHtml = new StringBuffer();
                errorHtml.append("<html><title>网络错误</title>")
                        .append("<body><h1>网络无法连接</h1>")
                        .append("<h2>无法访问" + safeUrl + "</h2>")
                        .append("<h2><a href=\"" + safeUrl + "\">").append("重新加载").append("</a></h2>")
                        .append("</body></html>");
                // Shows a local error page with a link to try the failing URL again, and sets
                // error so the back controls close the screen.
                view.loadData(errorHtml.toString(), "text/html;charset=UTF-8", "UTF-8");
                error = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                if (view.getTitle() != null) {
                    setTitleText(view.getTitle());
                }
                // Stores the finished URL for reloads in onResume, updates the share button to
                // match it, and clears the error flag.
                current_url = url;
                matchesWritingId(current_url);
                error = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true for every URL means the WebView never navigates by itself; this
                // method chooses each action and calls loadUrl when a page should load.
                if (url == null) return true;
                // A % not followed by two hex digits is turned into %25 so URLDecoder.decode does
                // not throw. For example 50%off becomes 50%25off and decodes back to 50%off. The
                // decoded text is used only to match schemes; the original url is what gets
                // loaded.
                String target_url = url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                if (target_url != null) {
                    try {
                        target_url = URLDecoder.decode(target_url, "UTF-8");
                    } catch (Exception e) {
                    }

                    // The custom schemes are checked in order: plain closes the screen, popup with
                    // target_url or task_key opens a popup, close closes the screen, share builds
                    // a ShareMessage, and the login link must match exactly to open LoginActivity.
                    // Work that changes screens is posted to the handler, so it runs after this
                    // callback has returned.
                    if (target_url.startsWith("cloudoc://cloudoc.cn")) {
                        Message msg = new Message();
                        msg.what = MSG_CLOUDOC;
                        handler.sendMessage(msg);
                    } else if (target_url.startsWith("cloudoc-popup://cloudoc.cn") && target_url.contains("target_url=")) {
                        Message msg = new Message();
                        msg.what = MSG_CLOUDOC_POPUP;
                        msg.obj = target_url;
                        handler.sendMessage(msg);
                    } else if (target_url.startsWith("cloudoc-popup://cloudoc.cn") && target_url.contains("task_key=")) {
                        Message msg = new Message();
                        msg.what = MSG_CLOUDOC_POPUP;
                        msg.obj = target_url;
                        handler.sendMessage(msg);
                    } else if (target_url.startsWith("cloudoc-close://cloudoc.cn")) {
                        Message msg = new Message();
                        msg.what = MSG_CLOUDOC_CLOSE;
                        msg.obj = target_url;
                        handler.sendMessage(msg);
                    } else if (target_url.startsWith("cloudoc-share://cloudoc.cn")) {
                        Message msg = new Message();
                        msg.what = MSG_CLOUDOC_SHARE;
                        msg.obj = makeShare(target_url);
                        handler.sendMessage(msg);
                    } else if (target_url.equals("cloudoc-login://cloudoc.cn")) {
                        Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                        intent.putExtra("from", WebViewActivity.class.getSimpleName());
                        startActivity(intent);
                    } else if (isServiceUrl(target_url)) {
                        webview.loadUrl(url, map);
                    } else {
                        webview.loadUrl(url);
                    }
                }
                return true;
            }
        });


        // The first load sends the headers only when the caller asked for verification.
        if (need_verify) {
            webview.loadUrl(current_url, map);
        } else {
            webview.loadUrl(current_url);
        }
    }

    /**
     * 制作分享信息
     *
     * @param msg
     * @return
     */
    private ShareMessage makeShare(String msg) {

        ShareMessage info = new ShareMessage();

        // title 分享的标题
        // desc 分享描述
        // link 分享的URL地址
        // imgUrl 分享图片

        int index = msg.indexOf("?");
        // Only runs when at least two characters follow the ?. With no ?, index is -1, so the
        // whole string is split into parts.
        if (msg.length() > index + 2) {
            String param = msg.substring(index + 1);
            String[] params = param.split("&");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("title=")) {
                    int j = params[i].indexOf("title=");
                    if (params[i].length() > j) {
                        info.setTitle(params[i].substring(j + 6));
                    } else {
                        info.setTitle("");
                    }
                    continue;
                }

                if (params[i].contains("desc=")) {
                    int j = params[i].indexOf("desc=");
                    if (params[i].length() > j) {
                        info.setDesc(params[i].substring(j + 5));
                    } else {
                        info.setDesc("");
                    }
                    continue;
                }

                if (params[i].contains("link=")) {
                    int j = params[i].indexOf("link=");
                    if (params[i].length() > j) {
                        info.setLink(params[i].substring(j + 5));
                    } else {
                        info.setLink("");
                    }
                    continue;
                }

                if (params[i].contains("imgUrl=")) {
                    int j = params[i].indexOf("imgUrl=");
                    if (params[i].length() > j) {
                        info.setImg_url(params[i].substring(j + 7));
                    } else {
                        info.setImg_url("");
                    }
                    continue;
                }
            }
        }
        return info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Frees the WebView's native resources once the screen is gone.
            webview.destroy();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        if (webview != null) {
            // onResume（）的作用是使WebView从挂起状态恢复
            webview.onResume();

            // When the shared manager marks the MallH5Activity name for refresh, the headers are
            // rebuilt and the last finished URL is reloaded, so the page shows fresh data when the
            // user returns.
            if (DirectAccessManagerImpl.getInstance().isRefreshSubActivity(MallH5Activity.class.getSimpleName())) {
                setUrlHeader();
                if (need_verify) {
                    webview.loadUrl(current_url, map);
                } else {
                    webview.loadUrl(current_url);
                }
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // onPause（）的作用是使WebView进入挂起状态
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result can carry a photo or a targetUrl; any other result ends
        // whichever upload callback is waiting, with null.
        if (resultCode == RESULT_OK) {
            if (requestCode == PIC_CHOOSER_REQUESTCODE) {
                Uri uri = null;
                // The compressed copy is used when compression works, otherwise the original file
                // is used; no photo_path means uri stays null, and the callback gets null.
                String path = data.getStringExtra("photo_path");
                if (path != null) {
                    String cp = compressBitmap(path);
                    if (cp != null) {
                        uri = Uri.fromFile(new File(cp));
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                }

                // The array callback is checked before the single-URI one; whichever is waiting
                // gets exactly one answer and is then cleared so the next chooser request can go
                // ahead.
                if (mUploadMessages != null) {
                    if (uri != null) {
                        Uri[] results = {uri};
                        mUploadMessages.onReceiveValue(results);
                        mUploadMessages = null;
                    } else {
                        // The user did not complete the selection process with the file
                        // manager for some reason.
                        mUploadMessages.onReceiveValue(null);
                        mUploadMessages = null;
                    }

                } else if (mUploadMessage != null) {
                    if (uri != null) {
                        mUploadMessage.onReceiveValue(uri);
                        mUploadMessage = null;
                    } else {
                        // The user did not complete the selection process with the file
                        // manager for some reason.
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            } else if (requestCode == requestCode_open) {
                // The popup's targetUrl is handled like a link from this page: custom schemes act,
                // and anything else loads here.
                String res = data.getStringExtra("targetUrl");
                if (res != null) {
                    loadWebUrl(webview, res);
                }
            }
        } else {
            if (mUploadMessage != null) {
                // The user did not complete the selection process with the file
                // manager for some reason.
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessages != null) {
                // The user did not complete the selection process with the file
                // manager for some reason.
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
        }
    }

    /**
     * 加载网址
     *
     * @param webView
     * @param target_url
     */
    private void loadWebUrl(WebView webView, String target_url) {

        if (target_url == null) return;
        String received = target_url;
        String str = target_url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        if (str != null) {
            try {
                target_url = URLDecoder.decode(str, "UTF-8");
                if (target_url.startsWith("cloudoc://cloudoc.cn")) {
                    Message msg = new Message();
                    msg.what = MSG_CLOUDOC;
                    handler.sendMessage(msg);
                } else if (target_url.startsWith("cloudoc-popup://cloudoc.cn") && target_url.contains("target_url=")) {

                    int i = target_url.indexOf("target_url=");
                    // Everything after target_url= is taken as the address, 11 characters being
                    // the length of that key, so any further parameters stay part of the address.
                    String res = target_url.substring(i + 11);
                    if (res != null && (res.contains("http://") || res.contains("https://"))) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("url", res);
                        intent.putExtra("need_verify", need_verify);
                        startActivityForResult(intent, requestCode_open);
                    }
                } else if (target_url.startsWith("cloudoc-close://cloudoc.cn")) {
                    if (target_url.contains("target_url=")) {
                        // 退出时有参数传回来
                        int i = target_url.indexOf("target_url=");
                        String res = target_url.substring(i + 11);
                        Intent intent = new Intent();
                        intent.putExtra("targetUrl", res);
                        // Returns targetUrl to the screen that opened this one, the same way a
                        // popup returns a result here, so close requests can travel back up a
                        // chain of popups.
                        this.setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                } else if (target_url.startsWith("cloudoc-share://cloudoc.cn")) {
                    Message msg = new Message();
                    msg.what = MSG_CLOUDOC_SHARE;
                    msg.obj = makeShare(target_url);
                    handler.sendMessage(msg);
                } else {
                    if (need_verify && isServiceUrl(target_url)) {
                        webview.loadUrl(received, map);
                    } else {
                        webview.loadUrl(received);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so posted messages run there after the WebView callback that
     * sent them has returned; the four cases close the screen, open a popup, or open sharing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOUDOC:
                    finish();
                    break;
                case MSG_CLOUDOC_CLOSE:
                    finish();
                    break;
                case MSG_CLOUDOC_POPUP: {
                    String popup = (String) msg.obj;
                    // The popup string may be null or have only task_key; in that case, or when
                    // the target_url value has no http or https address, nothing opens.
                    int i = popup == null ? -1 : popup.indexOf("target_url=");
                    if (i >= 0) {
                        String res = popup.substring(i + 11);
                        if (res.contains("http://") || res.contains("https://")) {
                            Intent popupIntent = new Intent(EssenceWebViewActivity.this, WebViewActivity.class);
                            popupIntent.putExtra("url", res);
                            popupIntent.putExtra("need_verify", need_verify);
                            startActivityForResult(popupIntent, requestCode_open);
                        }
                    }
                    break;
                }
                case MSG_CLOUDOC_SHARE:
                    ShareMessage info = (ShareMessage) msg.obj;
                    // makeShare always returns an object, so this branch runs even when its fields
                    // are empty; HAS_SMS is set for this path, while the title-bar share path
                    // sends writing_id instead.
                    if (info != null) {
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        intent.putExtra("SHARE_MSG", info);
                        intent.putExtra("HAS_SMS", true);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "分享信息获取失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 压缩图片方法
     *
     * @param path
     * @return
     */
    public String compressBitmap(String path) {

        Bitmap bitmap = getSmallBitmap(path);
        File file;
        if (bitmap != null) {
            File sdcardPath = Environment.getExternalStorageDirectory();
            String path2 = "garlalin/image/temp/";
            File dirFile = new File(sdcardPath, path2);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // 照片名称
            String endF = "temp" + path.substring(path.lastIndexOf("."));

            File fileN = new File(dirFile, endF);

            if (fileN.exists()) {
                fileN.delete();
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(fileN);
                // The format comes from the path's ending: png gives PNG, and everything else, jpg
                // included, gives JPEG at quality 60. PNG is lossless, so the quality value has no
                // effect there.
                if (path.endsWith("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out); // 向文件中写入bitmap
                } else if (path.endsWith("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, out); // 向文件中写入bitmap
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out); // 向文件中写入bitmap
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            return fileN.getAbsolutePath();
        }
        return null;
    }

    /**
     * 调整图像大小
     *
     * @param filePath
     * @return
     */
    public Bitmap getSmallBitmap(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);

    }

    /**
     * 压缩方式
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key asks the page to go back through goBack only under the same conditions as
        // the title back button; other keys go to the default handling, and back in any other
        // state closes the screen. It returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !error && !StringUtils.isEmpty(webview.getUrl()) && webview.getUrl().contains("http://work.service.example/")
                && webview.canGoBack() && (SystemUtil.isNetWorkConnected(getCurrentActivity()))) {
            webview.loadUrl("javascript:goBack()");
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            finish();
        }
        return true;
    }

    /**
     * Asks the share API for this article's share data. success equal to 0 opens ShareActivity
     * with the data and writing_id, any other value shows the server's message, and a network
     * failure with code 101 shows a toast.
     */
    private void loadShareInfo() {

        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {

                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    String msg = jSONObjectProxy.getStringOrNull("message");
                    int suc = jSONObjectProxy.getIntOrNull("success");
                    // Only a present data object opens sharing; a success response with no data
                    // does nothing.
                    if (suc == 0) {
                        JSONObjectProxy dataJson = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (dataJson != null) {
                            share_msg = new ShareMessage();
                            share_msg.setTitle(dataJson.getStringOrNull("title"));
                            share_msg.setDesc(dataJson.getStringOrNull("desc"));
                            share_msg.setLink(dataJson.getStringOrNull("link"));
                            share_msg.setImg_url(dataJson.getStringOrNull("img_url"));
                            // 打开分享界面
                            if (share_msg != null) {
                                Intent intent = new Intent(EssenceWebViewActivity.this, ShareActivity.class);
                                intent.putExtra("SHARE_MSG", share_msg);
                                intent.putExtra("writing_id", writing_id);
                                startActivity(intent);
                            } else {
                                Toast.makeText(EssenceWebViewActivity.this, "分享信息获取失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(EssenceWebViewActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {

                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(EssenceWebViewActivity.this, "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int curPos, int maxPos) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        // The article id goes into the query of the function path, so this request must not be
        // sent before matchesWritingId has set writing_id.
        httpSetting.setFunctionId("api/shares?id=" + writing_id + "&name=property");
        httpSetting.setUrl("http://work.service.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);
        httpTask.executes(httpSetting);
    }
}
