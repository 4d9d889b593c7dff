/*
 * Hosts a blood pressure screen with three tabs: a diary schedule, a chart and a record list. Each
 * tab is a fragment swapped into one container by a radio group, and a sliding indicator image
 * sits under the tabs. onCreate reads the FLAG extra and installs the schedule fragment, then
 * wires the widgets; for "record" it swaps in the record fragment instead. Each later tab change
 * creates its fragment on first use, replaces the container and moves the indicator from currIndex
 * to the new tab. The activity also serves as the app-wide ActivityHandlerInterface, backed by the
 * "androidClient" preferences, with a logout path that wipes local tables and returns to
 * MainActivity.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.BloodPressureChartFragment;
import com.garlalin.fragment.BloodPressureRecordFragment;
import com.garlalin.fragment.BloodPressureScheduleFragment;
import com.garlalin.http.HttpState;
import com.garlalin.tool.DPIUtils;

public class BloodPressureActivity extends FragmentActivity implements ActivityHandlerInterface {

	private Button left_btn;
	protected Handler handler;
	private TextView title;
	private Button right_btn;

	private ImageView statusLine;
	private RadioButton blood_pressure_diary, blood_pressure_chart,
			blood_pressure_record;
	/**
	 * Tab the indicator currently sits under: 0 diary, 1 chart, 2 record; onPageSelected reads it
	 * to pick the animation start and then overwrites it.
	 */
	private int currIndex = 0;

	private BloodPressureScheduleFragment bloodPressureScheduleFragment;
	private BloodPressureChartFragment bloodPressureChartFragment;
	private BloodPressureRecordFragment bloodPressureRecordFragment;

	private int screenWidth;

	private RadioGroup blood_pressure_raiod_group;
	private String flag;
	// 血壓记录页面的添加血壓页面需要的控件
	private LinearLayout add_blood;

	/**
	 * Defaults to 0 when the extra is absent; only the manual-input popup item forwards it to
	 * AddBloodPressureActivity.
	 */
	private int monitor_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so that anything the superclass or fragments trigger
		// already reaches this activity through the application.
		GarlalinApplication.getInstance().setAhi(this);
		super.onCreate(savedInstanceState);
		monitor_id = getIntent().getIntExtra("monitor_id", 0);
		setContentView(R.layout.blood_pressure_layout);
		// Callers are expected to supply FLAG; "record" opens on the record tab and any other
		// value opens on the diary tab.
		flag = getIntent().getStringExtra("FLAG");
		screenWidth = DPIUtils.getWidth();
		title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.blood_pressure_records);
		left_btn = (Button) this.findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null, null);
		left_btn.setText(R.string.back);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.alarm), null, null, null);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getCurrentActivity(),RmindersListActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Commits the schedule fragment before the widgets exist, so the container is filled even
		// though the radio group's initial check() below fires no listener.
		init_date();
		setupWidgets();

		// setupWidgets checks the record radio before attaching its listener, so the record
		// fragment has to be installed here by hand; in the other case the second init_date finds
		// the schedule fragment already added and does nothing.
		if (flag.equals("record")) {initData();	
		}else{init_date();}
		
	}

	private void initData() {
		
		handler = new Handler();
		
		if (bloodPressureRecordFragment == null) {
			bloodPressureRecordFragment = new BloodPressureRecordFragment();
		}
		beginTransaction(bloodPressureRecordFragment);
	}
	
		
	/**
	 * Null means no popup is showing; getPopupWindow uses that to decide between closing and
	 * opening.
	 */
	private PopupWindow menuWindow = null;
	LayoutInflater inflater = null;
	private View layout = null;


	/**
	 * Toggles the menu: a live window is dismissed and forgotten, otherwise a new one is built and
	 * shown under right_btn.
	 */
	private void getPopupWindow() {
		if (null != menuWindow) {
			menuWindow.dismiss();
			menuWindow = null;
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.menu_blood_pressure, null);

		measurement_reminder = (Button) layout
				.findViewById(R.id.measurement_reminder);
		manul_input = (Button) layout.findViewById(R.id.manul_input);

		menuWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		// PopupWindow only reacts to outside touches when it has a background, so the empty
		// BitmapDrawable lets a tap outside close the menu.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setContentView(layout);

		menuWindow.showAsDropDown(right_btn);

		measurement_reminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				// Cleared along with dismiss so the next getPopupWindow call builds a fresh menu
				// instead of trying to close this one.
				menuWindow = null;
				Intent intent = new Intent(getCurrentActivity(), RmindersListActivity.class);
				startActivity(intent);
			}
		});

		manul_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				menuWindow = null;
				Intent intent = new Intent(getCurrentActivity(),
						AddBloodPressureActivity.class);
				intent.putExtra("reflesh", true);
				intent.putExtra("monitor_id", monitor_id);
				// Request code 3; an OK result comes back through onActivityResult below, which
				// forwards it to the schedule and chart fragments.
				startActivityForResult(intent, 3);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on every return to the foreground, so the application-level holder points
		// at whichever activity resumed last.
		GarlalinApplication.getInstance().setAhi(this);
	}

	/**
	 * setCompoundDrawables draws a drawable at its own bounds, so bounds are set to the minimum
	 * size here; without them the icon would have zero size.
	 */
	private Drawable getBtnCompoundDrawable(int id) {
		Drawable icon = getResources().getDrawable(id);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}
	Button measurement_reminder = null, manul_input = null;
	
	private void init_date() {
		handler=new Handler();
		if (bloodPressureScheduleFragment == null) {
			bloodPressureScheduleFragment = new BloodPressureScheduleFragment();
		}
		beginTransaction(bloodPressureScheduleFragment);
	}

	private void setupWidgets() {
		statusLine = (ImageView) this.findViewById(R.id.statusLine);
		ViewGroup.LayoutParams para = statusLine.getLayoutParams();
		// Three equal tabs with an indicator one sixth of the screen wide: centring it under each
		// tab gives left offsets of 1/12, 5/12 and 9/12 of the width, e.g. 60, 300 and 540 px on a
		// 720 px screen.
		para.width = screenWidth / 6;
		statusLine.setLayoutParams(para);

		Animation animation = null;
		if (flag.equals("record")) {
			// A zero-length animation with fillAfter just places the indicator; only its end point
			// (9/12 for record, 1/12 for diary) is visible.
			animation = new TranslateAnimation(screenWidth * 5 / 12, screenWidth * 9 / 12, 0, 0);
		} else {
			animation = new TranslateAnimation(0 , screenWidth * 1 / 12, 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(0);
		statusLine.startAnimation(animation);
		add_blood = (LinearLayout) this.findViewById(R.id.add_blood);

		blood_pressure_diary = (RadioButton) findViewById(R.id.blood_pressure_diary);
		blood_pressure_chart = (RadioButton) findViewById(R.id.blood_pressure_chart);
		blood_pressure_record = (RadioButton) findViewById(R.id.blood_pressure_record);
		// Opens the add screen without monitor_id and without waiting for a result, unlike the
		// popup's manual-input item.
		add_blood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getCurrentActivity(),
						AddBloodPressureActivity.class);
				intent.putExtra("reflesh", true);
				startActivity(intent);
			}
		});

		blood_pressure_raiod_group = (RadioGroup) this
				.findViewById(R.id.blood_pressure_raiod_group);
		if (flag.equals("record")) {
			blood_pressure_raiod_group.check(R.id.blood_pressure_record);
			// Kept in step with the checked radio so the first tab change animates from the record
			// position.
			currIndex = 2;
			add_blood.setVisibility(View.VISIBLE);
		} else {
			blood_pressure_raiod_group.check(R.id.blood_pressure_diary);
		}

		blood_pressure_raiod_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Each case creates its fragment on first use and keeps it in a field for
						// reuse; add_blood is shown only while the record tab is active.
						switch (arg1) {
						case R.id.blood_pressure_diary:
							if (bloodPressureScheduleFragment == null) {
								bloodPressureScheduleFragment = new BloodPressureScheduleFragment();
							}
							add_blood.setVisibility(View.GONE);
							beginTransaction(bloodPressureScheduleFragment);
							onPageSelected(0);
							break;
						case R.id.blood_pressure_chart:
							if (bloodPressureChartFragment == null) {
								bloodPressureChartFragment = new BloodPressureChartFragment();
							}
							add_blood.setVisibility(View.GONE);
							beginTransaction(bloodPressureChartFragment);
							onPageSelected(1);
							break;
						case R.id.blood_pressure_record:
							if (bloodPressureRecordFragment == null) {
								bloodPressureRecordFragment = new BloodPressureRecordFragment();
							}
							add_blood.setVisibility(View.VISIBLE);
							beginTransaction(bloodPressureRecordFragment);
							onPageSelected(2);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Builds a 150 ms slide from the currIndex offset to the target offset; e.g. currIndex 2 to
	 * position 0 slides from 9/12 to 1/12 of the width. When the target equals currIndex no case
	 * matches, the animation stays null and the indicator is left in place.
	 */
	private void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(
						screenWidth * 5 / 12, screenWidth * 1 / 12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(
						screenWidth * 9 / 12, screenWidth * 1 / 12, 0, 0);
			}
			// The button is already checked at this point, and clicking a checked RadioButton does
			// not uncheck it, so the group listener does not fire again.
			blood_pressure_diary.performClick();
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(
						screenWidth * 1 / 12, screenWidth * 5 / 12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(
						screenWidth * 9 / 12, screenWidth * 5 / 12, 0, 0);
			}
			blood_pressure_chart.performClick();
			break;
		case 2:
			if (currIndex == 1) {
				animation = new TranslateAnimation(
						screenWidth * 5 / 12, screenWidth * 9 / 12, 0, 0);
			} else if (currIndex == 0) {
				animation = new TranslateAnimation(
						screenWidth * 1 / 12, screenWidth * 9 / 12, 0, 0);
			}
			blood_pressure_record.performClick();
			break;
		default:
			break;
		}
		// Updated even when no animation ran, so the next slide starts from the tab now shown.
		currIndex = position;
		if (null != animation) {
			animation.setFillAfter(true);
			animation.setDuration(150);
			statusLine.startAnimation(animation);
		}
	}

	@SuppressLint("Recycle")
	private void beginTransaction(Fragment fragment) {
		// support-v4 r7 drops a fragment that replaces itself: a shown fragment stays
		getSupportFragmentManager().executePendingTransactions();
		if (fragment.isAdded()) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// replace removes whatever fragment currently fills the container, so only one tab
		// fragment is attached at a time.
		ft.replace(R.id.fragment_container, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public int getUser_id() {
		// Every getter reads the private "androidClient" preferences and falls back to 0 or ""
		// when a key has never been written.
		return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt(
				"user_id", 0);
	}

	@Override
	public String getPatient_id() {
		return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
				"patient_id", "");
	}

	@Override
	public String getPhoneNumber() {
		return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
				"phone_number", "");
	}

	@Override
	public String getUser_token() {
		return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
				"token", "");
	}

	@Override
	public int getShoppingCarNum() {
		return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt(
				"shopping_car_num", 0);
	}

	@Override
	public void setShoppingCarNum(int num) {
		this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("shopping_car_num", num).commit();
	}

	@Override
	public void go_to_login() {
		// Clears the local user, device, clinic, expert and cart tables, then resets the stored
		// id, token, check-in time and cart count before leaving.
		UserDBHelper.delAll(this);
		DeviceDBHelper.delAllDevice(this);
		ClinicDBHelper.delAll(this);
		ExpertDBHelper.delAllExpert(this);
		CartInfoDBHelper.delAllCart(this);
		SharedPreferences userInfo = getCurrentActivity().getSharedPreferences(
				"androidClient", Context.MODE_PRIVATE);
		userInfo.edit().putInt("user_id", 0).commit();
		userInfo.edit().putString("token", "").commit();
		userInfo.edit().putLong("check_in_time", 0).commit();
		setShoppingCarNum(0);
		// Both chat logout outcomes end the same way, opening MainActivity with logout=true and
		// finishing; only success also resets the push alias.
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					JPushInterface.setAlias(getCurrentActivity(), "nothing",
							null);
					Intent intent = new Intent(BloodPressureActivity.this, MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					finish();
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					Intent intent = new Intent(BloodPressureActivity.this,
							MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					finish();
				}
			});
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("logout", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public Handler getHandler() {
		// Set by init_date or initData, both of which onCreate runs, so it is non-null once
		// creation has finished.
		return handler;
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}

	@Override
	public HttpState getHttpState() {
		// stateMap is shared with BaseActivity and keyed by activity, so each activity holds at
		// most one HttpState and AddHttpState replaces any earlier one.
		return BaseActivity.stateMap.get(this);
	}

	@Override
	public void AddHttpState(HttpState state) {
		BaseActivity.stateMap.put(this, state);
	}

	@Override
	public void RemoveHttpState() {
		BaseActivity.stateMap.remove(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are forwarded, and only to the schedule and chart fragments that have
		// already been created.
		if(resultCode == Activity.RESULT_OK){
			if(bloodPressureScheduleFragment!=null)
				bloodPressureScheduleFragment.onActivityResult(requestCode, resultCode, data);
			if(bloodPressureChartFragment!=null)
				bloodPressureChartFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
