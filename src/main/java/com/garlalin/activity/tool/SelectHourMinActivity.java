/*
 * Lets the user pick an hour and a minute with two NumberPickers, then returns the chosen time to
 * the activity that started it for a result. init reads the caller's tag, starting time and hour
 * bounds from the Intent, normalizes the time into value, and then builds the pickers in initView.
 * Each picker's change listener updates hour_value or min_value and rebuilds value, so value
 * tracks the current selection as zero-padded "HH:mm". Confirming returns value and the tag with
 * RESULT_OK.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.garlalin.BaseActivity;
import com.garlalin.R;

/**
 * 选择小时、分钟的自定义时间控件
 */
public class SelectHourMinActivity extends BaseActivity {
	/**
	 * 选择时间后返回的code
	 */
	public static final int SelectHourMinCode = 0x78;
	private NumberPicker hour_picker;
	private NumberPicker min_picker;
	private NumberPicker position1;
	private NumberPicker position2;
	/**
	 * Selected time as zero-padded "HH:mm". The OK button returns this field, not the pickers'
	 * values.
	 */
	private String value;
	/**
	 * Caller's tag, echoed back unchanged so the caller can tell which field the result belongs
	 * to; -1 when absent.
	 */
	private int name;
	private int hour_value;
	private int min_value;
	/**
	 * Hour bounds for hour_picker, defaulting to 0–23 when the Intent carries none.
	 */
	private int max_hour;
	private int min_hour;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.select_hour_min_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// 取消事件
		setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});
		// 完成事件，并回调startActivityForResult回传的值
		setTitleBtnRight(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("value", value);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// name是传入的标识，value是传入的一个时间值，如20:34
		name = this.getIntent().getIntExtra("name", -1);
		value = this.getIntent().getStringExtra("value");
		// 控件中小时可选最大时间和最小时间
		max_hour = this.getIntent().getIntExtra("max_hour", 23);
		min_hour = this.getIntent().getIntExtra("mim_hour", 0);
		// 没有传入有效时间时默认08:30
		if (value != null && value.contains(":")) {
			// Example: "20:34" splits into ["20","34"], giving hour 20 and minute 34; "8:5" is
			// rewritten as "08:05".
			String[] tt = value.split(":");
			hour_value = Integer.valueOf(tt[0]);
			min_value = Integer.valueOf(tt[1]);
			value = format(hour_value) + ":" + format(min_value);
		} else {
			hour_value = 8;
			min_value = 30;
			value = format(hour_value) + ":" + format(min_value);
		}
		initView();
	}

	/**
	 * 初始化控件<br/>
	 * <b>注意</b>NumberPicker和ScrollView等控件要setFocusable为false，否则在ScrollView中显示默认会获得焦点，弹出键盘
	 */
	private void initView() {
		position1 = (NumberPicker) findViewById(R.id.position1); // 只显示空白的占位View
		// A one-entry display array makes this picker show only a blank, so it serves as a spacer.
		position1.setDisplayedValues(new String[] { " " });
		position1.invalidate();
		position1.getChildAt(0).setFocusable(false);

		position2 = (NumberPicker) findViewById(R.id.position2); // 只显示空白的占位View
		position2.setDisplayedValues(new String[] { " " });
		position2.invalidate();
		position2.getChildAt(0).setFocusable(false);

		hour_picker = (NumberPicker) findViewById(R.id.hour_picker);
		hour_picker.getChildAt(0).setFocusable(false);
		hour_picker.setMaxValue(max_hour);
		hour_picker.setMinValue(min_hour);
		// Pads single digits so 7 shows as 07, matching the returned string.
		hour_picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				String tmpStr = String.valueOf(value);
				if (value < 10) {
					tmpStr = "0" + tmpStr;
				}
				return tmpStr;
			}
		});
		hour_picker.setValue(hour_value);
		hour_picker.invalidate();
		hour_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				hour_value = newVal;
				// The minute comes from min_value rather than min_picker, so the two listeners
				// together keep the stored pair consistent.
				value = format(hour_value) + ":" + format(min_value);
			}
		});
		min_picker = (NumberPicker) findViewById(R.id.min_picker);
		min_picker.getChildAt(0).setFocusable(false);
		// Minutes always span 0–59, whatever the hour bounds are.
		min_picker.setMaxValue(59);
		min_picker.setMinValue(0);
		min_picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				String tmpStr = String.valueOf(value);
				if (value < 10) {
					tmpStr = "0" + tmpStr;
				}
				return tmpStr;
			}
		});
		min_picker.setValue(min_value);
		min_picker.invalidate();
		min_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				min_value = newVal;
				value = format(hour_value) + ":" + format(min_value);
			}
		});
	}

    /**
     * Zero-pads values below 10 to two digits, e.g. 5 becomes "05"; values of 10 and up are
     * returned as they are.
     */
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }
}
