/*
 * Hosts the mall web page in a ProgressWebView inside MallProductListActivity and turns each link
 * the page follows into a native screen. The page loads with patient id and token headers read
 * from that activity, so the fragment must be attached to it. shouldOverrideUrlLoading returns
 * true for every URL: product links open ProductDetailsActivity, and the two forwarding prefixes
 * and all other URLs open WebViewActivity marked as coming from the mall. A finished page load
 * posts MSG_DIALOG_HIDE to the handler, which makes the web view visible, and onKeyDown steps back
 * through web history when the back key is passed to it.
 */
package com.garlalin.fragment;

import android.app.Fragment;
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

import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.mall.MallProductListActivity;
import com.garlalin.view.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MallH5Fragment extends Fragment{
    private ProgressWebView mall_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mall_fragment_layout, container, false);
        mall_main = (ProgressWebView) rootView.findViewById(R.id.mall_main);
        mall_main.initSettings(); // 设置webview内设置项
        mall_main.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Aborts loading of any page whose certificate check fails.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL is HTML-escaped before it goes into the page text and the link,
                // and a null URL becomes an empty string.
                String encodedUrl = failingUrl == null ? "" : TextUtils.htmlEncode(failingUrl);
                StringBuffer errorHtml = new StringBuffer();
                errorHtml.append("<html><title>网络错误</title>")
                        .append("<body><h1>网络无法连接</h1>")
                        .append("<h2>无法访问" + encodedUrl + "</h2>")
                        .append("<h2><a href=\"" + encodedUrl + "\">").append("重新加载").append("</a></h2>").append("</body></html>");
                // Replaces the failed page with the generated one. A tap on its reload link goes
                // through shouldOverrideUrlLoading like any other link.
                view.loadData(errorHtml.toString(), "text/html;charset=UTF-8", "UTF-8");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(MSG_DIALOG_HIDE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is matched as received. Only a forwarded target_url value is decoded.
                // Needs exactly one "?". For example, "?id=12&level_tag=3" opens product 12 with
                // level tag 3. Missing keys stay 0, and a non-numeric value opens nothing.
                if(url.startsWith("medapp://medapp.example")){
                    String[] urlArray =  url.split("\\?");
                    // Requires one "?" with a non-empty query. "a?b?c" splits into three parts and
                    // opens nothing.
                    if(urlArray!=null && urlArray.length==2){
                        String[] totalArray = urlArray[1].split("&");
                        int goods_id = 0;
                        int level_tag = 0;
                        try {
                            for(int i = 0;i < totalArray.length;i++){
                                // Only pairs that split into exactly two parts count. "id" alone,
                                // "id=" or "id=1=2" are skipped.
                                String[] targetArray = totalArray[i].split("=");
                                if(targetArray!=null && targetArray.length==2){
                                    if("id".equals(targetArray[0])){
                                        goods_id = Integer.parseInt(targetArray[1]);
                                    }
                                   else if("level_tag".equals(targetArray[0])){
                                        level_tag = Integer.parseInt(targetArray[1]);
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            // Leaving here skips the intent below, so a malformed number opens no
                            // screen.
                            return true;
                        }
                        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                        intent.putExtra("goods_id", goods_id);
                        intent.putExtra("level_tag", level_tag);
                        startActivity(intent);
                    }
                }
                else if(url.startsWith("medapp-popup://medapp.example")) {
                    // The marker must appear once. The text after it is percent-decoded and opened
                    // in WebViewActivity, and a second marker opens nothing.
                    String[] urlArray =  url.split("target_url=");
                    if(urlArray!=null && urlArray.length==2){
                        String targetStr = Uri.decode(urlArray[1]);
                        Intent intent = new Intent(getActivity(),WebViewActivity.class);
                        intent.putExtra("url", targetStr);
                        intent.putExtra("fromMall", true);
                        startActivity(intent);
                    }
                }
                else if(url.startsWith("medapp-close://medapp.example")){
                    // Accepts one or two markers and uses the last segment, so
                    // "…target_url=A…target_url=B" opens the decoded B. A marker at the very end
                    // leaves one part, and nothing opens.
                    String[] urlArray =  url.split("target_url=");
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("fromMall", true);
                    if (urlArray!=null&&urlArray.length!=1) {
                        if(urlArray.length==2){
                            intent.putExtra("url", Uri.decode(urlArray[1]));
                            startActivity(intent);
                        }
                        else if(urlArray.length==3){
                            intent.putExtra("url", Uri.decode(urlArray[2]));
                            startActivity(intent);
                        }
                    }
                }
                else {
                    // Plain web links are passed on unchanged to a separate WebViewActivity
                    // instead of loading in place.
                    Intent intent = new Intent(getActivity(),WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("fromMall", true);
                    startActivity(intent);
                }
                // Returning true for every URL keeps the mall WebView on its current page.
                return true;
            }
        });
        Map<String, String> headers = new HashMap<String,String>();
        // Both headers come from the host activity. The cast fails with ClassCastException if the
        // fragment sits in any other activity.
        headers.put("X-Patient-Id", ((MallProductListActivity) getActivity()).getPatient_id()+"");
        headers.put("X-Patient-Token", ((MallProductListActivity) getActivity()).getUser_token());
        mall_main.loadUrl("https://work.medapp.example/mall",headers);
        return rootView;
    }

    /**
     * Goes back one history entry only for the back key when history exists. It does nothing for
     * any other key or an empty history.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mall_main.canGoBack()) { //如果点击返回按钮，而且当前可以后退
            mall_main.goBack(); //后退
        }
    }

    @Override
    public void onDetach() {
        // Clears the private child fragment manager field of the framework Fragment through
        // reflection. A failure to find or write it is rethrown unchecked.
        super.onDetach();
        try {


            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The only message code the handler acts on. Receiving it shows the web view.
     */
    final int MSG_DIALOG_HIDE = 0;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, and onPageFinished posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALOG_HIDE:
                    mall_main.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
}
