/*
 * Both hooks are empty, so this screen sets no layout and does no setup of its own.
 */
package com.garlalin.activity;

import android.os.Bundle;

import com.garlalin.BaseActivity;

public class GlucoseRecordsDetailActivity extends BaseActivity {

	@Override
	protected void setCurrentContentView() {
		
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		
	}

}
