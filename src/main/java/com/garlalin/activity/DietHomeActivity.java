/*
 * Shows one day's diet record with a calorie meter, meal groups and a month calendar, and lets the
 * user step between days, add meals and open detail screens. The shown day lives in the shared
 * field time, in seconds. Every navigation path (day buttons, calendar cell pick, back to today)
 * updates time and the title text first, then calls loadData, and where the calendar is open also
 * loadMonthDietRecoed. loadData asks the server for that day and passes the parsed FoodRecordInfo
 * to setData, which fills the list and drives drawCurrentColors. The next-day and next-month
 * buttons are re-enabled or disabled after each move so the user cannot step past the current day
 * or month.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.adapter.CalendarAdapter;
import com.garlalin.adapter.FoodRecordAdapter;
import com.garlalin.bean.FoodRecordInfo;
import com.garlalin.bean.MonthDietRecord;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyExpandableListView;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 饮食首页面
 * 
 */
public class DietHomeActivity extends BaseActivity implements
		CalendarAdapter.SelectCalendar {
	/**
	 * Also sent as the "from" extra when opening the basic-info screen.
	 */
	public static final String TAG = "DietHomeActivity";
	private static final int deleteItem = 1;
	private static final int addIntem = 2;
	/**
	 * Request code checked in onActivityResult; the basic-info screen opened from loadData uses
	 * the same value 3.
	 */
	private static final int editIntem = 3;
	private FoodRecordAdapter adapter;

	private MyExpandableListView food_record;
	private TextView no_result;
	private TextView snack;
	/**
	 * Start of the shown day as seconds since the epoch; multiply by 1000 before handing it to
	 * Date or SimpleDateFormat.
	 */
	private long time;
	private TextView budget_energy;
	private TextView englobe_energy;
	private TextView consume_energy;
	private TextView can_eat_hint;
	private TextView energy_num;
	private LayoutInflater inflater;
	private TextView add_morning, add_afternoon, add_night;
	private PopupWindow menuWindow;
	private View layout;
	private LinearLayout result_ly;
	private TextView up_month;
	private TextView down_month;
	private TextView current_month;
	private GridView list_calendar;
	private Button back_today;
	private CalendarAdapter calendarAdapter;

	private View calendar;
	private TextView aniam;
	private View half_white;
	private View progress;
	/**
	 * Last record returned by loadData; stays null until a load succeeds with data, and the
	 * analysis button checks it.
	 */
	private FoodRecordInfo info;
	private View title;
	private Button left_btn;
	private Button up_day;
	private Button down_day;
	private TextView title_text;
	private Button view_analysis;
	private PullToRefreshScrollView ptr_sv;
	private long month;
	/**
	 * Read from the launching intent; decides whether the back button restarts MainActivity or
	 * just finishes.
	 */
	private boolean back_to_health_center = false;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.diet_home_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		back_to_health_center = getIntent().getBooleanExtra("back_to_health_center", false);
		initView();
		// The first load shows the progress bar; later silent reloads pass false.
		loadData(true);
	}

	@Override
	protected void onResume() {
		// Another screen sets this cache flag to "YES" when the day's data changed; removing it
		// before reloading makes the reload happen once per flag.
		String refresh = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
		if(!StringUtils.isEmpty(refresh) && (refresh.equals("YES"))){
			DirectAccessLruCache.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
			loadData(false);
		}
		
		super.onResume();
	}

	private void initView() {
		can_eat_hint = (TextView) findViewById(R.id.can_eat_hint);
		half_white = findViewById(R.id.half_white);
		progress = findViewById(R.id.progress);
		aniam = (TextView) findViewById(R.id.aniam);
		result_ly = (LinearLayout) findViewById(R.id.result_ly);
		view_analysis = (Button) findViewById(R.id.view_analysis);
		view_analysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a loaded record there is no diet_rec_id to pass, so a toast is shown
				// instead.
				if (info != null) {
					Intent analysis = new Intent(getCurrentActivity(),
							DietAnalysisActivity.class);
					analysis.putExtra("diet_rec_id", info.getDiet_rec_id());
					analysis.putExtra("date_time", time);
					startActivity(analysis);
				} else {
					Toast.makeText(getCurrentActivity(),
							"没有饮食记录，请去记录您的每日饮食", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ptr_sv = (PullToRefreshScrollView) findViewById(R.id.ptr_sv);
		// Only pull-down from the top triggers a refresh, which reloads the current day with the
		// progress bar.
		ptr_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData(true);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {

			}
		});
		snack = (TextView) findViewById(R.id.snack);
		
		 title = findViewById(R.id.title);
		 left_btn = (Button) title.findViewById(R.id.left_btn);
		 up_day = (Button) title.findViewById(R.id.up_day);
		 down_day = (Button) title.findViewById(R.id.down_day);
		 title_text = (TextView) title.findViewById(R.id.title_text);
		 right_btn = (Button) title.findViewById(R.id.right_btn);
		 right_btn.setOnClickListener(new View.OnClickListener() {
		 	
		 	@Override
		 	public void onClick(View v) {
		 		Intent intent = new Intent(getCurrentActivity(), UserBasicInfoActivity.class);
		 		intent.putExtra("from", TAG);
		 		startActivity(intent);
		 	}
		 });
		 title_text.setText("今天");
		 // Opens on today; the title shows "今天" rather than a date string, and the day buttons map
		 // it back to a date.
		 time = new Date().getTime() / 1000;
		 left_btn.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 // When opened from the health centre, back returns to MainActivity with init_tag
				 // 2. CLEAR_TOP removes any screens stacked above it.
				 if (back_to_health_center) {
					 Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
					 intent.putExtra("init_tag", 2);
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(intent);
					 finish();
				 } else {
					 finish();
				 }
			 }
		 });
		energy_num = (TextView) findViewById(R.id.energy_num);
		budget_energy = (TextView) findViewById(R.id.budget_energy);
		englobe_energy = (TextView) findViewById(R.id.englobe_energy);
		consume_energy = (TextView) findViewById(R.id.consume_energy);
		no_result = (TextView) findViewById(R.id.no_result);
		food_record = (MyExpandableListView) findViewById(R.id.food_record);
		adapter = new FoodRecordAdapter(getCurrentActivity());
		food_record.setAdapter(adapter);
		// Returning true consumes the click so groups never collapse; setData expands every group
		// after each load.
		food_record
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						Intent group = new Intent(getCurrentActivity(),
								DietGroupActivity.class);
						group.putExtra("groupPosition", groupPosition);
						group.putExtra("group",
								adapter.getGroup(groupPosition));
						group.putParcelableArrayListExtra("child",
								adapter.getAllChild(groupPosition));
						group.putExtra("diet_rec_id",
								adapter.getDiet_rec_id());
						startActivityForResult(group, 1);
						return true;
					}
				});
		food_record
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Child type 3 opens the photo viewer with the raw child; any other type
						// opens the food editor with the shown time. Both use request code 1,
						// which onActivityResult does not act on beyond super.
						if (adapter.getChildType(groupPosition, childPosition) == 3) {
							Intent edit_food = new Intent(
									getCurrentActivity(),
									ViewPhotoActivity.class);
							edit_food.putExtra("info", adapter.getChild(
									groupPosition, childPosition));
							edit_food.putExtra("groupPosition", groupPosition);
							edit_food.putExtra("childPosition", childPosition);
							edit_food.putExtra("diet_rec_id",
									adapter.getDiet_rec_id());
							edit_food.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(edit_food, 1);
						} else {
							Intent edit_food = new Intent(
									getCurrentActivity(),
									EditFoodActivity.class);
							edit_food.putExtra("ingredient_sum_info", adapter
									.getChild(groupPosition, childPosition));
							edit_food.putExtra("groupPosition", groupPosition);
							edit_food.putExtra("childPosition", childPosition);
							edit_food.putExtra("time", time);
							edit_food.putExtra("diet_rec_id",
									adapter.getDiet_rec_id());
							edit_food.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(edit_food, 1);
						}
						return true;
					}
				});

		calendar = findViewById(R.id.calendar);
		up_month = (TextView) calendar.findViewById(R.id.up_month);
		down_month = (TextView) calendar.findViewById(R.id.down_month);
		current_month = (TextView) calendar.findViewById(R.id.current_month);
		list_calendar = (GridView) calendar.findViewById(R.id.list_calendar);
		back_today = (Button) calendar.findViewById(R.id.back_today);

		calendarAdapter = new CalendarAdapter(getCurrentActivity());
		calendarAdapter.setSelectedListener(this);
		list_calendar.setAdapter(calendarAdapter);
		up_month.setText("<");
		down_month.setText(">");
		// Today is shown first, so next-day and next-month both start disabled.
		setNextDayEnable();
		down_month.setEnabled(false);
		up_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String current_date = title_text.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String today = sdf.format(new Date());
				// The title holds "今天" for the current day, so it is swapped for a real
				// "yyyy-MM-dd" string before DateUtil parses it.
				if(current_date.equals("今天")){
					current_date = today;
				}
				long mitime = DateUtil.getSpecifiedDayBefore(current_date).getTime();
				// Milliseconds from DateUtil are cut to seconds to match time.
				time = mitime / 1000;
				String dayBefore = sdf.format(mitime);
				String dayBefore1 = dayBefore;
				if(dayBefore1.equals(today)){
					dayBefore1 = "今天";
				}
				title_text.setText(dayBefore1);
				// With the calendar open, the month grid and its label follow the new day and the
				// day reload runs without a progress bar; with it closed, the reload shows
				// progress.
				if (calendar.getVisibility() == View.VISIBLE) {
					SimpleDateFormat sdayf = new SimpleDateFormat("yyyy-MM");
					loadMonthDietRecoed(dayBefore, sdayf.format(new Date(time * 1000)));
					setCurrentMonth(dayBefore);
					loadData(false);
				} else {
					loadData(true);
				}
				setNextDayEnable();
				// Uses the new day's string so the next-month button reflects that day's month,
				// not the grid's.
				setNextMonthEnable(dayBefore);
			}
		});
		down_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String current_date = title_text.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String today = sdf.format(new Date());
				if(current_date.equals("今天")){
					current_date = today;
				}
				long mitime = DateUtil.getSpecifiedDayAfter(current_date).getTime();
				time = mitime / 1000;
				String dayAfter = sdf.format(mitime);
				String dayAfter1 = dayAfter;
				if(dayAfter1.equals(today)){
					dayAfter1 = "今天";
				}
				title_text.setText(dayAfter1);
				if (calendar.getVisibility() == View.VISIBLE) {
					SimpleDateFormat sdayf = new SimpleDateFormat("yyyy-MM");
					loadMonthDietRecoed(dayAfter, sdayf.format(new Date(time * 1000)));
					setCurrentMonth(dayAfter);
					loadData(false);
				} else {
					loadData(true);
				}
				setNextDayEnable();
				setNextMonthEnable(dayAfter);
			}
		});
		title_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the calendar loads the month of time and marks the current day; closing
				// it just hides the view.
				if (calendar.getVisibility() == View.VISIBLE) {
					calendar.setVisibility(View.GONE);
				} else {
					calendar.setVisibility(View.VISIBLE);
					String current_date = title_text.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat sdayf = new SimpleDateFormat("yyyy-MM");
					String today = sdf.format(new Date());
					if(current_date.equals("今天")){
						current_date = today;
					}
					loadMonthDietRecoed(current_date, sdayf.format(new Date(time * 1000)));
					setCurrentMonth(current_date);
				}
			}
		});
		// A tap on the calendar container outside the grid hides it.
		calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.setVisibility(View.GONE);
			}
		});
		up_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paging passes a null date, so loadMonthDietRecoed only marks record days and
				// does not select a day.
				calendarAdapter.setDays(-1);
				current_month.setText(calendarAdapter.getDtae());
				loadMonthDietRecoed(null, calendarAdapter.getFormatDtae());
				setNextMonthEnable();
			}
		});
		down_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// only move forward while the shown month is before the current month
				if ((calendarAdapter.getCurrentYear() != getCurrentYear() || calendarAdapter
						.getCurrentMonth() < getCurrentMonth())
						&& calendarAdapter.getCurrentYear() <= getCurrentYear()) {
					// Example: showing month 12 of last year while today is in month 3 passes the
					// check (year differs and is smaller) and moves one month forward; showing the
					// current month fails it.
					calendarAdapter.setDays(1);
					current_month.setText(calendarAdapter.getDtae());
					loadMonthDietRecoed(null, calendarAdapter.getFormatDtae());
					setNextMonthEnable();
				}
			}
		});

		back_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets to now in seconds and closes the calendar before reloading with progress.
				time = new Date().getTime()/1000;
				title_text.setText("今天");
				calendar.setVisibility(View.GONE);
				loadData(true);
				setNextDayEnable();
				setNextMonthEnable();
			}
		});
	}
	
	private void setNextDayEnable(){
		// The title is compared after trimming because "今天" is the only marker that the current
		// day is shown.
		if(title_text.getText().toString().trim().equals("今天")){
			down_day.setEnabled(false);
		}else{
			down_day.setEnabled(true);
		}
	}

	/**
	 * Expects a "yyyy-MM-dd" string; null or empty leaves the button as it is. Disables forward
	 * paging when that day falls in the current month or later.
	 */
	private void setNextMonthEnable(String day) {
		if(day==null || day.length()==0){
			return;
		}
		int currentYear = Integer.parseInt(day.split("-")[0]);
		int currentMonth = Integer.parseInt(day.split("-")[1]);
		if ((currentYear == getCurrentYear() && currentMonth >= getCurrentMonth())
				|| currentYear > getCurrentYear()) {
			down_month.setEnabled(false);
		}else{
			down_month.setEnabled(true);
		}
	}
	
	/**
	 * Same rule as the string overload, but reads the year and month the calendar grid is showing.
	 */
	private void setNextMonthEnable() {
		if ((calendarAdapter.getCurrentYear() == getCurrentYear() && calendarAdapter
				.getCurrentMonth() >= getCurrentMonth())
				|| calendarAdapter.getCurrentYear() > getCurrentYear()) {
			down_month.setEnabled(false);
		}else{
			down_month.setEnabled(true);
		}
	}

	/**
	 * Each meal button opens the add-meal screen with the shown time and a diet_type: 0 breakfast,
	 * 1 lunch, 2 dinner; the snack button opens a popup offering types 3 to 5.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.breakfast: {
			Intent breakfast = new Intent(getCurrentActivity(),
					AddMealActivity.class);
			breakfast.putExtra("title", "添加早餐");
			breakfast.putExtra("time", time);
			breakfast.putExtra("diet_type", 0);
			startActivity(breakfast);
			break;
		}
		case R.id.lunch: {
			Intent lunch = new Intent(getCurrentActivity(), AddMealActivity.class);
			lunch.putExtra("title", "添加午餐");
			lunch.putExtra("time", time);
			lunch.putExtra("diet_type", 1);
			startActivity(lunch);
			break;
		}
		case R.id.dinner: {
			Intent dinner = new Intent(getCurrentActivity(), AddMealActivity.class);
			dinner.putExtra("title", "添加晚餐");
			dinner.putExtra("time", time);
			dinner.putExtra("diet_type", 2);
			startActivity(dinner);
			break;
		}
		case R.id.snack: {
			selectSnack();
			break;
		}

		}
	}

	private void selectSnack() {
		int location[] = new int[2];
		// Screen coordinates of the snack view anchor the popup just above it.
		snack.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		showPopup(x, y);
	}

	private void showPopup(int x, int y) {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.snack_layout, null);
		add_morning = (TextView) layout.findViewById(R.id.add_morning);
		add_afternoon = (TextView) layout.findViewById(R.id.add_afternoon);
		add_night = (TextView) layout.findViewById(R.id.add_night);
		menuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setContentView(layout);
		// Measuring with unspecified specs gives the popup's natural height before it is shown, so
		// y minus that height places its bottom edge at the top of the snack view.
		layout.measure(0, 0);
		int height = layout.getMeasuredHeight();
		menuWindow.showAtLocation(snack, Gravity.NO_GRAVITY, x, y - height);

		add_morning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed and dropped before launching; each call to showPopup
				// builds a new window.
				menuWindow.dismiss();
				menuWindow = null;
				Intent add_snack = new Intent(getCurrentActivity(),
						AddMealActivity.class);
				add_snack.putExtra("title", "添加上午加餐");
				add_snack.putExtra("time", time);
				add_snack.putExtra("diet_type", 3);
				startActivity(add_snack);
			}
		});
		add_afternoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				menuWindow = null;
				Intent add_snack = new Intent(getCurrentActivity(),
						AddMealActivity.class);
				add_snack.putExtra("title", "添加下午加餐");
				add_snack.putExtra("time", time);
				add_snack.putExtra("diet_type", 4);
				startActivity(add_snack);
			}
		});
		add_night.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				menuWindow = null;
				Intent add_snack = new Intent(getCurrentActivity(),
						AddMealActivity.class);
				add_snack.putExtra("title", "添加晚上加餐");
				add_snack.putExtra("time", time);
				add_snack.putExtra("diet_type", 5);
				startActivity(add_snack);
			}
		});
	}

	/**
	 * Fetches one day's record for time; isShow only controls the progress bar.
	 */
	private void loadData(boolean isShow) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// Ends the pull-to-refresh spinner whether or not the response holds data.
				ptr_sv.onRefreshComplete();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					// A success value of 0 marks success; any other value shows the server message
					// and resets the meter with rate 0.
					if (success == 0) {
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");

						if (data != null) {
							Gson gson = new Gson();
							info = gson
									.fromJson(
											data.toString(),
											new TypeToken<FoodRecordInfo>() {
											}.getType());
							// setData runs before info.setAllData, and the list visibility is then
							// set again from diet_datas.
							setData(info);
							info.setAllData();
							if (info.getDiet_datas() != null
									&& info.getDiet_datas().size() > 0) {
								no_result.setVisibility(View.GONE);
								result_ly.setVisibility(View.VISIBLE);
							} else {
								no_result.setVisibility(View.VISIBLE);
								result_ly.setVisibility(View.GONE);
							}
						} else {
							// Success without a data object opens the basic-info screen with
							// request code 3; if it returns RESULT_OK with finish set, this screen
							// closes too.
							Intent edit_basic_info = new Intent(
									getCurrentActivity(),
									UserBasicInfoActivity.class);
							edit_basic_info.putExtra("from", TAG);
							startActivityForResult(edit_basic_info, 3);
						}
					} else {
						no_result.setVisibility(View.VISIBLE);
						result_ly.setVisibility(View.GONE);
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						drawCurrentColors(0);
					}
				}
				// The scroll view returns to the top after every response, including failed ones.
				ptr_sv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
			}

			@Override
			public void onError(HttpError httpError) {
				ptr_sv.onRefreshComplete();
				if (httpError != null
						&& httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int current, int total) {
			}
		};
		httpTask.setShow_progressbar(isShow);
		HttpSetting httpSetting = new HttpSetting();
		// The query string carries the user id and record_date as the seconds value in time.
		httpSetting.setFunctionId("dietrecord/getDailyDietRecord?user_id="
				+ getUser_id() + "&record_date=" + time);
		httpSetting.setUrl("https://dev.diet-service.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/**
	 * Loads the record markers for one month, given as "yyyy-MM". A null current_date means month
	 * paging: markers are applied only when records exist. A given date is passed to the adapter
	 * with the records or with null, so the adapter gets the date even when the month has no
	 * records or the call fails.
	 */
	private void loadMonthDietRecoed(final String current_date, String month_day) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = jSONObjectProxy
								.getJSONArrayOrNull("data");
 						if (data != null) {
							Gson gson = new Gson();
							List<MonthDietRecord> records = gson.fromJson(
									data.toString(),
									new TypeToken<List<MonthDietRecord>>() {
									}.getType());
							if(StringUtils.isEmpty(current_date)){
								if(records!=null && records.size()>0){
									calendarAdapter.setDays(records);
								}
							}else{
								if(records!=null && records.size()>0){
									calendarAdapter.setDays(current_date, records);
								}else{
									calendarAdapter.setDays(current_date, null);
								}
							}
						} else {
							if(!StringUtils.isEmpty(current_date)){
								calendarAdapter.setDays(current_date, null);
							}
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						if(!StringUtils.isEmpty(current_date)){
							calendarAdapter.setDays(current_date, null);
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if(!StringUtils.isEmpty(current_date)){
					calendarAdapter.setDays(current_date, null);
				}
				if (httpError != null
						&& httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int current, int total) {
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		// month_day is the "yyyy-MM" string, unlike the daily call which sends seconds.
		httpSetting.setFunctionId("dietrecord/getMonthDietRecord?user_id="
				+ getUser_id() + "&month=" + month_day);
		httpSetting.setUrl("https://dev.diet-service.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	

	/**
	 * Expects a "yyyy-MM-dd" string; parseInt drops leading zeros, so a month part of 03 shows as
	 * 3月.
	 */
	private void setCurrentMonth(String current_date) {
		String dates[] = current_date.split("-");
		int year = Integer.parseInt(dates[0]);
		int month = Integer.parseInt(dates[1]);
		current_month.setText(year + "年" + month + "月");
	}

	/**
	 * Moves the intake marker across the screen by rate. Example: a 1080 px wide screen, rate 1.0
	 * and a 200 px marker give 1080 * 1.0 / 2 - 200 / 2 = 440 px. The result is clamped to zero
	 * and to the screen width minus the marker's laid-out width, and the progress bar is set to
	 * the same width.
	 */
	private void drawCurrentColors(double rate) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Measuring with unspecified specs gives the marker's natural width even before layout.
		aniam.measure(0, 0);
		int view_width = aniam.getMeasuredWidth();
		int offset = (int) (width * rate / 2 - view_width / 2);
		int max_offer = width - aniam.getWidth();
		if (offset > max_offer) {
			offset = max_offer;
		} else if (offset < 0) {
			offset = 0;
		}
		ViewGroup.LayoutParams params = progress.getLayoutParams();
		params.width = offset;
		progress.setLayoutParams(params);

		// Below 0.9 counts as too little, 0.9 to 1.1 inclusive as suitable, and anything else,
		// including values that fail both tests, as too much.
		if (rate >= 0 && rate < 0.9) {
			aniam.setText("摄入过少");
			aniam.setBackgroundResource(R.drawable.intake_light);
			progress.setBackgroundColor(getResources().getColor(
					R.color.intake_light));
		} else if (rate >= 0.9 && rate <= 1.1) {
			aniam.setText("摄入适中");
			aniam.setBackgroundResource(R.drawable.intake_suitable);
			progress.setBackgroundColor(getResources().getColor(
					R.color.intake_suitable));
		} else {
			aniam.setText("摄入过量");
			aniam.setBackgroundResource(R.drawable.intake_excessive);
			progress.setBackgroundColor(getResources().getColor(
					R.color.intake_excessive));
		}

		// Fill-after keeps the marker at the end offset once the 300 ms slide ends.
		Animation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		aniam.startAnimation(animation);
	}

	/**
	 * Fills the summary for one day's record; a null record shows the empty view only.
	 */
	private void setData(FoodRecordInfo info) {
		if (info != null) {
			// Calories burned come from the local pedometer store; a value of 0 falls back to the
			// server's consume_calory.
			double consume = PedometerUserDBHelper.getCurrentDayRecord(
					getPatient_id(), getCurrentActivity());
			if(consume==0){
				consume = info.getConsume_calory();
			}
			// Example: standard 1800, burned 200, eaten 1500 gives 1500 / 2000 = 0.75, so the
			// meter shows "摄入过少".
			double rate = 1.0 * info.getActual_intake_calory()
					/ (info.getStandard_calory() + consume);
			drawCurrentColors(rate);
			no_result.setVisibility(View.GONE);
			result_ly.setVisibility(View.VISIBLE);
			adapter.setData(info);
			if (info.getDiet_datas() != null
					&& info.getDiet_datas().size() == 0) {
				no_result.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				food_record.expandGroup(i);
			}
			// Budget and intake are saved to shared preferences only when time lies between the
			// two DateUtil bounds, so browsing other days leaves the stored values alone.
			if((time > DateUtil.getTimesmorning())  && time < DateUtil.getTimesMonthnight()){
				getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("standard_calory", info.getStandard_calory()).commit();
				getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("actual_intake_calory", info.getActual_intake_calory()).commit();				
			}

			budget_energy.setText(info.getStandard_calory() + "千卡");
			englobe_energy.setText(info.getActual_intake_calory() + "千卡");
			// Budget plus rounded burned calories minus intake. Example: 1800 + 200 - 1500 = 500
			// shows "还可以吃 500"; with 2300 eaten the result is -300 and shows "多吃了 300".
			int need = info.getStandard_calory()
					+ (int) Math.round(consume)
					- info.getActual_intake_calory();
			consume_energy.setText(consume + "千卡");
			if (need >= 0) {
				can_eat_hint.setText("还可以吃");
				energy_num.setText(String.valueOf(need));
			} else {
				can_eat_hint.setText("多吃了");
				energy_num.setText(String.valueOf(-need));
			}

		} else {
			no_result.setVisibility(View.VISIBLE);
			result_ly.setVisibility(View.GONE);
		}
	}

	@Override
	public void processDate(long selected_date) {
		time = selected_date;
		calendar.setVisibility(View.GONE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		String cur_time = sdf.format(time*1000);
		if(cur_time.equals(today)){
			cur_time = "今天";
		}
		title_text.setText(cur_time);
		// The month label is taken from the adapter, which may have been paged away from the
		// picked day's month.
		current_month.setText(calendarAdapter.getDtae());
		loadData(true);
		setNextDayEnable();
		setNextMonthEnable();
	}

	private int getCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Calendar.MONTH counts from 0, so one is added to match the 1 to 12 values parsed from "MM"
	 * strings.
	 */
	private int getCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 is handled: when that screen returns RESULT_OK with finish set, this
		// screen closes too.
		if(resultCode == RESULT_OK && requestCode == editIntem && data != null){
			boolean finish = data.getBooleanExtra("finish", false);
			if(finish){
				finish();
			}
		}
	}
}
