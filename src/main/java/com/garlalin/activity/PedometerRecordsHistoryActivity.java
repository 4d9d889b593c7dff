/*
 * Shows the pedometer history layout with a title and a back button that finishes the screen.
 * initView loads nothing, so only the layout's own content appears.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class PedometerRecordsHistoryActivity extends BaseActivity {

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.pedometer_records_history_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("历史记录");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
	}
}
