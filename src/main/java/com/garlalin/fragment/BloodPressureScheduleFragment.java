/*
 * Shows blood pressure summary cards for two reading types, morning and day, which the user
 * switches with a pair of radio-button tabs. Each type has its own server summary cached in
 * morning_info or day_info, plus a flag that tells whether that summary has been written into the
 * current views. setDefault and change_view pick the visible layout and restyle the tabs. They
 * then either reuse the cache or call loadData, whose callback stores the parsed summary and fills
 * the matching card through setCardView. An OK activity result or a call to update() fetches again
 * only the type currently shown.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.bean.BloodPressureInfoSchedule;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

/**
 * Must be hosted in BloodPressureActivity, because setCurrentContentView casts the host activity
 * to that type.
 */
public class BloodPressureScheduleFragment extends BloodPressureBaseFragment {
	private RadioGroup diary_group_tab;
	private RadioButton morning_diary, day_diary;
	/**
	 * Text views of the morning card. Each of day, week, month and year has a peak, a total count,
	 * a morning count and an unsatisfied count; week, month and year also have a max and a min.
	 */
	private TextView morning_day_high_max, morning_day_count,
			morning_day_morning_count, morning_day_unsatisfy_count,
			morning_week_high_max, morning_week_count,
			morning_week_morning_count, morning_week_unsatisfy_count,
			morning_month_high_max, morning_month_count,
			morning_month_morning_count, morning_month_unsatisfy_count,
			morning_year_high_max, morning_year_count,
			morning_year_morning_count, morning_year_unsatisfy_count,
			morning_week_max, morning_week_min, morning_month_max,
			morning_month_min, morning_year_max, morning_year_min;

