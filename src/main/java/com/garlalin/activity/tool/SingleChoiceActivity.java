/*
 * Lets the user pick one of three radio options and returns the chosen option's text to the
 * calling activity. The group's change listener keeps the latest choice in a field. Save puts that
 * field into the result intent and finishes; back finishes without setting a result. The screen
 * title comes from the "title" extra of the launching intent.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlalin.BaseActivity;
import com.garlalin.R;

/**
 * 单项选择
 */
public class SingleChoiceActivity extends BaseActivity {
	/**
	 * Request code for callers that start this screen for a result.
	 */
	public static final int SingleChoiceRequestCode = 127;
	private RadioGroup medication_frequency_rg;
	private RadioButton frequency_one, frequency_two, frequency_three;
	/**
	 * Holds the trimmed text of the checked button. If nothing is ever checked before save, it
	 * stays null and the "choices" extra carries null.
	 */
	private String choice;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.single_choice_layout);

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra("title");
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
				// The caller reads the selection under the "choices" key.
				intent.putExtra("choices", choice);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		initView();

	}

	private void initView() {
		medication_frequency_rg = (RadioGroup) findViewById(R.id.medication_frequency_rg);
		// The listener is attached before the three buttons are looked up. This works because the
		// callback reads those fields only when the check later changes, after initView has
		// finished.
		medication_frequency_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.frequency_one_rb:
					choice = frequency_one.getText().toString().trim();
					break;
				case R.id.frequency_two_rb:
					choice = frequency_two.getText().toString().trim();
					break;
				case R.id.frequency_three_rb:
					choice = frequency_three.getText().toString().trim();
					break;

				// Reached for any id other than the three buttons, for example -1 when the group's
				// check is cleared; the choice then falls back to the fixed default text.
				default:
					// 默认为一天一次
					choice = "一天一次";
					break;
				}
			}
		});
		frequency_one = (RadioButton) this.findViewById(R.id.frequency_one_rb);
		frequency_two = (RadioButton) this.findViewById(R.id.frequency_two_rb);
		frequency_three = (RadioButton) this.findViewById(R.id.frequency_three_rb);

	}

}
