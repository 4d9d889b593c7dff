/*
 * Lets the user edit a medication dose and its unit, then returns both to the calling screen. The
 * caller's dose, unit and id extras prefill the screen, falling back to "1" and the first entry of
 * defaultUnitValue. Tapping the unit row opens SelectStringActivity with the unit choices, and
 * onActivityResult writes the chosen value into the unit label. Save returns the current texts
 * plus the unchanged id with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectStringActivity;

public class MedicationDoseActivity extends BaseActivity {
	private RelativeLayout drug_unit_layout;
	private TextView drug_unit;
	private EditText drug_dose;
	private String dose;
	private String unit;
	private int id;
	/**
	 * Unit choices offered to the picker; the first entry is also the default when the caller
	 * sends no unit.
	 */
	private final String[] defaultUnitValue = new String[] { "片", "U", "克",
			"毫克", "毫升", "支", "滴", "枚", "块", "喷", "粒", "袋", "包", "盒", "瓶" };
	public static final int MedicationDoseRequestCode = 112;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.medication_dose);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		dose = intent.getStringExtra("dose");
		unit = intent.getStringExtra("unit");
		// The id defaults to 0 when the extra is absent and is only echoed back on save.
		id = intent.getIntExtra("id", 0);

		setTitleText(R.string.dose);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is built from the on-screen text, so edits to either field are
				// returned even if the picker was never used.
				Intent intent = new Intent();
				intent.putExtra("unit", drug_unit.getText().toString());
				intent.putExtra("dose", drug_dose.getText().toString());
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		initView();
	}

	private void initView() {
		drug_unit_layout = (RelativeLayout) findViewById(R.id.drug_unit_layout);
		drug_unit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unit text is highlighted while the picker is open and set back to the normal
				// color when a unit comes back.
				drug_unit.setTextColor(getResources().getColor(
						R.color.highlight_blue_text_color));
				Intent intent = new Intent(MedicationDoseActivity.this,
						SelectStringActivity.class);
				// The name extra acts as a tag: onActivityResult only applies results whose name
				// equals this same label.
				intent.putExtra("name", "单位");
				intent.putExtra("display", defaultUnitValue);
				intent.putExtra("value", drug_unit.getText().toString());
				startActivityForResult(intent, SelectStringActivity.SelectStringRequestCode);
			}
		});

		drug_dose = (EditText) findViewById(R.id.drug_dose);
		if (dose != null) {
			drug_dose.setText(dose);
		} else {
			drug_dose.setText("1");
		}
		drug_unit = (TextView) findViewById(R.id.drug_unit);
		if (unit != null) {
			drug_unit.setText(unit);
		} else {
			drug_unit.setText("片");
		}

		// Highlights the dose field only while it has focus.
		drug_dose.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					drug_dose.setTextColor(getResources().getColor(
							R.color.highlight_blue_text_color));
				} else {
					drug_dose.setTextColor(getResources().getColor(
							R.color.item_text_color));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SelectStringActivity.SelectStringRequestCode) {
			String name = data.getStringExtra("name");
			String value = data.getStringExtra("value");
			// Results carrying any other name are ignored, so only the unit label can change here.
			if ("单位".equals(name)) {
				drug_unit.setText(value);
				drug_unit.setTextColor(getResources().getColor(
						R.color.item_text_color));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
