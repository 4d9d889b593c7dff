/*
 * Lets the user pick one coupon from a list passed in by the caller and returns the choice.
 * initData reads the "data" list and the "check_id" extra and puts a "no coupon" row at the top.
 * The save button sends back the adapter's checked coupon under "info", or leaves "info" out when
 * the choice is not a real coupon. With no coupons, an empty-state layout is shown and the save
 * button is hidden.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CouponListAdapter;
import com.garlalin.bean.CouponInfo;

import java.util.ArrayList;

/**
 * 优惠券列表界面
 */
public class CouponListActivity extends BaseActivity {
    private ListView coupon_list;
    private LinearLayout no_voucher_layout;

    private CouponListAdapter adapter;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.coupon_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.coupons);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleBtnRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK every time; "info" is added only when bonus_id is above 0, so
                // picking the -1 "no coupon" row gives a reply without it.
                CouponInfo info = adapter.getChecked();
                Intent intent = new Intent();
                if (info.getBonus_id() > 0) {
                    intent.putExtra("info", info);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        initView();
    }

    private void initView() {
        no_voucher_layout = (LinearLayout) findViewById(R.id.no_voucher_layout);
        coupon_list = (ListView) findViewById(R.id.coupon_list);

        adapter = new CouponListAdapter(this);
        coupon_list.setAdapter(adapter);
        initData();
    }



    //init基本数据
    private void initData() {
        ArrayList<CouponInfo> contentList= new ArrayList<>();
        ArrayList<CouponInfo> couponList = getIntent().getParcelableArrayListExtra("data");
        // A missing check_id becomes -1, the same id given to the "no coupon" row below.
        int check_id = getIntent().getIntExtra("check_id",-1);
        if (couponList != null && couponList.size() > 0) {
            // This extra row is built here rather than sent by the caller; its id of -1 is what
            // the save button uses to tell it from real coupons.
            CouponInfo info = new CouponInfo();
            info.setBonus_id(-1);
            info.setBonus_name(getResources().getString(R.string.no_use_coupon));
            contentList.add(info);
            contentList.addAll(couponList);
            adapter.setCheck_id(check_id);
            adapter.addData(contentList);

            no_voucher_layout.setVisibility(View.GONE);
            setTitleBtnRightVisibility(View.VISIBLE);
        } else {
            // A null or empty coupon list takes this branch, and hiding the save button means no
            // result can be sent from the empty state.
            no_voucher_layout.setVisibility(View.VISIBLE);
            setTitleBtnRightVisibility(View.GONE);
        }
    }

}
