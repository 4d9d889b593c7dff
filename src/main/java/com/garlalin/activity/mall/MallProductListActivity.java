/*
 * Hosts the shop page in a MallH5Fragment and keeps a cart-count badge on the title bar, whose
 * right button opens the shopping cart. The count is read through getCurrentActivity(): a positive
 * value is shown directly, zero triggers a server request, and a negative value does neither. The
 * request stores and shows a positive count, and stores -1 when the server reports none, so later
 * checks that read -1 neither show the badge nor fetch again.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.fragment.MallH5Fragment;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

public class MallProductListActivity extends BaseActivity {
    private TextView shopping_car_num;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.mall_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.shopping);
        setTitleLeftBtn(R.string.back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setImageTitleBtnRight(R.drawable.shopping_cart,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(),ShoppingCarActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView(){
        shopping_car_num = (TextView)findViewById(R.id.shopping_car_num);
        // Checked once while building the screen; the badge stays hidden until a positive count is
        // known.
        if (getCurrentActivity().getShoppingCarNum() > 0){
            shopping_car_num.setText(""+getCurrentActivity().getShoppingCarNum());
            shopping_car_num.setVisibility(View.VISIBLE);
        }else if (getCurrentActivity().getShoppingCarNum() == 0){
            getShoppingCarCount();
        }
        MallH5Fragment mallFragment = new MallH5Fragment();
        // The shop content is the fragment placed in mall_container, replacing anything already
        // there.
        getFragmentManager().beginTransaction().replace(R.id.mall_container, mallFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setShoppingCar();
    }

    private void setShoppingCar(){
        if (getCurrentActivity().getShoppingCarNum() > 0){
            shopping_car_num.setText(""+getShoppingCarNum());
            shopping_car_num.setVisibility(View.VISIBLE);
        }else if (getShoppingCarNum() == 0){
            getShoppingCarCount();
        }
    }
    private void getShoppingCarCount(){
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }
            @Override
            public void onProgress(int total, int count) {

            }
            @Override
            public void onEnd(HttpResult httpResult) {
                // A null result or body is ignored; a success value of 0 marks a usable response.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    if (success == 0) {
                        int data = jsonObject.getIntOrNull("data");
                        // E.g. data 3 stores 3 and shows the badge as 3, while data 0 stores -1
                        // and leaves the badge as it was.
                        if (data > 0) {
                            getCurrentActivity().setShoppingCarNum(data);
                            shopping_car_num.setText("" + data);
                            shopping_car_num.setVisibility(View.VISIBLE);
                        }else {
                            getCurrentActivity().setShoppingCarNum(-1);
                        }
                    }
                }

            }

            @Override
            public void onError(HttpError error) {

            }
        };
        HttpSetting httpSetting = new HttpSetting();
        // The function path ends with the current user's id, so the count is per user.
        httpSetting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/"+ getCurrentActivity().getUser_id());
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
        httpTask.executes(httpSetting);
    }
}
