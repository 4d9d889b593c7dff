/*
 * Lets the user edit a multi-choice list and hands it back to the caller. The items arrive under
 * "choices" and a label under "title". The adapter holds the list while the user changes it. Save
 * returns the adapter's list and the title with RESULT_OK; the back button finishes with no
 * result.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MultiChoiceAdapter;
import com.garlalin.bean.MultiChoiceInfo;

import java.util.ArrayList;

/**
 * 多选值页面
 * 
 */
public class MultiChoiceActivity extends BaseActivity {
	/**
	 * Request code that callers pass to startActivityForResult to recognise this page's result.
	 */
	public static final int MultiChoiceRequestCode = 125;

	private ListView choice_list;
	private MultiChoiceAdapter adapter;
	private String title;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.multi_choice_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("title");
		// The caller's title is displayed and returned unchanged on save, so the caller knows
		// which field the list belongs to.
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
				// The edited list is returned under the same "choices" key it was read from.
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
		adapter = new MultiChoiceAdapter(this);
		choice_list.setAdapter(adapter);
		// Without incoming items the list simply starts empty.
		if (data != null && data.size() > 0) {
			adapter.addData(data);
		}
	}
}
