/*
 * Shows a product's web page, loaded from the intent's detail_url, in a WebView, and lets a
 * logged-in user add one unit of the intent's goods_id to the shopping cart through a JSON
 * request. The cart count from the server's reply is stored with setShoppingCarNum and shown in a
 * badge. onResume redraws that badge from getShoppingCarNum, so a count changed on another screen
 * appears when the user returns. When a page finishes loading, the WebView client posts a message
 * to a handler that makes the WebView visible.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ShoppingCarInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.ProgressWebView;

/**
 * 产品详情
 */
public class ProductDetailActivity extends BaseActivity {
    private String url;//详情的网址
    private int goods_id;//商品ID
    private ProgressWebView product_detail;
    private Button add_to_shopping_car;
    private TextView shopping_car_num;//购物车数量

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.product_detail_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("detail_url");
        // Defaults to 0 when the intent has no goods_id extra, and is sent as-is in the cart
        // request.
        goods_id = getIntent().getIntExtra("goods_id", 0);
        setTitleText(R.string.product_detail);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setImageTitleBtnRight(R.drawable.shopping_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailActivity.this, ShoppingCarActivity.class);
                startActivity(intent);
            }
        });
        // url must be read before this call because initView passes it straight to loadUrl.
        initView();
    }

    private void initView() {
        shopping_car_num = (TextView) findViewById(R.id.shopping_car_num);

        product_detail = (ProgressWebView) findViewById(R.id.product_detail);
        product_detail.setVisibility(View.VISIBLE);
        //设置webview是否支持缩放功能
        product_detail.getSettings().setSupportZoom(false);
        //允许js自动打开窗口
        product_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings websettings = product_detail.getSettings();
        //是否允许webview保存表单数据
        websettings.setSaveFormData(false);
        //设置本地调用javascipt
        websettings.setJavaScriptEnabled(true);

        // Page callbacks reach the UI through the handler: onPageFinished sends MSG_DIALOG_HIDE
        // and the handler then sets the WebView visible.
        product_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(MSG_DIALOG_HIDE);
            }
        });
        product_detail.loadUrl(url);
        add_to_shopping_car = (Button) findViewById(R.id.add_to_shopping_car);

        add_to_shopping_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 or less counts as not logged in, so the user is sent to login and
                // no request is made.
                int user_id = getUser_id();
                if (user_id > 0) {
                    ShoppingCarInfo info = new ShoppingCarInfo();
                    info.setGoods_id(goods_id);
                    info.setUser_id(user_id);
                    // Each tap adds exactly one unit, and the server's reply carries the new cart
                    // total.
                    info.setGoods_number(1);
                    addToShoppingCar(info);
                } else {
                    go_to_login();
                }
            }
        });
    }

    /**
     * Message code for the handler below, whose only action is showing the WebView.
     */
    final int MSG_DIALOG_HIDE = 0;

    //页面加载完成后显示webview
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DIALOG_HIDE:
                    product_detail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 添加商品到购物车
     *
     * @param info 购物车记录信息
     */
    private void addToShoppingCar(ShoppingCarInfo info) {
        Gson gson = new Gson();
        String json = gson.toJson(info);
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A missing result or JSON body is ignored, and onError is empty, so a failed
                // request leaves the badge and stored count unchanged.
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    // A success of 0 means the item was added; any other value shows the server's
                    // message as a toast. Example: success 0 and data 3 store 3 and show a visible
                    // badge reading "3".
                    if (success == 0) {
                        int data = jSONObjectProxy.getIntOrNull("data");
                        if (data > 0) {
                            setShoppingCarNum(data);
                            shopping_car_num.setText(data + "");
                            shopping_car_num.setVisibility(View.VISIBLE);
                        } else {
                            // A non-positive total is stored as -1, which onResume treats as empty
                            // and hides the badge.
                            setShoppingCarNum(-1);

                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {
            }


            @Override
            public void onProgress(int progress, int what) {

            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/shoppingCar/addShoppingCar");
        httpSetting.setUrl("http://shop-server.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // The body is the Gson serialization of info, holding the goods id, user id and a quantity
        // of 1.
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored count above 0 shows the badge. Otherwise it is reset to "0" and hidden, so
        // the -1 stored on an empty cart also hides it.
        if (getShoppingCarNum() > 0) {
            shopping_car_num.setText(getShoppingCarNum() + "");
            shopping_car_num.setVisibility(View.VISIBLE);
        } else {
            shopping_car_num.setText("0");
            shopping_car_num.setVisibility(View.GONE);
        }
    }
}