	/**
	 * Text views of the day card: the same periods as the morning card, but without a morning
	 * count.
	 */
	private TextView day_day_high_max, day_day_count, day_day_unsatisfy_count,
			day_week_high_max, day_week_count, day_week_unsatisfy_count,
			day_month_high_max, day_month_count, day_month_unsatisfy_count,
			day_year_high_max, day_year_count, day_year_unsatisfy_count,
			day_week_max, day_week_min, day_month_max, day_month_min,
			day_year_max, day_year_min;
	private LinearLayout morning_diary_ly, day_diary_ly;
	/**
	 * Last parsed summary for each type; these outlive the views, so a rebuilt view can be filled
	 * without a request.
	 */
	private BloodPressureInfoSchedule morning_info, day_info;
	/**
	 * Type of the visible tab. It is null until setDefault first runs, which then chooses morning.
	 */
	private String current_type;// 时间列表类型
	/**
	 * True once setCardView has filled that type's card in the current views. Both flags are reset
	 * when the views are rebuilt and after an OK activity result.
	 */
	private boolean morning_init, day_init;// 初始化tab标记
	private final String morning_type = "morning";// 晨间类型
	private final String day_type = "day";// 日常类型

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.blood_pressure_schedule_layout, container, false);
		setCurrentActivity((BloodPressureActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// A fresh view has just been inflated, so any cached summary must be written into it
		// again; clearing the flags lets setDefault do that.
		morning_init = false;
		day_init = false;
		initView(view);
	}

	private void initView(View view) {
		morning_day_high_max = (TextView) view.findViewById(R.id.morning_day_high_max);
		morning_day_count = (TextView) view.findViewById(R.id.morning_day_count);
		morning_day_morning_count = (TextView) view.findViewById(R.id.morning_day_morning_count);
		morning_day_unsatisfy_count = (TextView) view.findViewById(R.id.morning_day_unsatisfy_count);

		morning_week_high_max = (TextView) view.findViewById(R.id.morning_week_high_max);
		morning_week_count = (TextView) view.findViewById(R.id.morning_week_count);
		morning_week_morning_count = (TextView) view.findViewById(R.id.morning_week_morning_count);
		morning_week_unsatisfy_count = (TextView) view.findViewById(R.id.morning_week_unsatisfy_count);
		morning_week_max = (TextView) view.findViewById(R.id.morning_week_max);
		morning_week_min = (TextView) view.findViewById(R.id.morning_week_min);

		morning_month_high_max = (TextView) view.findViewById(R.id.morning_month_high_max);
		morning_month_count = (TextView) view.findViewById(R.id.morning_month_count);
		morning_month_morning_count = (TextView) view.findViewById(R.id.morning_month_morning_count);
		morning_month_unsatisfy_count = (TextView) view.findViewById(R.id.morning_month_unsatisfy_count);
		morning_month_max = (TextView) view.findViewById(R.id.morning_month_max);
		morning_month_min = (TextView) view.findViewById(R.id.morning_month_min);

		morning_year_high_max = (TextView) view.findViewById(R.id.morning_year_high_max);
		morning_year_count = (TextView) view.findViewById(R.id.morning_year_count);
		morning_year_morning_count = (TextView) view.findViewById(R.id.morning_year_morning_count);
		morning_year_unsatisfy_count = (TextView) view.findViewById(R.id.morning_year_unsatisfy_count);
		morning_year_max = (TextView) view.findViewById(R.id.morning_year_max);
		morning_year_min = (TextView) view.findViewById(R.id.morning_year_min);

		day_day_high_max = (TextView) view.findViewById(R.id.day_day_high_max);
		day_day_count = (TextView) view.findViewById(R.id.day_day_count);
		day_day_unsatisfy_count = (TextView) view.findViewById(R.id.day_day_unsatisfy_count);

		day_week_high_max = (TextView) view.findViewById(R.id.day_week_high_max);
		day_week_count = (TextView) view.findViewById(R.id.day_week_count);
		day_week_unsatisfy_count = (TextView) view.findViewById(R.id.day_week_unsatisfy_count);
		day_week_max = (TextView) view.findViewById(R.id.day_week_max);
		day_week_min = (TextView) view.findViewById(R.id.day_week_min);

		day_month_high_max = (TextView) view.findViewById(R.id.day_month_high_max);
		day_month_count = (TextView) view.findViewById(R.id.day_month_count);
		day_month_unsatisfy_count = (TextView) view.findViewById(R.id.day_month_unsatisfy_count);
		day_month_max = (TextView) view.findViewById(R.id.day_month_max);
		day_month_min = (TextView) view.findViewById(R.id.day_month_min);

		day_year_high_max = (TextView) view.findViewById(R.id.day_year_high_max);
		day_year_count = (TextView) view.findViewById(R.id.day_year_count);
		day_year_unsatisfy_count = (TextView) view.findViewById(R.id.day_year_unsatisfy_count);
		day_year_max = (TextView) view.findViewById(R.id.day_year_max);
		day_year_min = (TextView) view.findViewById(R.id.day_year_min);

		diary_group_tab = (RadioGroup) view.findViewById(R.id.diary_group_tab);
		morning_diary = (RadioButton) view.findViewById(R.id.morning_diary);
		day_diary = (RadioButton) view.findViewById(R.id.day_diary);
		morning_diary_ly = (LinearLayout) view.findViewById(R.id.morning_diary_ly);
		day_diary_ly = (LinearLayout) view.findViewById(R.id.day_diary_ly);
		// Clicks, not checked-change events, drive switching; change_view ignores a click on the
		// tab already shown.
		morning_diary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				change_view(morning_type);
			}
		});
		day_diary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				change_view(day_type);
			}
		});
		setDefault();
	}

	/**
	 * Restores the remembered tab, or morning on first use. Example: if the fragment kept
	 * current_type "day" and day_info across a view rebuild, init has cleared day_init, so the day
	 * card is redrawn from the cache with no request.
	 */
	private void setDefault() {
		if (current_type == null || current_type.equals(morning_type)) {
			// 显示晨间
			morning_diary_ly.setVisibility(View.VISIBLE);
			day_diary_ly.setVisibility(View.GONE);
			diary_group_tab.check(R.id.morning_diary);
			// Paint.setFlags replaces all paint flags. Giving the selected tab UNDERLINE_TEXT_FLAG
			// and the other tab ANTI_ALIAS_FLAG therefore moves the underline, and setAntiAlias
			// then adds antialiasing back to the selected tab.
			morning_diary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			morning_diary.getPaint().setAntiAlias(true);// 去除锯齿
			day_diary.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			day_diary.getPaint().setAntiAlias(true);// 去除锯齿
			morning_diary.invalidate();
			day_diary.invalidate();
			current_type = morning_type;
			// With no cached summary, a fetch is started and its callback fills the card. When the
			// cache exists and the flag is still set, the views already show it.
			if (morning_info == null) {
				morning_init = false;
				loadData(morning_type);
			} else {
				if (!morning_init) {
					setCardView(morning_type, morning_info);
				}
			}
		} else {
			// 显示日常
			day_diary_ly.setVisibility(View.VISIBLE);
			morning_diary_ly.setVisibility(View.GONE);
			diary_group_tab.check(R.id.day_diary);
			day_diary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			day_diary.getPaint().setAntiAlias(true);// 去除锯齿
			morning_diary.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			morning_diary.getPaint().setAntiAlias(true);// 去除锯齿
			morning_diary.invalidate();
			day_diary.invalidate();
			current_type = day_type;
			if (day_info == null) {
				day_init = false;
				loadData(day_type);
			} else {
				if (!day_init) {
					setCardView(day_type, day_info);
				}
			}
		}
	}

	/**
	 * Fetches the visible type again without clearing its flag; setCardView sets the flag again
	 * when the data arrives.
	 */
	public void update() {
		loadData(current_type);
	}

	/**
	 * Acts only when the clicked type differs from current_type. It then restyles the tabs, swaps
	 * the layouts, and loads or redraws the newly shown card by the same rules as setDefault.
	 */
	private void change_view(String type) {
		if (morning_type.equals(type)) {
			if (current_type != type) {
				morning_diary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				morning_diary.getPaint().setAntiAlias(true);// 去除锯齿
				day_diary.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				day_diary.getPaint().setAntiAlias(true);// 去除锯齿
				morning_diary.invalidate();
				day_diary.invalidate();
				current_type = type;
				morning_diary_ly.setVisibility(View.VISIBLE);
				day_diary_ly.setVisibility(View.GONE);
				// Example: onActivityResult cleared both flags while morning was shown. Switching
				// to day then finds day_info set and day_init false, so the day card is redrawn
				// from the older cached summary and not fetched again.
				if (morning_info == null) {
					morning_init = false;
					loadData(morning_type);
				} else {
					if (!morning_init) {
						setCardView(morning_type, morning_info);
					}
				}
			}
		} else if (day_type.equals(type)) {
			if (current_type != type) {
				morning_diary.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				morning_diary.getPaint().setAntiAlias(true);// 去除锯齿
				day_diary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				day_diary.getPaint().setAntiAlias(true);// 去除锯齿
				day_diary.invalidate();
				morning_diary.invalidate();
				current_type = type;
				morning_diary_ly.setVisibility(View.GONE);
				day_diary_ly.setVisibility(View.VISIBLE);
				if (day_info == null) {
					day_init = false;
					loadData(day_type);
				} else {
					if (!day_init) {
						setCardView(day_type, day_info);
					}
				}
			}
		}
	}

	/**
	 * type is final, so the callback stores and draws the response under the type that was
	 * requested. If the user has switched tabs in the meantime, the hidden card is filled.
	 */
	private void loadData(final String type) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					// Only a zero success code with an object under "data" updates a cache. A
					// missing object or a non-zero code shows the server message, and a null parse
					// result shows a fixed parse-failure toast.
					if (success == 0) {
						JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							BloodPressureInfoSchedule info = gson.fromJson(
									data.toString(),
									new TypeToken<BloodPressureInfoSchedule>() {
									}.getType());
							if (info != null) {
								if (morning_type.equals(type)) {
									morning_info = info;
								} else if (day_type.equals(type)) {
									day_info = info;
								}
								setCardView(type, info);
							} else {
								Toast.makeText(getActivity(), "解析出错",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int percent_progress, int real_progress) {

			}

			// Transport errors are ignored: no toast is shown and the flags and caches stay
			// unchanged, so a later tab switch with an empty cache sends a new request.
			@Override
			public void onError(HttpError httpError) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// The acktype query parameter carries the tab type, which this class passes as "morning"
		// or "day".
		httpSetting.setFunctionId("hypertension_redaction/combined_dairy"
				+ "?acktype=" + type);
		httpSetting.setUrl("https://server.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * Sets the init flag first, then fills every text view of the chosen card from the day, week,
	 * month and year sections of info. Any other type string changes nothing. Each section's
	 * getters are called directly, so all four sections must be non-null.
	 */
	private void setCardView(String type, BloodPressureInfoSchedule info) {
		if (morning_type.equals(type)) {
			morning_init = true;
			// On the morning card, the peak and the week, month and year max all read getMax; the
			// total reads getAll_count and the morning count reads getCount.
			morning_day_high_max.setText(info.getDay().getMax());
			morning_day_count.setText(info.getDay().getAll_count());
			morning_day_morning_count.setText(info.getDay().getCount());
			morning_day_unsatisfy_count.setText(info.getDay()
					.getUnsatisfy_count());
			morning_week_high_max.setText(info.getWeek().getMax());
			morning_week_count.setText(info.getWeek().getAll_count());
			morning_week_morning_count.setText(info.getWeek().getCount());
			morning_week_unsatisfy_count.setText(info.getWeek()
					.getUnsatisfy_count());
			morning_week_max.setText(info.getWeek().getMax());
			morning_week_min.setText(info.getWeek().getMin());
			morning_month_high_max.setText(info.getMonth().getMax());
			morning_month_count.setText(info.getMonth().getAll_count());
			morning_month_morning_count.setText(info.getMonth().getCount());
			morning_month_unsatisfy_count.setText(info.getMonth()
					.getUnsatisfy_count());
			morning_month_max.setText(info.getMonth().getMax());
			morning_month_min.setText(info.getMonth().getMin());
			morning_year_high_max.setText(info.getYear().getMax());
			morning_year_count.setText(info.getYear().getAll_count());
			morning_year_morning_count.setText(info.getYear().getCount());
			morning_year_unsatisfy_count.setText(info.getYear()
					.getUnsatisfy_count());
			morning_year_max.setText(info.getYear().getMax());
			morning_year_min.setText(info.getYear().getMin());
		} else if (day_type.equals(type)) {
			day_init = true;
			// The day card reads the all_ fields: getAll_max for both peak and max, getAll_min for
			// the min and getAll_count for the count.
			day_day_high_max.setText(info.getDay().getAll_max());
			day_day_count.setText(info.getDay().getAll_count());
			day_day_unsatisfy_count.setText(info.getDay().getUnsatisfy_count());
			day_week_high_max.setText(info.getWeek().getAll_max());
			day_week_count.setText(info.getWeek().getAll_count());
			day_week_unsatisfy_count.setText(info.getWeek()
					.getUnsatisfy_count());
			day_week_max.setText(info.getWeek().getAll_max());
			day_week_min.setText(info.getWeek().getAll_min());
			day_month_high_max.setText(info.getMonth().getAll_max());
			day_month_count.setText(info.getMonth().getAll_count());
			day_month_unsatisfy_count.setText(info.getMonth()
					.getUnsatisfy_count());
			day_month_max.setText(info.getMonth().getAll_max());
			day_month_min.setText(info.getMonth().getAll_min());
			day_year_high_max.setText(info.getYear().getAll_max());
			day_year_count.setText(info.getYear().getAll_count());
			day_year_unsatisfy_count.setText(info.getYear()
					.getUnsatisfy_count());
			day_year_max.setText(info.getYear().getAll_max());
			day_year_min.setText(info.getYear().getAll_min());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, clears both flags and fetches again only the
		// visible type; the other type keeps its cache.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			morning_init = false;
			day_init = false;
			loadData(current_type);
		}
	}
}
