/*
 * Shows the card-package layout with its title and a back button that finishes the screen; this
 * class loads no data.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class MyCardActivity extends BaseActivity {

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.my_card_package_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.my_card_package);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
