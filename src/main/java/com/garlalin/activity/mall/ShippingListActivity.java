/*
 * Lets the user pick one of three delivery-time options and returns the chosen text as
 * "best_time". init maps the incoming text to a position from 1 to 3, and initView checks the
 * matching button. onCheckedChanged keeps the three buttons mutually exclusive by unchecking the
 * previous one and updating best_time. Save returns best_time with RESULT_OK, while back finishes
 * without a result.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class ShippingListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * 1, 2 or 3 for the checked button, or 0 when the incoming text matches none of the options.
	 */
	private int check_postion;
	/**
	 * Holds the string resource text of the current choice; this exact text is what save returns.
	 */
	private String best_time;
	private RadioButton shipping_check_1,shipping_check_2,shipping_check_3;
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#setCurrentContentView()
	 */
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.shipping_list_layout);
	}
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		best_time = getIntent().getStringExtra("best_time");
		// Missing, blank or already "no restriction" text all select position 1 and normalise
		// best_time to that resource string. Text that matches none of the three leaves
		// check_postion at 0, so no button is checked, and saving straight away returns the text
		// unchanged.
		if(best_time==null||best_time.trim().equals("")||best_time.trim().equals(getResources().getString(R.string.delivery_time_no_restricted))){
			best_time = getResources().getString(R.string.delivery_time_no_restricted);
			check_postion=1;
		}else if(best_time.trim().equals(getResources().getString(R.string.delivery_only_on_weekdays))){
			check_postion=2;
		}else if(best_time.trim().equals(getResources().getString(R.string.delivery_only_on_weekdays_or_holidays))){
			check_postion=3;
		}
		setTitleText(R.string.shipping_time);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent time = new Intent();
				time.putExtra("best_time",best_time);
				setResult(RESULT_OK,time);
				finish();
				
			}
		});
		initView();
	}
	
	private void initView(){
		shipping_check_1 =(RadioButton) findViewById(R.id.shipping_check_1);
		shipping_check_2 =(RadioButton) findViewById(R.id.shipping_check_2);
		shipping_check_3 =(RadioButton) findViewById(R.id.shipping_check_3);
		shipping_check_1.setOnCheckedChangeListener(this);
		shipping_check_2.setOnCheckedChangeListener(this);
		shipping_check_3.setOnCheckedChangeListener(this);
		// The listeners are attached before setChecked, so the initial check also runs
		// onCheckedChanged; because check_postion already matches, it only reassigns the same
		// values.
		setChecked();
	}
	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.shipping_check_1:
			// Unchecking the previous button fires this method again for that button before the
			// lines below run. The nested call still sees the old position, so it does not uncheck
			// anything further, and the assignments here then overwrite what it set. Example: at
			// position 1 the user taps button 2. Button 1 is unchecked and its callback sets
			// best_time to no restriction, then position becomes 2 and best_time becomes weekdays
			// only.
			if(check_postion!=1){
				setCheckedFalse();
			}
			check_postion=1;
			best_time = getResources().getString(R.string.delivery_time_no_restricted);
			break;
        case R.id.shipping_check_2:
        	if(check_postion!=2){
        		setCheckedFalse();
        	}
			check_postion=2;
			best_time = getResources().getString(R.string.delivery_only_on_weekdays);
			break;
        case R.id.shipping_check_3:
        	if(check_postion!=3){
        		setCheckedFalse();
        	}
			check_postion=3;
			best_time = getResources().getString(R.string.delivery_only_on_weekdays_or_holidays);
			break;
		}
		
	}
	
	/**
	 * Unchecks only the button at the current position, which is the one still checked before a
	 * new choice is applied.
	 */
	private void setCheckedFalse(){
		if(check_postion==1){
			shipping_check_1.setChecked(false);
		}else if(check_postion==2){
			shipping_check_2.setChecked(false);
		}else if(check_postion==3){
			shipping_check_3.setChecked(false);
		}
	}
	
	private void setChecked(){
		if(check_postion==1){
			shipping_check_1.setChecked(true);
		}else if(check_postion==2){
			shipping_check_2.setChecked(true);
		}else if(check_postion==3){
			shipping_check_3.setChecked(true);
		}
	}
}
