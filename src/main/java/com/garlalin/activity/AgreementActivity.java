/*
 * Shows the software license agreement in an embedded web view. init sets the title and a back
 * button that finishes the activity, then initView configures the view and starts loading a fixed
 * page. When the page finishes, the WebViewClient posts a message to the handler, which makes the
 * view visible on the main thread.
 */
package com.garlalin.activity;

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

public class AgreementActivity extends BaseActivity{
    private ProgressWebView orum_content;
    final int MSG_DIALOG_HIDE = 0;
    /**
     * Built while the activity is constructed, so it runs on the main thread's looper and may
     * touch views; it reacts only to MSG_DIALOG_HIDE.
     */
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
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.expert_orum_detail_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.software_license_agreement);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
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
        orum_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        WebSettings websettings = orum_content.getSettings();
        // Form data is not saved and JavaScript is enabled so the page's scripts run, while zoom
        // and script-opened windows are turned off above.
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
                // Sends the literal 0, which only matches because MSG_DIALOG_HIDE is 0; changing
                // the constant means changing this call too.
                handler.sendEmptyMessage(0);
            }
        });

        // Loading starts only after the client is installed, so the page-finished callback cannot
        // be missed.
        orum_content.loadUrl("http://www.service.example/agreement.html");
    }
}
