/*
 * Lets the user pick a quantity from 1 to 100 for one cart item and returns it with the item's
 * identifiers. init reads goods_id, goods_num and goods_attr_id from the intent, and initView
 * seeds the picker. The OK button sends all three back with RESULT_OK, while cancel finishes
 * without setting a result.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class ShoppingCarSelectNumActivity extends BaseActivity {
	/**
	 * Starts as the incoming goods_num, or 1 when that extra is absent, and then follows the
	 * picker; OK returns it even if the picker was never moved.
	 */
	private int num;
	private int goods_id;
	private NumberPicker goods_num;
	private String goods_attr_id;
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#setCurrentContentView()
	 */
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.shopping_car_select_num_layout);
	}
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.select_goods_num);
		setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent time = new Intent();
				// goods_id and goods_attr_id are returned exactly as received, so the caller can
				// find the same cart row.
				time.putExtra("goods_id",goods_id);
				time.putExtra("goods_num",num);
				time.putExtra("goods_attr_id",goods_attr_id);
				setResult(RESULT_OK, time);
				finish();
				
			}
		});
		goods_id = getIntent().getIntExtra("goods_id", 0);
		num = getIntent().getIntExtra("goods_num", 1);
		goods_attr_id=getIntent().getStringExtra("goods_attr_id");
		initView();
	}
	
	private void initView(){
		goods_num=(NumberPicker) findViewById(R.id.goods_num);
		// The range is set before setValue, so the starting quantity is applied against the 1 to
		// 100 bounds.
		goods_num.setMaxValue(100);
		goods_num.setMinValue(1);
		goods_num.setValue(num);
		goods_num.invalidate();
		goods_num.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				num=newVal;
				
			}
		});
	}
}
