/*
 * Lets the user pick one coupon from a list passed in by the caller, and hands the choice back as
 * the activity result. The caller supplies the "my_bonus" list and the current
 * "selected_bonus_id". A row tap returns that coupon under "select_bonus", while the not-use
 * button returns "not_use" set to 1; both then end the activity.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MyCouponAdapter;
import com.garlalin.bean.CouponInfo;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class CurrentCouponActivity extends BaseActivity {

	private XListView current_coupon_list;
	private Button not_use;
	private MyCouponAdapter my_coupon_adapter;
	private List<CouponInfo> my_bonus;
	/**
	 * 已选中的优惠券id
	 */
	private int selected_bonus_id = -1;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.current_coupon_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("优惠券");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		my_bonus = getIntent().getParcelableArrayListExtra("my_bonus");
		selected_bonus_id = getIntent().getIntExtra("selected_bonus_id", -1);
		initView();
	}

	private void initView() {
		not_use = (Button) findViewById(R.id.not_use);
		not_use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("not_use", 1);
				intent.putExtras(bundle);
				CurrentCouponActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		current_coupon_list = (XListView) findViewById(R.id.current_coupon_list);
		my_coupon_adapter = new MyCouponAdapter(getCurrentActivity());
		current_coupon_list.setPullLoadEnable(false);
		current_coupon_list.setPullRefreshEnable(false);
		current_coupon_list.setAdapter(my_coupon_adapter);
		my_coupon_adapter.setData(my_bonus);
		current_coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list position is shifted down by one before it indexes the adapter, so a tap
				// at position 1 checks and returns adapter item 0.
				my_coupon_adapter.setCheck_position(position - 1);
				my_coupon_adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("select_bonus", my_coupon_adapter.getItem(position-1));
				intent.putExtras(bundle);
				CurrentCouponActivity.this.setResult(RESULT_OK, intent);
				finish();
			}

		});
		// Marks the first coupon whose bonus id equals the incoming id as checked; this loop needs
		// the "my_bonus" extra to be present.
		for (int i = 0; i < my_bonus.size(); i++) {
			if (selected_bonus_id == my_bonus.get(i).getBonus_id()) {
				my_coupon_adapter.setCheck_position(i);
				my_coupon_adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
