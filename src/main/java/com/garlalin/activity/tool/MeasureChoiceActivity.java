/*
 * Shows a list of choice items and returns the edited list for a measure reminder setting. The
 * caller passes the items under "choices" and a title under "title". The adapter holds the list
 * while the user edits it. Save returns both extras with RESULT_OK; back finishes without a
 * result.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MeasureChoiceAdapter;
import com.garlalin.bean.MultiChoiceInfo;

import java.util.ArrayList;

/**
 * 指标提醒时间段点选页面
 * 
 */
public class MeasureChoiceActivity extends BaseActivity {
	/**
	 * Request code that callers pass to startActivityForResult to recognise this page's result.
	 */
	public static final int MeasureChoiceRequestCode = 125;

	private ListView choice_list;
	private MeasureChoiceAdapter adapter;
	private String title;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.set_measure_repeat_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("title");
		// The title from the caller is shown and echoed back on save so the caller can tell which
		// setting was edited.
		setTitleText(title);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The adapter's current list goes back under the same "choices" key it arrived
				// under.
				intent.putExtra("choices", adapter.getData());
				intent.putExtra("title", title);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		initView();
	}

	private void initView() {
		ArrayList<MultiChoiceInfo> data = getIntent()
				.getParcelableArrayListExtra("choices");
		choice_list = (ListView) findViewById(R.id.choice_list);
		adapter = new MeasureChoiceAdapter(this);
		choice_list.setAdapter(adapter);
		// A missing or empty list leaves the adapter empty rather than failing.
		if (data != null && data.size() > 0) {
			adapter.addData(data);
		}
	}
}
