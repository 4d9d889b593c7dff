/*
 * Shows one coupon's detail page in an embedded web view. init reads the coupon id from the
 * launching intent, sets the title and a back button that finishes the activity, then calls
 * initView. initView configures the view, installs a client that notifies the handler when loading
 * ends, and loads the page for that id.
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

public class CouponDetailsActivity extends BaseActivity {

    private int bonus_id;
    private ProgressWebView coupon_details;
    final int MSG_DIALOG_HIDE = 0;
    /**
     * Runs on the main thread's looper because it is created during construction, and it reacts
     * only to MSG_DIALOG_HIDE.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALOG_HIDE:
                    coupon_details.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.coupon_details_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Defaults to 0 when the intent has no "bonus_id" extra, in which case the page for id 0
        // is requested.
        bonus_id = getIntent().getIntExtra("bonus_id", 0);
        setTitleText(R.string.coupon_details);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        initView();
    }

    private void initView() {
        coupon_details = (ProgressWebView) findViewById(R.id.coupon_details);
        coupon_details.setVisibility(View.VISIBLE);
        coupon_details.getSettings().setSupportZoom(false);
        // Pages here may open windows from script, while zoom and form data saving stay off.
        coupon_details.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings websettings = coupon_details.getSettings();
        websettings.setSaveFormData(false);
        websettings.setJavaScriptEnabled(true);

        coupon_details.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The literal 0 matches MSG_DIALOG_HIDE, so the handler makes the view visible
                // once loading finishes.
                handler.sendEmptyMessage(0);
            }
        });

        // The id is appended to the path; for example, bonus_id 42 requests the page ending in
        // /bonus/42.
        coupon_details.loadUrl("http://www.service.example/pages/bonus/"+bonus_id);
    }

}
