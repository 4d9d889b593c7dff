/*
 * Lists the current patient's reminder clocks from MeasureAlarmManageDB, showing either the list
 * with an add link or an empty-state panel. Each clock row combines its state and time with a
 * repeat label built from every stored row for that clock id. Adding and editing both open
 * SetRmindersActivity with request code REFRESH, and an OK result reloads the list through
 * initData.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.RmindersListAdapter;
import com.garlalin.bean.AlarmListInfo;
import com.garlalin.bean.MeasureAlarmManageInfo;
import com.garlalin.database.MeasureAlarmManageDB;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RmindersListActivity extends BaseActivity {

	private Button btn_set_remind;
	private LinearLayout no_set_remind;
	private ListView choice_list;
	private RmindersListAdapter adapter;
	private TextView add_reminder;
	private String patient_id;
	public static final int REFRESH =1;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.rminders_list_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.clock);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		initData();
	}
	
	private void initData() {
		List<AlarmListInfo> alarmList = new ArrayList<AlarmListInfo>();
		// queryGroup gives one row per clock; each clock is then queried again by clock id to
		// collect its repeat days, joined with a full-width comma. For example, rows with repeat
		// 1, 3 and 5 give "1，3，5，", which becomes "每周：一，三，五".
		List<MeasureAlarmManageInfo> groupBy = MeasureAlarmManageDB.queryGroup(getCurrentActivity(), getPatientId());
		if(groupBy!=null&&groupBy.size()>0){
			choice_list.setVisibility(View.VISIBLE);
			no_set_remind.setVisibility(View.GONE);
			add_reminder.setVisibility(View.VISIBLE);
			for(MeasureAlarmManageInfo info:groupBy){
				AlarmListInfo item = new AlarmListInfo();
				item.setAlarmState(info.getAlarmState());
				item.setAlarmTime(info.getAlarmTime());
				item.setClockId(info.getClock_id());
				List<MeasureAlarmManageInfo> infos = MeasureAlarmManageDB.query(getCurrentActivity(), getPatientId(), info.getClock_id());
				StringBuilder str =new StringBuilder();
				for(MeasureAlarmManageInfo info1:infos){
					str.append(info1.getAlarmRepeat()+"，");
				}
				item.setAlarmRepeat(assemblyRepeat(str.toString()));
				alarmList.add(item);
			}
			if(alarmList!=null&&alarmList.size()>0){
				// The built items are handed to the adapter only when at least one clock exists;
				// the empty branch changes visibility and leaves the adapter untouched.
				adapter.addData(alarmList);
			}
		}else{
			choice_list.setVisibility(View.GONE);
			no_set_remind.setVisibility(View.VISIBLE);
			add_reminder.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 组装这个星期
	 */
	private String assemblyRepeat(String str){
		// The trailing separator is dropped first so that split yields no empty last token. An
		// empty input stays "", splits to one empty token, and produces just "每周：".
		if(!StringUtils.isEmpty(str)){
			str =str.substring(0,str.length()-1);
		}
		String[] str1=str.split("，");
		String repeatDate ="";
		for(int i =0;i<str1.length;i++){
			if(i == str1.length-1){
				repeatDate =repeatDate+intToString(str1[i]);
			}else{
				repeatDate =repeatDate+intToString(str1[i])+"，";
			}
		}
		// The matches are exact and depend on order: days 1 to 5 give the workday label, but days
		// 1 to 7 map to "一，…，六，日", which differs from the "日" first string and so gets the generic
		// prefix.
		if("一，二，三，四，五".contentEquals(repeatDate)){
			repeatDate ="每周：工作日";
		}else if("日，一，二，三，四，五，六".contentEquals(repeatDate)){
			repeatDate ="每周：每天";
		}else{
			repeatDate ="每周："+repeatDate;
		}
		return repeatDate;
	}
	
	/**
	 * "1" to "6" map to Monday through Saturday numerals and "7" to Sunday; any other token yields
	 * "", leaving an empty slot between separators.
	 */
	private String intToString(String i) {
		String repeat="";
		if("1".equals(i)){
			repeat="一";
		}else if("2".equals(i)){
			repeat="二";
		}else if("3".equals(i)){
			repeat="三";
		}else if("4".equals(i)){
			repeat="四";
		}else if("5".equals(i)){
			repeat="五";
		}else if("6".equals(i)){
			repeat="六";
		}else if("7".equals(i)){
			repeat="日";
		}
		return repeat;
	}
	
	private String getPatientId() {
		// The patient id is read on first use and cached for later queries.
		if (patient_id == null) {
			patient_id = getPatient_id();
		}
		return patient_id;
	}
	
	private void initView() {
		btn_set_remind = (Button) findViewById(R.id.btn_set_remind);
		no_set_remind = (LinearLayout) findViewById(R.id.no_set_remind);
		choice_list = (ListView) findViewById(R.id.choice_list);
		adapter = new RmindersListAdapter(getCurrentActivity());
		choice_list.setAdapter(adapter);
		add_reminder = (TextView) findViewById(R.id.add_reminder);
		add_reminder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addClock();
			}
		});
		choice_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editClock(position);
			}
		});
		btn_set_remind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addClock();
			}
		});
	}

	private void addClock(){
		Intent intent =new Intent(RmindersListActivity.this,SetRmindersActivity.class);
		intent.putExtra("state_clock", "add_clock");
		startActivityForResult(intent,REFRESH);
	}
	private void editClock(int position){
		Intent intent =new Intent(RmindersListActivity.this,SetRmindersActivity.class);
		intent.putExtra("state_clock", "edit_clock");
		// The clicked adapter item travels as an extra, so the editor receives the clock id, time,
		// state and repeat label shown in the row.
		intent.putExtra("alarm_list_info", adapter.getItem(position));
		startActivityForResult(intent,REFRESH);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REFRESH reloads the list; cancelling the editor changes nothing.
		if(resultCode== RESULT_OK){
			if(requestCode==REFRESH){
				initData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
