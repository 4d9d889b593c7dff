/*
 * Picks a date, a time or both and returns the choice as a formatted string. Intent extras set the
 * key to echo back, the starting value, which pickers to show, and optional min and max dates. The
 * display flags choose the format pattern, and that same pattern parses the starting value and
 * formats the result. Picker listeners keep the year, month, day, hour and minute fields current,
 * and the OK button builds the result from them.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.tool.DPIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期页面
 * 
 * 
 */
public class SelectDateActivity extends BaseActivity {
	public static final int SelectDateRequestCode = 104;
	private DatePicker date_picker;
	private TimePicker time_picker;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;
	private SimpleDateFormat sdf;
	/**
	 * Holds the caller's starting text first and the formatted result after OK.
	 */
	private String value;
	/**
	 * Returned unchanged so the caller can match the result to the field it opened this page for.
	 */
	private String name;// key值
	private long currentDate;// 当前手机系统日期
	/**
	 * Defaults to currentDate, and initView applies a max date only when the caller's value
	 * differs from that default.
	 */
	private long maxDate;// 允许的最大日期
	private long minDate;// 允许的最小日期
	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar counts Sunday as 1, so Sunday maps to index 0.
	 */
	private String[] weekstring = new String[] { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };// 标题显示的星期名称
	private boolean display_date = true;
	private boolean display_time = true;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.select_date_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Month stays 0-based here as in Calendar, so a picker month of 0 formats as "01";
				// seconds are left from now but the pattern drops them.
				calendar.set(year, month, day, hour, min);
				value = sdf.format(calendar.getTime());
				Intent intent = new Intent();
				intent.putExtra("value", value);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		name = getIntent().getStringExtra("name");
		value = getIntent().getStringExtra("value");
		display_date = getIntent().getBooleanExtra("display_date",true);
		display_time = getIntent().getBooleanExtra("display_time",true);
		// Both flags give "yyyy-MM-dd HH:mm", date only gives "yyyy-MM-dd", time only gives
		// "HH:mm".
		if(display_date&&display_time){
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else if(display_date){
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}else if(display_time){
			sdf = new SimpleDateFormat("HH:mm");
		}
		currentDate = System.currentTimeMillis();
		maxDate = getIntent().getLongExtra("maxDate", currentDate);
		minDate = getIntent().getLongExtra("minDate", 0);
		// A value that fails to parse with the chosen pattern falls back to the current time, the
		// same as no value.
		if (value != null && !value.trim().equals("")) {
			Calendar calendar = Calendar.getInstance();
			try {
				Date date = sdf.parse(value);
				calendar.setTime(date);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				min = calendar.get(Calendar.MINUTE);
			} catch (ParseException e) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				min = calendar.get(Calendar.MINUTE);
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);
		}
		initView();
	}

	private void initView() {
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		// The default of 0 means no lower bound is set.
		if (minDate > 0) {
			date_picker.setMinDate(minDate);
		}
		if (maxDate != currentDate) {
			date_picker.setMaxDate(maxDate);
		}
		// The listener fires only on change, so the weekday title is first shown after the user
		// moves the date.
		date_picker.init(year, month, day,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Written back to the fields because the OK handler reads them, not the
						// pickers.
						SelectDateActivity.this.year = year;
						SelectDateActivity.this.month = monthOfYear;
						SelectDateActivity.this.day = dayOfMonth;

						Calendar calendar = Calendar.getInstance();
						calendar.set(SelectDateActivity.this.year,
								SelectDateActivity.this.month,
								SelectDateActivity.this.day);
						int week = calendar.get(Calendar.DAY_OF_WEEK);
						setTitleText(weekstring[week - 1]);
					}
				});
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		// 24-hour view matches the HH pattern, so hours from 0 to 23 pass through without
		// conversion.
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(hour);
		time_picker.setCurrentMinute(min);
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view,
							int hourOfDay, int minute) {
						SelectDateActivity.this.hour = hourOfDay;
						SelectDateActivity.this.min = minute;
					}
				});
		if(display_date){
			date_picker.setVisibility(View.VISIBLE);
		}else{
			date_picker.setVisibility(View.GONE);
		}
		if(display_time){
			time_picker.setVisibility(View.VISIBLE);
		}else{
			time_picker.setVisibility(View.GONE);
		}
		DPIUtils.resizePikcer(date_picker);
		DPIUtils.resizePikcer(time_picker);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every close, cancel or OK, so both exits slide out towards the bottom.
		overridePendingTransition(R.anim.abc_slide_out_bottom, 0);
	}
}
