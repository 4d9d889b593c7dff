/*
 * Shows the member detail layout with a title and a back button that closes the screen.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;

import com.garlalin.BaseActivity;
import com.garlalin.R;

/**
 * 会员详情界面
 * @ClassName: AssociatorDetailActivity
 */
public class AssociatorDetailActivity extends BaseActivity {

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.associator_detail_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.associator_detail);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    /**
     * Empty: no views are bound and no data is loaded, so the layout shows as inflated.
     */
    private void initView() {
    }
}
