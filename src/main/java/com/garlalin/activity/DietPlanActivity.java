/*
 * Shows a week of meal plans fetched from the server, one day per radio button, and lets the user
 * swap single meals, copy today's plan into the diet record and share a screenshot. Each day index
 * 0..6 (Sunday first, as Calendar counts days) owns a container, a calorie map, a total and a show
 * flag, and a container with no children means the day still needs loadData. loadData hands the
 * parsed plan to setView, which builds meal cards through addContentView and setDietaryMeals while
 * currentIndex briefly points at the loaded day so its calorie map is filled. Swapped meals come
 * back through onActivityResult into replaceMeal, and the canCopyTo and can_share_to flags keep
 * each copy or share from starting again until the last one ends.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.adapter.IngredientsAdpater;
import com.garlalin.bean.CopyToDietRecord;
import com.garlalin.bean.DietPlanInfo;
import com.garlalin.bean.DietaryStructure;
import com.garlalin.bean.DietingMeals;
import com.garlalin.bean.RecipesInstances;
import com.garlalin.bean.RecipesInstancesDetail;
import com.garlalin.bean.ShareMessage;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 饮食推荐
 * 
 * */
public class DietPlanActivity extends BaseActivity {
	public static final String TAG = "DietPlanActivity";

	private RadioGroup radio_group;
	private RadioButton day1_of_week, day2_of_week, day3_of_week,
			day4_of_week, day5_of_week, day6_of_week, day7_of_week;
	private LinearLayout calory, bottom_ly, date_ly,
			copy_btn, exchange_a_lot,
			food_head_ly, food_tail_ly, re_evaluation_ly, footer_ly;

	private TextView heat_budget, food_title, go_to_record;
	private View divider_bottom;

	/**
	 * todayIndex is Calendar's 1-based day of week (Sunday 1 to Saturday 7), while currentIndex is
	 * the 0-based index of the selected day, so today's index is always todayIndex - 1.
	 */
	private int todayIndex, currentIndex,todayDay;

	private ScrollView scrollView;
	private String image_local_url;
	private Bitmap screenBitmap;
	/**
	 * Request code for DietPlanListActivity, whose result carries the chosen meal back to
	 * onActivityResult.
	 */
	public static final int RESQUEST_VIEW_MORE = 111;
	private LinearLayout currentList;
	private LayoutInflater inflater;
	private LinearLayout diet_plan_content1, diet_plan_content2,
			diet_plan_content3, diet_plan_content4, diet_plan_content5,
			diet_plan_content6, diet_plan_content7;

	/**
	 * Copy record for today's plan, rebuilt by setView and filled per meal by setCopyData; doCopy
	 * treats null or missing ids as nothing to copy.
	 */
	private CopyToDietRecord info = null;
	private View convertView = null;
	private boolean canCopyTo = false;
	DietingMeals bean = null;
	private boolean can_share_to;

