/*
 * Shows the graphic consultation payment screen. init sets the title and a back button that
 * finishes the activity, and initView looks up the bonus point text and the pay button. The pay
 * button's listener has an empty body, so tapping it changes nothing on screen and sends no
 * request.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class ConsultingPayActivity extends BaseActivity {

    private TextView bonus_point;
    private Button btn_pay_now;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.consulting_pay_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.graphic_consultation);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        initView();
    }

    private void initView() {
        bonus_point = (TextView) findViewById(R.id.bonus_point);
        btn_pay_now = (Button) findViewById(R.id.btn_pay_now);
        btn_pay_now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }
}
