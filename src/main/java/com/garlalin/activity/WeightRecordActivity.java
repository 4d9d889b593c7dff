/*
 * Shows weight history in two tabs, a record list and a line chart, which share one content
 * container. Each fragment is created the first time its tab is picked and kept in a field for
 * reuse. The radio group's listener drives every switch. show() keeps a fragment that is already
 * attached from being committed again.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.fragment.WeightLineChartFragment;
import com.garlalin.fragment.WeightRecordFragment;

/**
 * 体重历史：记录列表和趋势图两个标签
 */
public class WeightRecordActivity extends BaseActivity {

	private WeightRecordFragment recordFragment;
	private WeightLineChartFragment lineChartFragment;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.weight_record_activity_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("体重记录");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup tabs = (RadioGroup) findViewById(R.id.weight_record_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.weight_record_tab_chart) {
					// The instance is kept so a later switch back reuses it, and show() can
					// recognise it through isAdded.
					if (lineChartFragment == null) {
						lineChartFragment = new WeightLineChartFragment();
					}
					show(lineChartFragment);
				} else {
					if (recordFragment == null) {
						recordFragment = new WeightRecordFragment();
					}
					show(recordFragment);
				}
			}
		});
		// Checking the list tab here fires the listener, so the record list is the first fragment
		// shown.
		tabs.check(R.id.weight_record_tab_list);
	}

	private void show(Fragment fragment) {
		// RadioGroup.check 会触发两次；support-v4 r7 里 fragment 替换自己会被移除
		getSupportFragmentManager().executePendingTransactions();
		if (fragment.isAdded()) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.weight_record_content, fragment).commit();
	}
}