	/**
	 * Handled only by the handler below, which activateShare posts after rearranging the layout
	 * for the screenshot.
	 */
	private final static int MSG_ACTIVATE_SHARE = 111;
	/**
	 * Title at the last capture, used to tell whether the cached screenshot still shows the
	 * displayed day.
	 */
	private String previousTitle = "";
    /**
     * One map per day, keyed by mealFlag (0 to 5) and holding that meal's kilocalories; a swapped
     * meal overwrites its key, so the sum stays correct.
     */
    private HashMap<Integer,Integer> meals_calory1 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory2 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory3 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory4 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory5 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory6 = new HashMap<Integer,Integer>();
	private HashMap<Integer,Integer> meals_calory7 = new HashMap<Integer,Integer>();
    /**
     * Per-day sums written by calculateTotalCalory and read by setCalory.
     */
    private int[] total_calory = new int[7];
	/**
	 * True once a day has been built from data; setCalory hides the calorie bar for days that are
	 * false.
	 */
	private boolean[] show_calory = new boolean[]{false,false,false,false,false,false,false};
	/**
	 * Runs the screenshot and share step in a later turn of the main message loop rather than
	 * inside the click that asked for it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_ACTIVATE_SHARE) {
				if (!isFinishing()) {
					// The bitmap and file are reused unless one is missing or the title changed
					// since the last capture, so sharing the same day twice does not write a
					// second file.
					if (screenBitmap == null
							|| StringUtils.isEmpty(image_local_url)
							|| !previousTitle
									.equals(food_title.getText().toString()
											.trim())) {
						screenBitmap = ScreenshotUtil
								.getViewBitmap(scrollView);
						image_local_url = FileService.saveBitmap(screenBitmap,
								"/diet/share", System.currentTimeMillis()
										+ ".jpeg");
						previousTitle = food_title.getText().toString().trim();
					}
					// Undoes the layout changes activateShare made for the screenshot: header and
					// tail hidden again, footer and date bar shown.
					food_tail_ly.setVisibility(View.GONE);
					food_head_ly.setVisibility(View.GONE);

					// set footer
					footer_ly.setVisibility(View.VISIBLE);
					date_ly.setVisibility(View.VISIBLE);
					// setBottom takes a 1-based index, hence the + 1, and decides again which
					// bottom buttons the selected day gets.
					setBottom(currentIndex + 1);
					// share
					ShareMessage share_msg = new ShareMessage();
					share_msg.setImg_local_url(image_local_url); // 必填

					share_msg.setType(1); // 必填
					share_msg.setTitle("营养配餐"); // 必填
					share_msg.setDesc("营养配餐"); // 必填
					share_msg.setModel("nutrition_meals_share"); // 必填

					Intent intent = new Intent(getCurrentActivity(),
							ShareActivity.class);
					intent.putExtra("SHARE_MSG", share_msg);
					// can_share_to stays false until onActivityResult sees SHARE_REQUEST come
					// back.
					startActivityForResult(intent, ShareActivity.SHARE_REQUEST);
				}
			}
		}
	};

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_diet_plan);
	}

	/**
	 * Returns 1 for Sunday up to 7 for Saturday; init and initDate rely on this range.
	 */
	private int getTodayIndex() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can set the refreshDietPlan flag to "YES"; loadData removes it on a
		// successful reply. The selected day is fetched again now, and every other day is emptied
		// so that choosing it later finds no children and fetches too.
		if (!StringUtils.isEmpty(DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshDietPlan)) && DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshDietPlan).equals("YES")) {
			loadData(currentIndex);
			for(int i=0;i<7;i++){
				if(i != currentIndex){
					setView(getSelectView(i),null);
				}
			}
		}
	}

	/**
	 * Order matters here: initView must find the views before initDate uses radio_group, and
	 * todayIndex must be set before initDate and before currentIndex is derived from it.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.diet_plan);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		todayIndex = getTodayIndex();
		initDate();
		currentIndex = todayIndex - 1;
		loadData(currentIndex);
		// The share button only acts while can_share_to is true, which blocks a second share while
		// one is in progress.
		setImageTitleBtnRight(R.drawable.share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (can_share_to) {
					activateShare();
				}
			}
		});
	}
	/**
	 * Maps 0..6 to the seven per-day maps; any other index gets a fresh empty map, so writes to it
	 * are lost and its sum is 0.
	 */
	private HashMap getSelectedCalory(int index){
			return index == 0?meals_calory1:(index==1?meals_calory2:(index==2?meals_calory3:(index==3?meals_calory4:(index==4?meals_calory5:(index==5?meals_calory6:(index==6?meals_calory7 : new HashMap<Integer, Integer>()))))));
	}

	/**
	 * Sizes and labels the seven day buttons relative to today and wires the selection listener
	 * that switches days.
	 */
	private void initDate() {
		// 判断当前日期是周几
		day1_of_week = (RadioButton) findViewById(R.id.day1_of_week);
		day2_of_week = (RadioButton) findViewById(R.id.day2_of_week);
		day3_of_week = (RadioButton) findViewById(R.id.day3_of_week);
		day4_of_week = (RadioButton) findViewById(R.id.day4_of_week);
		day5_of_week = (RadioButton) findViewById(R.id.day5_of_week);
		day6_of_week = (RadioButton) findViewById(R.id.day6_of_week);
		day7_of_week = (RadioButton) findViewById(R.id.day7_of_week);

		// Today's button is marked and checked first, then earlier buttons get the past style and
		// later ones the future style. Example: todayIndex 4 (Wednesday) marks index 3 as today,
		// indexes 2, 1, 0 as past and 4, 5, 6 as future.
		if (todayIndex >= 1 && todayIndex <= 7) {
			setDateViewWidth(todayIndex - 1, 0);
			// 日历中当前日期
			todayDay = DateUtil.getTodayDay();
			if (todayIndex > 1) {
				for (int i = todayIndex - 2; i >= 0; i--) {
					setDateViewWidth(i, -1);
				}
			}
			if (todayIndex < 7) {
				for (int i = todayIndex; i < 7; i++) {
					setDateViewWidth(i, 1);
				}
			}
		}

		// Each case sets currentIndex, then fetches the day if its container is still empty or
		// else shows the views already built and their stored total, and finally updates the title
		// and bottom bar.
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = group.getCheckedRadioButtonId();
						switch (id) {
						case R.id.day1_of_week:
							currentIndex = 0;
							if (diet_plan_content1.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content1);
								setCalory();
							}
							setFoodTitle(day1_of_week);
							setBottom(1);
							break;
						case R.id.day2_of_week:
							currentIndex = 1;
							if (diet_plan_content2.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content2);
								setCalory();
							}
							setFoodTitle(day2_of_week);
							setBottom(2);
							break;
						case R.id.day3_of_week:
							currentIndex = 2;
							if (diet_plan_content3.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content3);
								setCalory();
							}
							setFoodTitle(day3_of_week);
							setBottom(3);
							break;
						case R.id.day4_of_week:
							currentIndex = 3;
							if (diet_plan_content4.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content4);
								setCalory();
							}
							setFoodTitle(day4_of_week);
							setBottom(4);
							break;
						case R.id.day5_of_week:
							currentIndex = 4;
							if (diet_plan_content5.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content5);
								setCalory();
							}
							setFoodTitle(day5_of_week);
							setBottom(5);
							break;
						case R.id.day6_of_week:
							currentIndex = 5;
							if (diet_plan_content6.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content6);
								setCalory();
							}
							setFoodTitle(day6_of_week);
							setBottom(6);
							break;
						case R.id.day7_of_week:
							currentIndex = 6;
							if (diet_plan_content7.getChildCount() == 0) {
								loadData(currentIndex);
							} else {
								setCurrentList(diet_plan_content7);
								setCalory();
							}
							setFoodTitle(day7_of_week);
							setBottom(7);
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * The label compared here is the one setDateViewWidth gives today's button; other days get a
	 * title from DateUtil.getNearTime with their offset from today.
	 */
	private void setFoodTitle(RadioButton btn) {
		if (btn.getText().toString().equals("今")) {
			food_title.setText(DateUtil.getChineseYearMonthDay() + "饮食计划");
		} else {
			// currentIndex - todayIndex + 1 is the day offset: with todayIndex 4 and currentIndex
			// 5 it is 2, and it is 0 for today.
			food_title.setText(DateUtil.getNearTime(currentIndex - todayIndex
					+ 1) + "饮食计划");
		}
	}

	/**
	 * dayFlag < 0 is a past day, 0 is today and > 0 a future day; each gets its own background and
	 * text colours.
	 */
	private void setDateViewWidth(int index, int dayFlag) {
		RadioButton btn = getSelectDayView(index);
		btn.measure(0, 0);
		int width = DPIUtils.getWidth() / 7;
		int height = btn.getMeasuredHeight();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn
				.getLayoutParams();
		// Each button gets a square of the smaller of its share of the screen width and its
		// measured height, with the difference split into side margins. Example: width 1080 / 7 =
		// 154 and height 120 give a 120 square with margins of 17 each, 154 in total.
		int columwidth = Math.min(width, height);
		layoutParams.leftMargin = Math.abs(width - height) / 2;
		layoutParams.rightMargin = Math.abs(width - height) / 2;
		layoutParams.width = columwidth;
		layoutParams.height = columwidth;
		btn.setLayoutParams(layoutParams);
		if (dayFlag < 0) {
			btn.setBackgroundResource(R.drawable.selector_bg_green_white);
			btn.setText(DateUtil.getNearDay(index - todayIndex + 1));
			ColorStateList csl = getResources().getColorStateList(
					R.color.selector_main_text_color);
			btn.setTextColor(csl);
		} else if (dayFlag == 0) {
			// Today's button is also checked and sets the first title, so init can load today
			// without any radio event.
			btn.setText("今");
			btn.setChecked(true);
			setFoodTitle(btn);
			btn.setBackgroundResource(R.drawable.selector_bg_red_white);
			ColorStateList csl = getResources().getColorStateList(
					R.color.selector_text_color);
			btn.setTextColor(csl);
		} else {
			btn.setBackgroundResource(R.drawable.selector_bg_green_white);
			btn.setText(DateUtil.getNearDay(index - todayIndex + 1));
			ColorStateList csl = getResources().getColorStateList(
					R.color.selector_gray_text_color);
			btn.setTextColor(csl);
		}
	}

	/**
	 * select_index is 1-based, matching todayIndex. Past days lose the whole bottom bar and the
	 * re-evaluation entry; today shows copy and exchange; future days show exchange but not copy,
	 * since only today's plan can be copied.
	 */
	private void setBottom(int select_index) {

		if (select_index < todayIndex) {
			bottom_ly.setVisibility(View.GONE);
			divider_bottom.setVisibility(View.GONE);
			re_evaluation_ly.setVisibility(View.GONE);
		} else {
			if (select_index == todayIndex) {
				copy_btn.setVisibility(View.VISIBLE);
				exchange_a_lot.setVisibility(View.VISIBLE);
			} else {
				copy_btn.setVisibility(View.GONE);
				exchange_a_lot.setVisibility(View.VISIBLE);
			}
			re_evaluation_ly.setVisibility(View.VISIBLE);
			bottom_ly.setVisibility(View.VISIBLE);
			divider_bottom.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns null for any index outside 0..6, so callers must pass a valid day index.
	 */
	private LinearLayout getSelectView(int index) {
		LinearLayout viewgroup = null;
		if (index == 0) {
			viewgroup = diet_plan_content1;
		} else if (index == 1) {
			viewgroup = diet_plan_content2;
		} else if (index == 2) {
			viewgroup = diet_plan_content3;
		} else if (index == 3) {
			viewgroup = diet_plan_content4;
		} else if (index == 4) {
			viewgroup = diet_plan_content5;
		} else if (index == 5) {
			viewgroup = diet_plan_content6;
		} else if (index == 6) {
			viewgroup = diet_plan_content7;
		}
		return viewgroup;
	}

	/**
	 * Finds the day index of a container by identity; a container not among the seven falls back
	 * to currentIndex.
	 */
	private int getViewIndex(LinearLayout viewgroup) {
		for (int i = 0; i < 7; i++) {
			if (getSelectView(i) == viewgroup) {
				return i;
			}
		}
		return currentIndex;
	}

	private RadioButton getSelectDayView(int index) {
		RadioButton day = null;
		if (index == 0) {
			day = day1_of_week;
		} else if (index == 1) {
			day = day2_of_week;
		} else if (index == 2) {
			day = day3_of_week;
		} else if (index == 3) {
			day = day4_of_week;
		} else if (index == 4) {
			day = day5_of_week;
		} else if (index == 5) {
			day = day6_of_week;
		} else if (index == 6) {
			day = day7_of_week;
		}
		return day;
	}
	/**
	 * Sums the map of currentIndex, which setView points at the day it loads.
	 */
	private void calculateTotalCalory(){
		// Example: a day whose map holds breakfast 400, lunch 600 and dinner 500 gets total_calory
		// 1500.
		int calory = 0;
		Iterator iter = getSelectedCalory(currentIndex).entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,Integer> entry = (Map.Entry<Integer, Integer>) iter.next();
			calory += entry.getValue();
		}
		total_calory[currentIndex] = calory;
	}
	/**
	 * Shows the selected day's total only if that day has been built from data; otherwise the
	 * whole calorie bar is hidden.
	 */
	private void setCalory() {
		if (show_calory[currentIndex]) {
			heat_budget.setText(String.valueOf(total_calory[currentIndex]));
			calory.setVisibility(View.VISIBLE);
		} else {
			calory.setVisibility(View.GONE);
		}
	}

	/**
	 * A null item empties the day and hides its calorie total. A non-null item rebuilds all cards,
	 * recomputes the total and shows only the selected day's container.
	 */
	private void setView(LinearLayout viewgroup, DietPlanInfo item) {

		if (item != null) {
			// The plan's standard calorie value is stored in the "androidClient" preferences each
			// time a plan arrives.
			getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit()
					.putInt("standard_calory",
							item.getStandard_calory()).commit();
			inflater = getLayoutInflater();
			// The day's map, total and show flag are written for the loaded day, not the selected one.
			int selectedIndex = currentIndex;
			currentIndex = getViewIndex(viewgroup);

			// A new copy record is built each time today's plan is loaded, so the copy button sends
			// today's shown plan.
			if (currentIndex == todayIndex - 1) {
				info = new CopyToDietRecord();
				info.setUser_id(getUser_id());
				info.setRecipes_id(item.getId());
			}
			// Old cards and the old calorie map are cleared first, so reloading the same day after
			// an exchange does not stack cards or keep meals that are gone.
			viewgroup.removeAllViews();
			getSelectedCalory(currentIndex).clear();
			// Cards are added in time-of-day order, while the flags passed along (0 breakfast, 3
			// morning, 1 lunch, 4 afternoon, 2 dinner, 5 night) are the keys setCopyData,
			// replaceMeal and the calorie map use.
			if (item.getBreakfast_info() != null
					&& item.getBreakfast_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getBreakfast_info(),
						0);
			}
			if (item.getMorning_info() != null
					&& item.getMorning_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getMorning_info(), 3);
			}
			if (item.getLunch_info() != null
					&& item.getLunch_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getLunch_info(), 1);
			}
			if (item.getAfternoon_info() != null
					&& item.getAfternoon_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getAfternoon_info(), 4);
			}
			if (item.getDinner_info() != null
					&& item.getDinner_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getDinner_info(), 2);
			}
			if (item.getNight_info() != null
					&& item.getNight_info().getDietary_meals() != null) {
				addContentView(viewgroup, item.getNight_info(), 5);
			}
			// Runs while currentIndex still points at the loaded day, so its total and show flag
			// are the ones written.
			calculateTotalCalory();
			show_calory[currentIndex] = true;
			// Restored before setCalory and the visibility switch, so the screen keeps showing the
			// day the user selected even when a reply for another day arrives.
			currentIndex = selectedIndex;
			setCalory();
			//只显示当前list
			diet_plan_content1.setVisibility(View.GONE);
			diet_plan_content2.setVisibility(View.GONE);
			diet_plan_content3.setVisibility(View.GONE);
			diet_plan_content4.setVisibility(View.GONE);
			diet_plan_content5.setVisibility(View.GONE);
			diet_plan_content6.setVisibility(View.GONE);
			diet_plan_content7.setVisibility(View.GONE);
			getSelectView(currentIndex).setVisibility(View.VISIBLE);
			scrollView.scrollTo(0, 0);
		} else {
			// Emptying the container also makes the next selection of this day fetch it again.
			viewgroup.removeAllViews();
			show_calory[getViewIndex(viewgroup)] = false;
			setCalory();
		}
	}

	/**
	 * Only shows the given day's container; unlike the LinearLayout overload it does not hide the
	 * others.
	 */
	private void setCurrentList(int index) {
		getSelectView(index).setVisibility(View.VISIBLE);
	}

	private void setCurrentList(LinearLayout list) {
		diet_plan_content1.setVisibility(View.GONE);
		diet_plan_content2.setVisibility(View.GONE);
		diet_plan_content3.setVisibility(View.GONE);
		diet_plan_content4.setVisibility(View.GONE);
		diet_plan_content5.setVisibility(View.GONE);
		diet_plan_content6.setVisibility(View.GONE);
		diet_plan_content7.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one meal card and appends it to the day's container, adding a 10 dp divider before
	 * every card except the first.
	 */
	private void addContentView(LinearLayout viewgroup, DietaryStructure bean,
			int mealFlag) {

		if (viewgroup.getChildCount() > 0) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DPIUtils.dip2px(10));
			LinearLayout linearLayout = new LinearLayout(this);
			// This colour is read through the previous card's resources; convertView is set by an
			// earlier call, which is always the case here because the container already has
			// children.
			linearLayout.setBackgroundColor(convertView.getResources()
					.getColor(R.color.dividing_line));
			viewgroup.addView(linearLayout, layoutParams);
		}
		convertView = inflater.inflate(R.layout.item_diet_plan, null);

		TextView diet_time = (TextView) convertView
				.findViewById(R.id.diet_time);
		TextView calory_meal = (TextView) convertView
				.findViewById(R.id.calory_meal);
		View content_structure = convertView
				.findViewById(R.id.content_structure);
		LinearLayout diet_type_ly = (LinearLayout) convertView
				.findViewById(R.id.diet_type_ly);
		TextView diet_structure = (TextView) convertView
				.findViewById(R.id.diet_structure);
		View divider_structure = convertView
				.findViewById(R.id.divider_structure);
		diet_time.setText(bean.getTime_slot());
		calory_meal.setText(bean.getCalory() + "千卡");
		if (!StringUtils.isEmpty(bean.getStructure())) {
			diet_structure.setText("建议:" + bean.getStructure());
			divider_structure.setVisibility(View.VISIBLE);
		} else {
			diet_structure.setVisibility(View.GONE);
			divider_structure.setVisibility(View.GONE);
		}

		// Flags 0 to 2 get a tall header background and flags 3 to 5 a shorter one.
		if (mealFlag == 0) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type1);
			setBigBg(diet_type_ly);
		} else if (mealFlag == 1) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type2);
			setBigBg(diet_type_ly);
		} else if (mealFlag == 2) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type3);
			setBigBg(diet_type_ly);
		} else if (mealFlag == 3) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type4);
			setSmallBg(diet_type_ly);
		} else if (mealFlag == 4) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type5);
			setSmallBg(diet_type_ly);
		} else if (mealFlag == 5) {

			diet_type_ly.setBackgroundResource(R.drawable.diet_type6);
			setSmallBg(diet_type_ly);
		}
		setDietaryMeals(content_structure, bean.getDietary_meals(),
				mealFlag);
		// Meal ids go into the copy record only for cards built in today's container, so other
		// days never change what copy sends.
		if (viewgroup == getSelectView(todayIndex - 1)) {
			setCopyData(mealFlag, bean.getDietary_meals().getId());
		}
		// The tag is what replaceMeal matches to find this card again.
		convertView.setTag(mealFlag);
		viewgroup.addView(convertView);
	}

	/**
	 * Height is 40% of screen width; for 1080 px that is 432 px.
	 */
	private void setBigBg(LinearLayout viewGroup) {
		int width = DPIUtils.getWidth();
		int height = (int) (width * 400 / 1000.0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		viewGroup.setLayoutParams(layoutParams);

	}

	/**
	 * Height is 30% of screen width; for 1080 px that is 324 px.
	 */
	private void setSmallBg(LinearLayout viewGroup) {
		int width = DPIUtils.getWidth();
		int height = (int) (width * 300 / 1000.0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		viewGroup.setLayoutParams(layoutParams);
	}

	/**
	 * Searches the selected day's container for the card tagged with diet_type, refills it with
	 * the new meal, then recomputes and shows the day's total.
	 */
	private void replaceMeal(int diet_type, DietingMeals meals) {
		LinearLayout viewgroup = getSelectView(currentIndex);
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			Object value = viewgroup.getChildAt(i).getTag();
			int dietType = -1;
			try {
				// Divider views have no tag, so String.valueOf gives "null", parsing fails and
				// dietType stays -1, which skips them.
				dietType = Integer.parseInt(String.valueOf(value));
			} catch (NumberFormatException e) {
			}
			if (dietType == diet_type) {
				setDietaryMeals(viewgroup.getChildAt(i).findViewById(
						R.id.content_structure), meals,
						diet_type);
				calculateTotalCalory();
				setCalory();
				break;
			}
		}
	}

	/**
	 * Fills a card's dish list from one meal and records the meal's calories in the calorie map of
	 * currentIndex under mealFlag, which is why setView points currentIndex at the loaded day
	 * first.
	 */
	private void setDietaryMeals(View contentView, DietingMeals content,
			int mealFlag) {
		TextView view_more = (TextView) contentView.findViewById(R.id.view_more);
		LinearLayout match_exmple = (LinearLayout) contentView
				.findViewById(R.id.match_exmple);

		view_more.setVisibility(View.VISIBLE);
		// The meal's id goes along as old_id so onActivityResult can tell whether the user picked
		// a different meal.
		view_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						DietPlanListActivity.class);
				intent.putExtra("old_id", content.getId());
				intent.putExtra("mealFlag", mealFlag);
				startActivityForResult(intent, RESQUEST_VIEW_MORE);
			}
		});

		// Cleared so that replaceMeal can refill an existing card without keeping the old dishes.
		match_exmple.removeAllViews();
		List<RecipesInstances> datas = content.getRecipes_instances();
		int current_meal_calory = 0;
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i) != null) {
					View view;
					RecipesInstances instances = datas.get(i);
					View divider_recipes;
					// Type 0 is a single ingredient shown from the first detail entry only; any
					// other type lists all detail entries and adds up all their calories.
					if (instances.getIngredients_type() == 0) {
						view = inflater.inflate(
								R.layout.item_single_recipes_layout, null);
						ImageView img = (ImageView) view
								.findViewById(R.id.recipes_icon);
						divider_recipes = view
								.findViewById(R.id.divider_recipes);
						TextView food_name = (TextView) view
								.findViewById(R.id.recipes_name);
						TextView food_weight = (TextView) view
								.findViewById(R.id.recipes_weight);
						TextView recipes_calorie = (TextView) view
								.findViewById(R.id.recipes_calorie);
						if (instances.getRecipesInstancesDetail() != null
								&& instances.getRecipesInstancesDetail().size() > 0
								&& instances.getRecipesInstancesDetail().get(0) != null){
							RecipesInstancesDetail detail = instances
									.getRecipesInstancesDetail().get(0);
							food_weight.setText(detail
									.getSub_ingredients_weight() + detail.getSub_ingredients_unit());
							Glide.with(getCurrentActivity())
							.load(detail.getSub_ingredients_img())
							.placeholder(R.drawable.default_diet)
							.into(img);
							food_name.setText(detail.getSub_ingredients_name());
							recipes_calorie.setText(detail.getSub_ingredients_calory() + "千卡");
							// For a single ingredient only the first detail's calories count
							// toward the meal; with no detail the dish adds 0.
							current_meal_calory += detail.getSub_ingredients_calory();
						}
					} else {
						view = inflater
								.inflate(R.layout.item_diet_plan_line, null);
						divider_recipes = view
								.findViewById(R.id.divider_recipes);
						ImageView img = (ImageView) view
								.findViewById(R.id.icon_food);
						TextView food_name = (TextView) view
								.findViewById(R.id.food_name);
						MyListView listview = (MyListView) view
								.findViewById(R.id.listview_ingredients);
						IngredientsAdpater ingredientsAdapter = new IngredientsAdpater(getCurrentActivity());
						listview.setAdapter(ingredientsAdapter);

						Glide.with(getCurrentActivity())
						.load(instances.getIngredients_img())
						.placeholder(R.drawable.default_diet)
						.into(img);
						
						food_name.setText(instances.getIngredients_name());
						ingredientsAdapter.setDatas(instances
								.getRecipesInstancesDetail());
						// 累加本餐卡路里
						for(RecipesInstancesDetail r : instances
								.getRecipesInstancesDetail()){
							current_meal_calory += r.getSub_ingredients_calory();
						}
					}

					match_exmple.addView(view);
					// The last dish hides its bottom divider so the list ends without a trailing
					// line.
					if (i == datas.size() - 1) {
						divider_recipes.setVisibility(View.GONE);
					}
				}
			}
		}
		// put replaces any earlier value for this meal, so a swapped meal's calories take the
		// place of the old ones instead of being added.
		getSelectedCalory(currentIndex).put(mealFlag,current_meal_calory);
	}

	/**
	 * Stores a meal id in the copy record field for its flag; flags outside 0..5 are ignored.
	 */
	private void setCopyData(int mealFlag, int food_id) {
		switch (mealFlag) {
		case 0:
			info.setBreakfast_dietary_meal_id(food_id);
			break;
		case 1:
			info.setLunch_dietary_meal_id(food_id);
			break;
		case 2:
			info.setDinner_dietary_meal_id(food_id);
			break;
		case 3:
			info.setMorning_dietary_meal_id(food_id);
			break;
		case 4:
			info.setAfternoon_dietary_meal_id(food_id);
			break;
		case 5:
			info.setNight_dietary_meal_id(food_id);
			break;
		}
	}

	/**
	 * Switches the page to its share layout (header and tail shown, footer, date bar and bottom
	 * bar hidden) and clears can_share_to before the handler takes the screenshot.
	 */
	private void activateShare() {
		if (can_share_to) {
			Message msg = new Message();
			msg.what = MSG_ACTIVATE_SHARE;
			can_share_to = false;
			footer_ly.setVisibility(View.GONE);
			food_head_ly.setVisibility(View.VISIBLE);
			food_tail_ly.setVisibility(View.VISIBLE);
			divider_bottom.setVisibility(View.GONE);
			bottom_ly.setVisibility(View.GONE);
			date_ly.setVisibility(View.GONE);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Confirms the copy; only the OK button calls doCopy, and both buttons dismiss the dialog.
	 */
	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("添加");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(R.string.copy_diet_plan_hint);
		Button ok = (Button) window.findViewById(R.id.ok);
		ok.setText(R.string.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		cancle.setText(R.string.cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCopy();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Looks up the views and wires the bottom actions; the share and copy flags start true only
	 * once the views exist.
	 */
	private void initView() {
		calory = (LinearLayout) findViewById(R.id.calory);
		date_ly = (LinearLayout) findViewById(R.id.date_ly);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		bottom_ly = (LinearLayout) findViewById(R.id.bottom_ly);
		copy_btn = (LinearLayout) findViewById(R.id.copy_btn);

		exchange_a_lot = (LinearLayout) findViewById(R.id.exchange_a_lot);
		divider_bottom = findViewById(R.id.divider_bottom);
		diet_plan_content1 = (LinearLayout) findViewById(R.id.diet_plan_content1);
		diet_plan_content2 = (LinearLayout) findViewById(R.id.diet_plan_content2);
		diet_plan_content3 = (LinearLayout) findViewById(R.id.diet_plan_content3);
		diet_plan_content4 = (LinearLayout) findViewById(R.id.diet_plan_content4);
		diet_plan_content5 = (LinearLayout) findViewById(R.id.diet_plan_content5);
		diet_plan_content6 = (LinearLayout) findViewById(R.id.diet_plan_content6);
		diet_plan_content7 = (LinearLayout) findViewById(R.id.diet_plan_content7);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		food_head_ly = (LinearLayout) findViewById(R.id.food_head_ly);
		food_tail_ly = (LinearLayout) findViewById(R.id.food_tail_ly);

		re_evaluation_ly = (LinearLayout) findViewById(R.id.re_evaluation_ly);
		go_to_record = (TextView) findViewById(R.id.go_to_record);
		heat_budget = (TextView) findViewById(R.id.heat_budget);
		
		food_title = (TextView) findViewById(R.id.food_title);
		footer_ly = (LinearLayout) findViewById(R.id.footer_ly);
		go_to_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refreshEditFoodHome flag, which a successful copy sets to "YES", is removed
				// before opening the diet home screen.
				if (!StringUtils.isEmpty(DirectAccessLruCache
						.getJsonLruCache(DirectAccessLruCache.refreshEditFoodHome)) && DirectAccessLruCache
								.getJsonLruCache(DirectAccessLruCache.refreshEditFoodHome).equals("YES")) {
					DirectAccessLruCache.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
				}
				Intent intent = new Intent(getCurrentActivity(),
						DietHomeActivity.class);
				startActivity(intent);
			}
		});
		exchange_a_lot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exchange fetches the selected day again; setView then rebuilds it from scratch.
				loadData(currentIndex);

			}
		});
		copy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		re_evaluation_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						UserBasicInfoActivity.class);
				intent.putExtra("from", "DietPlanActivity");
				startActivity(intent);
			}
		});
		can_share_to = true;
		canCopyTo = true;
	}

	/**
	 * Shows a toast instead of sending when there is no record, no recipe id, or no meal id above
	 * 0; otherwise copy sends it unless a copy is already running.
	 */
	private void doCopy() {
		if (info == null
				|| info.getRecipes_id() <= 0
				|| (info.getBreakfast_dietary_meal_id() <= 0 && info
						.getLunch_dietary_meal_id() <= 0 && info
						.getDinner_dietary_meal_id() <= 0)
				&& (info.getMorning_dietary_meal_id() <= 0 && info
						.getAfternoon_dietary_meal_id() <= 0 && info
						.getNight_dietary_meal_id() <= 0)) {
			Toast.makeText(getCurrentActivity(), "没有可添加的饮食记录", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (canCopyTo) {
				copy(info);
			}
		}
	}

	/**
	 * Fetches the plan for day index and builds it into that day's container. index is captured,
	 * so a reply arriving after the user switched days still lands in the right container.
	 */
	private void loadData(final int index) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null
						&& httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					JSONObjectProxy data = jSONObjectProxy
							.getJSONObjectOrNull("data");
					// success 0 means the request was accepted; the refresh flag is then consumed
					// so onResume does not reload again.
					if (success == 0) {
						if (!StringUtils.isEmpty(DirectAccessLruCache
								.getJsonLruCache(DirectAccessLruCache.refreshDietPlan)) && DirectAccessLruCache
										.getJsonLruCache(DirectAccessLruCache.refreshDietPlan).equals("YES")) {
							DirectAccessLruCache.removeJsonLruCache(DirectAccessLruCache.refreshDietPlan);
						}
						if (data != null) {
							// The data object is turned back into text and parsed by Gson into a
							// DietPlanInfo before setView builds the day.
							DietPlanInfo item = new Gson().fromJson(data
									.toString(),
									new TypeToken<DietPlanInfo>() {
									}.getType());
							setView(getSelectView(index), item);
							setTitleBtnRightVisibility(View.VISIBLE);
						} else {
							// Accepted but with no plan: if the server sent a message, the user is
							// sent to fill in basic info, marked as coming from this screen.
							if (!StringUtils.isEmpty(message)) {
								Intent intent = new Intent(
										getCurrentActivity(),
										UserBasicInfoActivity.class);
								intent.putExtra("from",
										"DietPlanActivity");
								startActivity(intent);
							}
						}
					} else {
						// On rejection the day is emptied and its calorie bar hidden, and the
						// share button is hidden until a later load succeeds.
						setView(getSelectView(index), null);
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						setTitleBtnRightVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					// Only error code 101 shows a toast; other errors and a null error leave the
					// screen as it is.
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int current, int total) {
			}
		};
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		// The date argument is built from index - todayIndex + 1, which is 0 for today and
		// negative for earlier days; with todayIndex 4 and index 1 it is -2.
		httpSetting.setFunctionId(String.format(
				"dietrecord/getUserDietingPlans?user_id=%d&date=%s",
				getUser_id(),
				DateUtil.getNearDayTime(index - todayIndex + 1)
		));
		httpSetting.setUrl("https://dev.dietservice.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/**
	 * Sends the copy record as JSON; canCopyTo is cleared while the request runs and set back in
	 * both onEnd and onError so the button works again.
	 */
	private void copy(final CopyToDietRecord info) {

		if (canCopyTo) {
			canCopyTo = false;
			Gson gson = new Gson();
			HttpTask httpTask = new HttpTask(getCurrentActivity()) {

				@Override
				public void onStart() {

				}

				@Override
				public void onEnd(HttpResult httpResult) {
					if (httpResult != null
							&& httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						int success = jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy
								.getStringOrNull("message");
						if (success == 0) {
							Toast.makeText(getCurrentActivity(), "成功添加到饮食记录",
									Toast.LENGTH_SHORT).show();
							// Sets the flag the diet record screens use to know there is new data.
							DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
						} else {
							Toast.makeText(getCurrentActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
					canCopyTo = true;
				}

				@Override
				public void onError(HttpError httpError) {
					if (httpError != null) {
						if (httpError.getErrorCode() == 101) {
							Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
					canCopyTo = true;
				}

				@Override
				public void onProgress(int current, int total) {
				}
			};
			httpTask.setShow_progressbar(true);
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId("dietrecord/copyDietingPlansToRecord");
			httpSetting.setUrl("https://dev.dietservice.example/");
			httpSetting.setType(ConstHttpProp.TYPE_JSON);
			httpSetting.setHttp_type(2);

			httpSetting.setJsonParams(gson.toJson(info));
			httpTask.executes(httpSetting);
		}

	}

	/**
	 * Any return from the share screen re-enables sharing whatever the result; only an OK result
	 * from the meal list swaps a meal.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ShareActivity.SHARE_REQUEST) {
			can_share_to = true;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == RESQUEST_VIEW_MORE) {
				// mealFlag falls back to 0 if the extra is missing.
				int mealFlag = data.getIntExtra("mealFlag", 0);
				DietingMeals meals = data.getParcelableExtra("meal");
				int old_id = data.getIntExtra("old_id", 0);
				// Only a different meal is applied. On today the copy record is updated as well, so a
				// later copy sends the meal now shown.
				if (old_id != meals.getId()) {
					if (currentIndex == todayIndex - 1) {
						setCopyData(mealFlag, meals.getId());
					}
					replaceMeal(mealFlag, meals);
				}
			}

		}
	}
}
