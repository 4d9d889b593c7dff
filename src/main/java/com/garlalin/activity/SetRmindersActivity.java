/*
 * Lets the user pick a reminder time and a set of weekdays, then saves one database row per chosen
 * weekday and schedules a weekly repeating broadcast to CallMeasureAlarm for each row. All rows of
 * one save share a random 8-character clock id. Each row's database id is the PendingIntent
 * request code, and cancelAlarm rebuilds that same PendingIntent to stop the alarm. The
 * "state_clock" extra picks the mode: "add_clock" creates a group, "edit_clock" deletes the
 * group's rows and alarms and then recreates them, and the delete button removes the group.
 * repeatTimes holds seven day entries, Sunday first. initRepeatTime builds it, the chooser result
 * replaces it, and setRepeatView turns it into the label that check() requires.
 */
package com.garlalin.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.MeasureChoiceActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.AlarmListInfo;
import com.garlalin.bean.MeasureAlarmManageInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.database.MeasureAlarmManageDB;
import com.garlalin.receiver.CallMeasureAlarm;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置测量提醒主页面
 */
public class SetRmindersActivity extends BaseActivity implements
		View.OnClickListener {

	/* 提醒时间显示控件 */
	private TextView time_chose;

	/* 重复日期显示控件 */
	private TextView repeat_chose;

	/* 删除提醒按钮控件 */
	private TextView delete_reminder;

	/* 记录选择日期 */
	private ArrayList<MultiChoiceInfo> repeatTimes;

	/* 当前处于设置闹钟状态，还是编辑闹钟状态 */
	private String clockState;

	/*
	 * 记录当前患者id
	 */
	private String patient_id;

	/*
	 * 当前患者闹钟时间
	 */
	private AlarmListInfo info;

	/*
	 * 是否从第一次进入设置测量提醒页面
	 */
	private boolean setClock;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.set_reminders_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		setTitleText(R.string.setting_measurement_remind);

		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Saving goes ahead only when check() finds both the time text and the repeat text
		// non-empty.
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					save();
				}
			}
		});

		// initData must run first because initView reads clockState and setClock to hide the
		// delete button, and initViewData reads info. initView must run before initViewData
		// because it assigns the text views that initViewData fills.
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		// A missing extra leaves clockState null. save() then does nothing, and initViewData takes
		// the edit branch.
		clockState = getIntent().getStringExtra("state_clock");// 取出当前处于设置闹钟状态，还是编辑闹钟状态
		info = getIntent().getParcelableExtra("alarm_list_info");
		setClock = getIntent().getBooleanExtra("set_clock", false);
	}

	/**
	 * 检验提醒时间和重复日期
	 * 
	 * @return
	 */
	private boolean check() {
		boolean can_save = false;
		// The check reads the displayed text, not repeatTimes. With no day selected, setRepeatView
		// writes an empty label, so this branch rejects the save.
		if (StringUtils.isEmpty(time_chose.getText())) {
			Toast.makeText(getCurrentActivity(), "请选择提醒时间", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(repeat_chose.getText())) {
			Toast.makeText(getCurrentActivity(), "请选择重复日期", Toast.LENGTH_SHORT).show();
		} else {
			can_save = true;
		}
		return can_save;
	}

	/**
	 * 保存闹钟设置
	 * 
	 * @return
	 */
	private void save() {
		// In add mode with setClock, the reminder list is opened and this screen finishes.
		// Otherwise RESULT_OK goes back to the caller through setBackIntent.
		if (!StringUtils.isEmpty(clockState) && "add_clock".equals(clockState)) {// 添加闹钟
			if (setClock) {
				addClock();
				Toast.makeText(getCurrentActivity(), "闹钟设置成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(this, RmindersListActivity.class);
				startActivity(intent);
				finish();
			} else {
				addClock();
				setBackIntent();
				Toast.makeText(getCurrentActivity(), "闹钟设置成功", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (!StringUtils.isEmpty(clockState)
				&& "edit_clock".equals(clockState)) {// 编辑闹钟
			editClock();
			setBackIntent();
			Toast.makeText(getCurrentActivity(), "编辑成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The old rows are looked up by info's clock id and deleted, and each alarm is cancelled by
	 * its row id. addClock then creates a new group under a fresh random clock id, so the edited
	 * reminder no longer carries info's clock id. info must be non-null here.
	 */
	private void editClock() {
		// 获取当前患者指定闹钟ID的所有闹钟信息
		List<MeasureAlarmManageInfo> infos = MeasureAlarmManageDB.query(
				getCurrentActivity(), getPatient_id(), info.getClockId());
		// 先删除再插入
		MeasureAlarmManageDB.delete(infos, getCurrentActivity());
		for (MeasureAlarmManageInfo info : infos) {
			// 取消所有闹钟的广播
			cancelAlarm(info);
		}
		// 最后重新计算，添加闹钟
		addClock();
		setBackIntent();
	}

	/**
	 * Each selected day becomes a row with the trimmed time text, a day number from weekToInt and
	 * state 1. After the batch insert, the rows are read back by clockId, and their getId() values
	 * become the request codes that cancelAlarm later rebuilds.
	 */
	private void addClock() {
		// 随机生成本次添加的所有闹钟的唯一ID
		String clockId = StringUtils.makeRandom(8);
		List<MeasureAlarmManageInfo> infos = new ArrayList<MeasureAlarmManageInfo>();
		// If repeatTimes is null or empty, nothing is stored or scheduled. If no day is selected,
		// an empty list is passed to add.
		if (repeatTimes != null && repeatTimes.size() > 0) {
			// 循环本次设置闹钟的所有重复（日期）
			for (MultiChoiceInfo muInfo : repeatTimes) {
				// 判断每天是否被选择
				if (muInfo.isChoice_status()) {
					// 如果是选择的，则将相关信息存到数据库
					MeasureAlarmManageInfo meInfo = new MeasureAlarmManageInfo();
					meInfo.setAlarmTime(time_chose.getText().toString().trim());
					meInfo.setAlarmRepeat(weekToInt(muInfo.getChoice_name()));
					meInfo.setClock_id(clockId);
					meInfo.setAlarmState(1);
					infos.add(meInfo);
				}
			}
			// 批量插入闹钟数据
			MeasureAlarmManageDB.add(infos, getCurrentActivity(),
					getPatientId());
			List<MeasureAlarmManageInfo> infos1 = MeasureAlarmManageDB.query(
					getCurrentActivity(), getPatientId(), clockId);
			for (MeasureAlarmManageInfo info : infos1) {
				// The first trigger time comes from the row's day number, passed as a string, and
				// its stored time text.
				long alartTime = DateUtil.getNextAlarmTime(
						3,
						String.valueOf(info.getAlarmRepeat()),
						info.getAlarmTime());
				Intent i = new Intent(getCurrentActivity(),
						CallMeasureAlarm.class);
				// The intent is the same for every row, so only the request code, which is the row
				// id, keeps the PendingIntents apart. With FLAG_UPDATE_CURRENT, a repeated id
				// would reuse the same PendingIntent.
				PendingIntent sender = PendingIntent.getBroadcast(
						getCurrentActivity(), info.getId(), i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// 添加每周循环的闹钟
				am.setRepeating(AlarmManager.RTC, alartTime,
						AlarmManager.INTERVAL_DAY * 7, sender);
			}

		}
	}

	/**
	 * Maps a day name to 1 (Monday) through 7 (Sunday), and any other name to 0. For example, the
	 * Sunday entry, though first in repeatTimes, maps to 7.
	 */
	private int weekToInt(String repeatTimes) {
		int repeat = 0;
		if ("星期一".equals(repeatTimes)) {
			repeat = 1;
		} else if ("星期二".equals(repeatTimes)) {
			repeat = 2;
		} else if ("星期三".equals(repeatTimes)) {
			repeat = 3;
		} else if ("星期四".equals(repeatTimes)) {
			repeat = 4;
		} else if ("星期五".equals(repeatTimes)) {
			repeat = 5;
		} else if ("星期六".equals(repeatTimes)) {
			repeat = 6;
		} else if ("星期日".equals(repeatTimes)) {
			repeat = 7;
		}
		return repeat;
	}

	/**
	 * Fills patient_id from getPatient_id() only while it is empty, then returns the cached value.
	 */
	private String getPatientId() {
		if (StringUtils.isEmpty(patient_id)) {
			patient_id = getPatient_id();
		}
		return patient_id;
	}

	/**
	 * 初始化控件
	 * 
	 * @return
	 */
	private void initView() {
		findViewById(R.id.add_time_reminder).setOnClickListener(this);
		findViewById(R.id.add_repeat_reminder).setOnClickListener(this);
		delete_reminder = (TextView) findViewById(R.id.delete_reminder);
		delete_reminder.setOnClickListener(this);
		// Deleting makes no sense for a reminder that does not exist yet, so the button is hidden
		// in add mode and on first-time setup.
		if ("add_clock".equals(clockState) || setClock) {
			delete_reminder.setVisibility(View.GONE);
		}
		// 记录选中的提醒时间
		time_chose = (TextView) findViewById(R.id.time_chose);
		// 记录选中重复日期
		repeat_chose = (TextView) findViewById(R.id.repeat_chose);
	}

	/**
	 * 初始化显示的数据
	 */
	private void initViewData() {
		// In add mode, all seven days are preselected, so the label becomes "每天". The time text is
		// not set here.
		if (!StringUtils.isEmpty(clockState) && "add_clock".equals(clockState)) {
			String[] repeat = { "日", "一", "二", "三", "四", "五", "六" };
			initRepeatTime(repeat);
		} else {
			// In edit mode, or when no state is given, the time falls back to "07:00" if info or
			// its time is empty.
			if (!StringUtils.isEmpty(info)
					&& !StringUtils.isEmpty(info.getAlarmTime())) {
				time_chose.setText(info.getAlarmTime());
			} else {
				time_chose.setText("07:00");
			}
			// 初始化重复日期
			if (!StringUtils.isEmpty(info)
					&& !StringUtils.isEmpty(info.getAlarmRepeat())) {
				// The stored label is shown, then parsed back into days. initRepeatTime's call to
				// setRepeatView rewrites it from the parsed days. The prefix is stripped and the
				// text is split on the full-width comma, so "每周：一，三" becomes ["一","三"]. "每天" and
				// "工作日" are expanded to all days and to Monday–Friday. If the repeat text is
				// empty, repeatTimes stays null.
				repeat_chose.setText(info.getAlarmRepeat());
				String[] repeat = info.getAlarmRepeat().replace("每周：", "")
						.split("，");
				if (repeat[0].contentEquals("每天")) {
					repeat = new String[] { "日", "一", "二", "三", "四", "五", "六" };
				}
				if (repeat[0].contentEquals("工作日")) {
					repeat = new String[] { "一", "二", "三", "四", "五" };
				}
				initRepeatTime(repeat);
			}
		}
	}

	/**
	 * 初始化每日的选中状态
	 * 
	 * @param str
	 *            其中的时间必须全部为中文，以供匹配
	 */
	private void initRepeatTime(String... str) {
		// An empty argument leaves repeatTimes unchanged. Otherwise seven entries are built, and a
		// day is checked when its character appears anywhere in str. Unknown tokens are ignored,
		// and duplicate tokens do no harm.
		if (str.length > 0) {
			repeatTimes = new ArrayList<MultiChoiceInfo>();
			MultiChoiceInfo info7 = new MultiChoiceInfo();
			MultiChoiceInfo info1 = new MultiChoiceInfo();
			MultiChoiceInfo info2 = new MultiChoiceInfo();
			MultiChoiceInfo info3 = new MultiChoiceInfo();
			MultiChoiceInfo info4 = new MultiChoiceInfo();
			MultiChoiceInfo info5 = new MultiChoiceInfo();
			MultiChoiceInfo info6 = new MultiChoiceInfo();
			info7.setChoice_status(false);
			info1.setChoice_status(false);
			info2.setChoice_status(false);
			info3.setChoice_status(false);
			info4.setChoice_status(false);
			info5.setChoice_status(false);
			info6.setChoice_status(false);
			for (int i = 0; i < str.length; i++) {

				if ("日".equals(str[i])) {
					info7.setChoice_status(true);
				}

				if ("一".equals(str[i])) {
					info1.setChoice_status(true);
				}

				if ("二".equals(str[i])) {
					info2.setChoice_status(true);
				}

				if ("三".equals(str[i])) {
					info3.setChoice_status(true);
				}

				if ("四".equals(str[i])) {
					info4.setChoice_status(true);
				}

				if ("五".equals(str[i])) {
					info5.setChoice_status(true);
				}

				if ("六".equals(str[i])) {
					info6.setChoice_status(true);
				}
			}
			info7.setChoice_name("星期日");
			info7.setChoice_summary("日");
			repeatTimes.add(info7);
			info1.setChoice_name("星期一");
			info1.setChoice_summary("一");
			repeatTimes.add(info1);
			info2.setChoice_name("星期二");
			info2.setChoice_summary("二");
			repeatTimes.add(info2);
			info3.setChoice_name("星期三");
			info3.setChoice_summary("三");
			repeatTimes.add(info3);
			info4.setChoice_name("星期四");
			info4.setChoice_summary("四");
			repeatTimes.add(info4);
			info5.setChoice_name("星期五");
			info5.setChoice_summary("五");
			repeatTimes.add(info5);
			info6.setChoice_name("星期六");
			info6.setChoice_summary("六");
			repeatTimes.add(info6);

			// 设置重复日期显示的内容
			setRepeatView();
		}
	}

	/**
	 * Selected summaries are joined with full-width commas, and flag becomes 2 once any day is
	 * unchecked. All seven days give "每天". Exactly Monday–Friday, in list order, gives "工作日". No
	 * day gives "". Anything else gives the prefix plus the list, so Sunday and Saturday give
	 * "每周：日，六". This is the format that initViewData parses back.
	 */
	private void setRepeatView() {
		String selectedStr = "";
		int flag = 1;
		for (MultiChoiceInfo info : repeatTimes) {
			if (info.isChoice_status()) {
				selectedStr = selectedStr + info.getChoice_summary() + "，";
			} else {
				flag = 2;
			}
		}
		if (!StringUtils.isEmpty(selectedStr)) {
			// Drops the trailing comma added after the last summary.
			selectedStr = selectedStr.substring(0, selectedStr.length() - 1);
		}
		if (flag == 1) {
			repeat_chose.setText("每天");
		} else if (flag == 2) {
			if (selectedStr.contentEquals("一，二，三，四，五")) {
				repeat_chose.setText("工作日");
			} else {
				if (StringUtils.isEmpty(selectedStr)) {
					repeat_chose.setText("");
				} else {
					repeat_chose.setText("每周：" + selectedStr);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_time_reminder:// 提醒时间
			Intent intent = new Intent(getCurrentActivity(),
					SelectDateActivity.class);
			intent.putExtra("display_date", false);
			// The picker opens at today's date plus the current time text, with the date part not
			// displayed. Its result is handled under the same request code in onActivityResult.
			intent.putExtra("value", DateUtil.getYearMonthDay() + " "
					+ time_chose.getText());
			startActivityForResult(intent, 0x68);
			break;
		case R.id.add_repeat_reminder:// 重复日期
			Intent intent3 = new Intent(getCurrentActivity(),
					MeasureChoiceActivity.class);
			intent3.putExtra("title", "重复");
			// repeatTimes is handed over as the chooser's starting selection. It can be null in
			// edit mode when info had no repeat text.
			intent3.putExtra("choices", repeatTimes);
			startActivityForResult(intent3, 0x7D);
			break;
		// Deleting follows the same steps as editClock, looking up by info's clock id, deleting
		// the rows and cancelling each alarm, but recreates nothing. info must be non-null.
		case R.id.delete_reminder:
			// 获取当前患者指定闹钟ID的所有闹钟信息
			List<MeasureAlarmManageInfo> infos = MeasureAlarmManageDB.query(
					getCurrentActivity(), getPatient_id(), info.getClockId());
			// 从数据库中删除这些闹钟
			MeasureAlarmManageDB.delete(infos, getCurrentActivity());
			for (MeasureAlarmManageInfo info : infos) {
				// 取消所有闹钟的广播
				cancelAlarm(info);
			}
			setBackIntent();
			break;
		}
	}

	/**
	 * 取消指定闹钟的定时器
	 * 
	 * @param info
	 */
	private void cancelAlarm(MeasureAlarmManageInfo info) {
		// 此处的意图、PendingIntent、alarmManger都保证和本闹钟设置时完全一致，闹钟才能被关闭
		Intent i = new Intent(getCurrentActivity(), CallMeasureAlarm.class);
		// The target class and the request code (the row id) must equal those used in addClock for
		// the lookup to find the scheduled PendingIntent so it can be cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(getCurrentActivity(),
				info.getId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getCurrentActivity().getSystemService(
				Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are applied only on RESULT_OK, so a cancelled picker leaves the current time and
		// days as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x68) {
				String value = data.getStringExtra("value");
				if (value != null) {
					time_chose.setText(value);
				}
			}

			if (requestCode == 0x7D) {
				// The returned list replaces the selection wholesale. Its order sets both the
				// label and the rows that addClock stores.
				repeatTimes = data.getParcelableArrayListExtra("choices");
				// 设置重复日期显示的内容
				setRepeatView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty RESULT_OK result tells the caller that reminders changed, and this screen then
	 * closes.
	 */
	private void setBackIntent() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

}
