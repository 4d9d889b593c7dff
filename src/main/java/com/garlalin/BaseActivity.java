/*
 * Base for every screen. onCreate registers the screen with the application through setAhi, then
 * builds the layout through the two abstract hooks. It binds the shared title bar views before
 * init runs, so subclasses can call the title setters inside init. Login data, cart count and the
 * ad timestamp live in one private preferences file that the getters read. Each screen's request
 * state sits in a static map keyed by the screen and is removed in onDestroy. go_to_login wipes
 * the local tables and login keys, logs out of chat when connected, then reopens MainActivity with
 * a "logout" extra.
 */
package com.garlalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garlalin.config.ConstSysConfig;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpState;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有页面的基类：标题栏、登录信息、网络请求状态
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityHandlerInterface {

	/** 每个页面的网络请求状态 */
	public static Map<Activity, HttpState> stateMap = new HashMap<Activity, HttpState>();

	/**
	 * Created in onCreate before any subclass hook runs, on the main thread, so tasks queued
	 * through post() run on the main thread.
	 */
	protected Handler handler;
	/**
	 * These three are found by fixed ids after setCurrentContentView, so the title setters need a
	 * layout that contains left_btn, right_btn and title_text.
	 */
	protected Button left_btn;
	protected Button right_btn;
	protected TextView title_text;

	/** 设置页面布局 */
	protected abstract void setCurrentContentView();

	/** 初始化页面 */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered first, so the application's current interface points at this screen from the
		// earliest point.
		GarlalinApplication.getInstance().setAhi(this);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The order matters: the layout must be set before the findViewById calls below, and init
		// comes last so subclasses see the bound title views.
		setCurrentContentView();
		left_btn = (Button) findViewById(R.id.left_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on resume makes the screen now in front the current one, since a
		// screen opened later overwrote it in its own onCreate.
		GarlalinApplication.getInstance().setAhi(this);
	}

	/** 应用转入后台：记下时间，回到主页超过半小时弹广告 */
	@Override
	protected void onStop() {
		super.onStop();
		// Switching from one screen to another doesn't count; only a stop while the application
		// reports it is not in the foreground records the time.
		if (!GarlalinApplication.getInstance().isForeground()) {
			getPreferences().edit().putBoolean(ConstSysConfig.AD_POPUP_FLAG, true).putLong(ConstSysConfig.AD_TIME, System.currentTimeMillis()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the static map no longer holds the finished screen.
		RemoveHttpState();
		super.onDestroy();
	}

	public void setTitleText(int resId) {
		title_text.setText(resId);
	}

	public void setTitleText(String text) {
		title_text.setText(text);
	}

	public void setTitleLeftBtn(int resId, View.OnClickListener listener) {
		left_btn.setVisibility(View.VISIBLE);
		// Only the back text gets the arrow icon; any other text keeps whatever compound drawable
		// the button already has.
		if (resId == R.string.back) {
			left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null, null);
		}
		left_btn.setText(resId);
		left_btn.setOnClickListener(listener);
	}

	public void setTitleBtnRight(int resId, View.OnClickListener listener) {
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(resId);
		right_btn.setOnClickListener(listener);
	}

	/** 标题栏右边的图片按钮 */
	public void setImageTitleBtnRight(int drawableId, View.OnClickListener listener) {
		right_btn.setVisibility(View.VISIBLE);
		// Clearing the text leaves the icon alone on the button; a later setTitleBtnRight sets
		// text but keeps this drawable.
		right_btn.setText("");
		right_btn.setCompoundDrawables(getBtnCompoundDrawable(drawableId), null, null, null);
		right_btn.setOnClickListener(listener);
	}

	public void setTitleBtnRightEnablity(boolean enabled) {
		right_btn.setEnabled(enabled);
	}

	public void setTitleBtnRightVisibility(int visibility) {
		right_btn.setVisibility(visibility);
	}

	private Drawable getBtnCompoundDrawable(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws a drawable at its bounds, so without setBounds the icon would
		// have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/** 在主线程执行，页面已关闭时丢弃 */
	public void post(final Runnable task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isFinishing is checked when the task runs, not when it is queued, so a task
				// posted just before finish() is dropped.
				if (!isFinishing()) {
					task.run();
				}
			}
		});
	}

	private SharedPreferences getPreferences() {
		// Every preference helper uses this one file, so a key written by one screen is seen by
		// all others.
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE);
	}

	public String getStringFromPreference(String key) {
		// A missing key reads as an empty string, which FrameActivity treats as not logged in.
		return getPreferences().getString(key, "");
	}

	public String getStringFromPreference(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void putStringToPreference(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public boolean getBooleanFromPreference(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void putBooleanToPreference(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	@Override
	public BaseActivity getCurrentActivity() {
		return this;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public HttpState getHttpState() {
		// Null when this screen has no request state registered.
		return stateMap.get(this);
	}

	@Override
	public void AddHttpState(HttpState hs) {
		// One state per screen: a second call replaces the first.
		stateMap.put(this, hs);
	}

	@Override
	public void RemoveHttpState() {
		stateMap.remove(this);
	}

	@Override
	public int getUser_id() {
		// 0 means no logged-in user, and go_to_login writes 0 back.
		return getPreferences().getInt("user_id", 0);
	}

	@Override
	public String getPatient_id() {
		return getPreferences().getString("patient_id", "");
	}

	/** 旧页面按用户名查询本地用户，本地用户以 patient_id 为键 */
	public String getUser_name() {
		return getPatient_id();
	}

	@Override
	public String getPhoneNumber() {
		return getPreferences().getString("phone_number", "");
	}

	@Override
	public String getUser_token() {
		return getPreferences().getString("token", "");
	}

	@Override
	public int getShoppingCarNum() {
		return getPreferences().getInt("shopping_car_num", 0);
	}

	@Override
	public void setShoppingCarNum(int num) {
		getPreferences().edit().putInt("shopping_car_num", num).commit();
	}

	/** 清除本地数据并退出登录 */
	@Override
	public void go_to_login() {
		UserDBHelper.delAll(this);
		DeviceDBHelper.delAllDevice(this);
		ClinicDBHelper.delAll(this);
		ExpertDBHelper.delAllExpert(this);
		CartInfoDBHelper.delAllCart(this);
		// Only the id, token and check-in time are reset; with the token empty, FrameActivity
		// sends the user to the login page.
		getPreferences().edit().putInt("user_id", 0).putString("token", "").putLong("check_in_time", 0).commit();
		setShoppingCarNum(0);
		// When chat isn't connected, the logout call is skipped and the switch happens at once.
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					// After a successful chat logout the push alias is reset to a fixed value.
					JPushInterface.setAlias(getCurrentActivity(), "nothing", null);
					toMainLogout();
				}

				@Override
				public void onProgress(int arg0, String arg1) {
				}

				@Override
				public void onError(int arg0, String arg1) {
					// A failed chat logout still ends the local session the same way.
					toMainLogout();
				}
			});
		} else {
			toMainLogout();
		}
	}

	private void toMainLogout() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("logout", true);
		// finish() after starting MainActivity, so Back doesn't return to the logged-out screen.
		startActivity(intent);
		finish();
	}
}
