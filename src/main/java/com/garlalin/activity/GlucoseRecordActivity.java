/*
 * Shows a patient's glucose readings in three tabs (record list, line chart and table), each a
 * fragment swapped into one container, with an underline image that slides under the checked tab.
 * The add button opens GlucoseRecordAddActivity for the current monitor_id, and a successful
 * result is passed on to whichever tab fragments exist. The activity also serves as the
 * application's ActivityHandlerInterface: it registers itself on create and resume, reads login
 * data from the "androidClient" preferences, and keeps its HTTP state in BaseActivity.stateMap
 * keyed by itself. go_to_login wipes local tables and preferences, logs out of chat and returns to
 * MainActivity with a logout flag.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garlalin.fragment.GlucoseLineChartFragment;
import com.garlalin.fragment.GlucoseRecordFragment;
import com.garlalin.fragment.GlucoseTableFragment;
import com.garlalin.http.HttpState;
import com.garlalin.tool.DPIUtils;

public class GlucoseRecordActivity extends FragmentActivity implements ActivityHandlerInterface{
	private TextView title;
	private Button left_btn;
	private LinearLayout add_glucose_record;
	private RadioGroup mRadioGroup;
	private RadioButton radio_record;
	private RadioButton radio_curve;
	private RadioButton radio_table;
	
	private GlucoseRecordFragment mRecordFragment;
	private GlucoseLineChartFragment mLineChartFragment;
	private GlucoseTableFragment mTableFragment;
	
	/**
	 * Underline indicator. It is moved only by animations with fillAfter, so its layout position
	 * stays at x=0 and each animation starts from an absolute offset.
	 */
	private ImageView statusLine;
	/**
	 * Index of the tab the indicator sits under: 0 record, 1 curve, 2 table.
	 */
	private int currIndex = 0;
	private int screenWidth;
	/**
	 * Created in init_date during onCreate, so getHandler returns null before then.
	 */
	protected Handler handler;
	/**
	 * Defaults to 0 when the launching intent has no "monitor_id" extra; it is only forwarded to
	 * the add screen.
	 */
	private int monitor_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the application points at this activity before any
		// fragment is created.
		GarlalinApplication.getInstance().setAhi(this);
		super.onCreate(savedInstanceState);
		monitor_id = getIntent().getIntExtra("monitor_id", 0);
		setContentView(R.layout.glucose_record_layout);
		screenWidth = DPIUtils.getWidth();
		title = (TextView) findViewById(R.id.title_text);	
		title.setText(R.string.glucose_tag);
		left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null, null);
		left_btn.setText(R.string.back);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		add_glucose_record = (LinearLayout) findViewById(R.id.add_glucose_record);
		add_glucose_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), GlucoseRecordAddActivity.class);
				intent.putExtra("monitor_id", monitor_id);
				startActivityForResult(intent, GlucoseRecordAddActivity.ADD_SIGN);
			}
		});
		// Must run before setupWidgets: the record fragment is already shown when setupWidgets
		// checks radio_record, and that check fires no listener because the listener is attached
		// afterwards.
		init_date();
		setupWidgets();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on resume so the application points back at this activity after another
		// screen replaced it.
		GarlalinApplication.getInstance().setAhi(this);
	}
	
	/**
	 * 获取设置好边界的按钮图标
	 * @param id 图片Id
	 */
	private Drawable getBtnCompoundDrawable(int id) {
		// setCompoundDrawables uses the drawable's bounds as given, so they are set here; without
		// them the icon would draw at zero size.
		Drawable icon = getResources().getDrawable(id);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}
	
	private void init_date() {
		// Created on the thread running onCreate, so posted work runs on the main thread.
		handler = new Handler();
		if (mRecordFragment == null) {
			mRecordFragment = new GlucoseRecordFragment();
		}
		beginTransaction(mRecordFragment);
	}
	
	private void setupWidgets() {
		statusLine = (ImageView) findViewById(R.id.statusLine);
		ViewGroup.LayoutParams para;
	    para = statusLine.getLayoutParams();
	    // Three equal tabs each take a third of the screen; the indicator is half a tab wide, so
	    // it is centred with a quarter-tab margin of screenWidth/12.
	    para.width = screenWidth / 6;
	    statusLine.setLayoutParams(para);
		// A zero-length animation with fillAfter snaps the indicator under tab 0 at once. For
		// example, a 720 px screen gives a 120 px bar at x=60.
		Animation animation = new TranslateAnimation(0, screenWidth * 1/12, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		statusLine.startAnimation(animation);
		
		mRadioGroup  = (RadioGroup)findViewById(R.id.radiogroup_record);
		radio_record = (RadioButton)findViewById(R.id.radio_record);
		radio_curve  = (RadioButton)findViewById(R.id.radio_curve);
		radio_table  = (RadioButton)findViewById(R.id.radio_table);
		
		add_glucose_record.setVisibility(View.VISIBLE);
		mRadioGroup.check(R.id.radio_record);
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab fragment is created on first selection and cached in its field, so
				// switching back reuses the same instance and its state.
				switch (checkedId) {
				case R.id.radio_record:
					if (mRecordFragment == null) {
						mRecordFragment = new GlucoseRecordFragment();
					}
					add_glucose_record.setVisibility(View.VISIBLE);
					beginTransaction(mRecordFragment);
					// Moves the indicator. performClick inside it does not loop back, because the
					// button is already checked when this listener runs.
					onPageSelected(0);
					break;
				case R.id.radio_curve:
					if (mLineChartFragment == null) {
						mLineChartFragment = new GlucoseLineChartFragment();
					}
					add_glucose_record.setVisibility(View.GONE);
					beginTransaction(mLineChartFragment);
					onPageSelected(1);
					break;
				case R.id.radio_table:
					if (mTableFragment == null) {
						mTableFragment = new GlucoseTableFragment();
					}
					add_glucose_record.setVisibility(View.GONE);
					beginTransaction(mTableFragment);
					onPageSelected(2);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Slides the indicator from the centre of tab currIndex to tab position. Offsets are 1/12,
	 * 5/12 and 9/12 of the width (60, 300 and 540 on a 720 px screen). Multiplying before dividing
	 * keeps screenWidth*1/12 from truncating to 0. No animation is made when position equals
	 * currIndex.
	 */
	private void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(screenWidth * 5/12, screenWidth * 1/12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(screenWidth * 9/12, screenWidth * 1/12, 0, 0);
			}
			radio_record.performClick();
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(screenWidth * 1/12, screenWidth * 5/12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(screenWidth * 9/12, screenWidth * 5/12, 0, 0);
			}
			radio_curve.performClick();
			break;
		case 2:
			if (currIndex == 1) {
				animation = new TranslateAnimation(screenWidth * 5/12, screenWidth * 9/12, 0, 0);
			} else if (currIndex == 0) {
				animation = new TranslateAnimation(screenWidth * 1/12, screenWidth * 9/12, 0, 0);
			}
			radio_table.performClick();
			break;
		default:
			break;
		}
		// Updated before animating so the next call computes its start offset from this tab.
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(150);
			statusLine.startAnimation(animation);
		}
	}
	
	@SuppressLint("Recycle")
	private void beginTransaction(Fragment fragment) {
		// support-v4 r7 drops a fragment that replaces itself: a shown fragment stays
		getSupportFragmentManager().executePendingTransactions();
		// The flush above makes isAdded reflect earlier commits, so reselecting the fragment
		// already shown does nothing.
		if (fragment.isAdded()) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Replace removes whatever fragment is in the container, so only one tab's fragment is
		// attached at a time.
		ft.replace(R.id.fragment_container, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}
	
	@Override
	public int getUser_id() {
		// Each getter reads the shared "androidClient" file and returns 0 or an empty string when
		// the key was never written.
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("user_id", 0);
	}

	@Override
	public String getPatient_id() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", "");
	}
	//获取用户手机号码
	@Override
	public String getPhoneNumber() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("phone_number", "");
	}
	//获取登录校验token
	@Override
	public String getUser_token() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("token", "");
	}
	//获取购物车数量
	@Override
	public int getShoppingCarNum() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("shopping_car_num", 0);
	}
	
	@Override
	public void setShoppingCarNum(int num) {
		// commit writes synchronously, so the new count is stored when this returns.
		getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("shopping_car_num", num).commit();;
	}

	//清除本地数据并退出登录
	@Override
	public void go_to_login() {
		// Local tables are cleared first, then the login keys are reset, so nothing from the old
		// account survives whichever logout path follows.
		UserDBHelper.delAll(this);
		DeviceDBHelper.delAllDevice(this);
		ClinicDBHelper.delAll(this);
		ExpertDBHelper.delAllExpert(this);
		CartInfoDBHelper.delAllCart(this);
		SharedPreferences sharedPreferences = getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE);
		// Each key is written in its own commit. user_id 0 and an empty token match the defaults
		// the getters return when logged out.
		sharedPreferences.edit().putInt("user_id", 0).commit();
		sharedPreferences.edit().putString("token", "").commit();
		sharedPreferences.edit().putLong("check_in_time", 0).commit();
		setShoppingCarNum(0);
				
		// Only a connected chat session is logged out. Otherwise the activity goes straight to
		// MainActivity.
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout(new EMCallBack() {
				@Override public void onSuccess() {
					// Only the successful chat logout resets the push alias to a fixed string
					// before leaving.
					JPushInterface.setAlias(getCurrentActivity(),"nothing",null);
					Intent intent = new Intent(GlucoseRecordActivity.this, MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					finish();
				}
				@Override public void onProgress(int arg0, String arg1) {}
				@Override 
				public void onError(int arg0, String arg1) {
					Intent intent = new Intent(GlucoseRecordActivity.this, MainActivity.class);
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
		return handler;
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}
	
	@Override
	public HttpState getHttpState() {
		// Returns null when no state was stored for this activity.
		return BaseActivity.stateMap.get(this);
	}

	@Override
	public void AddHttpState(HttpState httpState) {
		// Stores one state per activity. A second call replaces the first.
		BaseActivity.stateMap.put(this, httpState);
	}

	@Override
	public void RemoveHttpState() {
		BaseActivity.stateMap.remove(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if(resultCode == Activity.RESULT_OK ){
			// A new reading can affect every view, so it goes to each fragment created so far.
			// Tabs never opened are null and are skipped.
			if (requestCode == GlucoseRecordAddActivity.ADD_SIGN) {
				if (mRecordFragment != null) {
					mRecordFragment.onActivityResult(requestCode, resultCode, data);
				}
				if (mTableFragment != null) {
					mTableFragment.onActivityResult(requestCode, resultCode, data);
				}
				if (mLineChartFragment != null) {
					mLineChartFragment.onActivityResult(requestCode, resultCode, data);
				}
				
			} else if (requestCode == 1) {
				// Request code 1 is relevant only to the table fragment, so it is passed there
				// alone.
				if (mTableFragment != null) {
					mTableFragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
