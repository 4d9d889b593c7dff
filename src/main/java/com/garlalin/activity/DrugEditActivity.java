/*
 * Edits the reminder set for one drug. initData loads the drug's stored rows from AlarmManageDB
 * for an edit, or builds defaults for an add. initView wires each form row to a picker activity
 * started for result, and onActivityResult writes each picked value back into the shared
 * alarmManageInfo, times and repeatTimes. Saving expands the chosen times and weekdays into one
 * stored row per pair, reads the rows back, and registers a weekly repeating broadcast alarm for
 * each row, keyed by its row id. Deleting cancels those alarms and then removes the drug's rows.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.MultiChoiceActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.activity.tool.SettingMedicationTimeActivity;
import com.garlalin.bean.AlarmManageInfo;
import com.garlalin.bean.DrugInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.database.AlarmManageDB;
import com.garlalin.view.MySlipSwitch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DrugEditActivity extends BaseActivity {
	private RelativeLayout drug_name_layout;//设定提醒话药品layout
	private RelativeLayout dose_layout;//设定用量layout
	private RelativeLayout medication_time_layout;//服药期限layout
	private RelativeLayout repeat_layout;//重复layout
	private RelativeLayout reminder_time_layout;//提醒时间
	/**
	 * Request code for the drug picker. onActivityResult tells this result apart from the pickers'
	 * results by comparing it with their own request code constants.
	 */
	private final int add_drug_requestCode = 11;//添加药品activity的标识
	
	private TextView drug_name;//药品名称
	private TextView dose ;//用量
	private TextView medication_start_time;//服药期限
	private TextView repeat;//重复
	private TextView reminder_time;//提醒时间
	private Button save;//完成
	private Button delete;//删除
	private String type;//数据来源，add为添加，edit为编辑
	private MySlipSwitch alarm_togglebtn;  //闹钟开关
	/**
	 * Single in-memory record holding the drug ID, name, dosage, unit, switch state and start
	 * date. saveData copies these fields into every stored row, while each row takes its time from
	 * times and its weekday from repeatTimes.
	 */
	private AlarmManageInfo alarmManageInfo;//闹钟设定实体类
	private SimpleDateFormat sdf;
	private AlarmManager alarmMgr;
	/**
	 * Seven entries, index 0 for Sunday through 6 for Saturday. The index is what each stored row
	 * keeps as its repeat value, and the choice status marks the selected weekdays.
	 */
	private ArrayList<MultiChoiceInfo> repeatTimes;
	/**
	 * Distinct reminder times as strings such as "08:00". getAlarmStartTime parses them with the
	 * "HH:mm" part of its pattern.
	 */
	private ArrayList<String> times;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.drug_edit_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads alarmManageInfo, times and
		// repeatTimes to fill the labels, and setRepeatView iterates repeatTimes.
		initData();
		setTitleText(R.string.drug_edit);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();						
			}
		});
		initView();
	}
	
	//初始化药品事件提醒
	private void initData(){
		
		alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		//标记数据来源，add表示添加（此时数据库中一定没有数据），edit表示编辑（此时数据库中一定存在数据）
		type = getIntent().getStringExtra("type");
		alarmManageInfo = new AlarmManageInfo();
		// On edit, every weekday starts unchecked and is checked only from the stored rows. The
		// drug-level fields come from the first row, because saveData writes the same copies of
		// them into every row of a drug.
		if("edit".equals(type)){
			//重复时间
			initRepeatTime(false);
			int drug_id = getIntent().getIntExtra("drug_id", 0);
			alarmManageInfo.setAlarmDrugID(drug_id);
			//查询出来的结果需要放在复重的对象中
			List<AlarmManageInfo> alarmManageList = AlarmManageDB.queryDrugList(this, drug_id);
			if(alarmManageList != null && alarmManageList.size()>0){
				
				alarmManageInfo.setAlarmDrugName(alarmManageList.get(0).getAlarmDrugName());
				alarmManageInfo.setAlarmDrugDosage(alarmManageList.get(0).getAlarmDrugDosage());
				alarmManageInfo.setAlarmDrugUnit(alarmManageList.get(0).getAlarmDrugUnit());
				alarmManageInfo.setAlarmState(alarmManageList.get(0).getAlarmState());
				alarmManageInfo.setAlarmSucceedState(alarmManageList.get(0).getAlarmSucceedState());
				alarmManageInfo.setStart_time(alarmManageList.get(0).getStart_time());
				
				// Each stored row is one time and weekday pair, so the loop checks its weekday and
				// collects its time. For example, rows (08:00, Mon), (08:00, Tue) and (12:00, Mon)
				// give times [08:00, 12:00], with Monday and Tuesday checked.
				for(AlarmManageInfo info : alarmManageList){
					// Repeat values outside 0..6 would index past the seven-entry list, so such
					// rows mark no weekday but still contribute their time.
					if(info.getAlarmRepeat() >=0 && info.getAlarmRepeat() < repeatTimes.size()){
						repeatTimes.get(info.getAlarmRepeat()).setChoice_status(true);
					}
					addTimes(info.getAlarmTime());
				}
			}
		}else if("add".equals(type)){
			//重复时间
			initRepeatTime(true);
			//提醒时间
			if(times == null){
				// A new reminder starts with all seven weekdays checked (by initRepeatTime(true))
				// and a single 08:00 time.
				times = new ArrayList<String>();
				times.add("08:00");
			}
		}
		
	}
	
	//重复时间
	private void initRepeatTime(boolean flag){
		// List order fixes the index meaning. Position 0 is Sunday, which matches
		// Calendar.DAY_OF_WEEK minus 1 in getAlarmStartTime. flag sets the initial checked state
		// of all seven entries.
		repeatTimes = new ArrayList<MultiChoiceInfo>();
		MultiChoiceInfo info = new MultiChoiceInfo();
		info.setChoice_name("星期日");
		info.setChoice_summary("日");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期一");
		info.setChoice_summary("一");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期二");
		info.setChoice_summary("二");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期三");
		info.setChoice_summary("三");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期四");
		info.setChoice_summary("四");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期五");
		info.setChoice_summary("五");
		info.setChoice_status(flag);
		repeatTimes.add(info);
		
		info = new MultiChoiceInfo();
		info.setChoice_name("星期六");
		info.setChoice_summary("六");
		info.setChoice_status(flag);
		repeatTimes.add(info);
	}
	
	//添加时间
	private void addTimes(String time){
		if(times == null){
			times = new ArrayList<String>();
		}
		// Linear scan for an equal string: i reaches len only when nothing matched, so a time is
		// appended only if new and insertion order is kept. An empty list takes the else branch
		// and always appends.
		int len = times.size();
		if(len > 0){
			int i=0;
			for(; i < len; i++){
				if(times.get(i).equals(time)){
					break;
				}
			}
			if(i == len){
				times.add(time);
			}
		}else{
			times.add(time);
		}
	}
	private void initView() {
		alarm_togglebtn = (MySlipSwitch) this.findViewById(R.id.alarm_togglebtn);
		alarm_togglebtn
				.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
					public void onSwitched(boolean isSwitchOn,MySlipSwitch slipSwitch) {
						// The switch writes 1 or 0 into alarmManageInfo, and addAlarm registers
						// alarms only for rows whose state is 1.
						if(isSwitchOn){
							alarmManageInfo.setAlarmState(1);
						}else{
							alarmManageInfo.setAlarmState(0);
						}
					}
				});
		drug_name_layout = (RelativeLayout) findViewById(R.id.drug_name_layout);
		drug_name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrugEditActivity.this,DrugCategoryActivity.class);
				startActivityForResult(intent, add_drug_requestCode);
			}
		});
		
		dose_layout = (RelativeLayout) findViewById(R.id.dose_layout);
		dose_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Every picker row requires a drug first: an ID above 0 and a non-null name. These
				// are set either by the drug picker result or by initData from stored rows.
				if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugID()<=0 || alarmManageInfo.getAlarmDrugName() == null){
					Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(DrugEditActivity.this,SelectIntegerActivity.class);
				intent.putExtra("name", "dose");
				// A dosage of 0 means not yet set, so the picker opens at 1 within the range 1 to
				// 30.
				intent.putExtra("value", alarmManageInfo.getAlarmDrugDosage()==0?1:alarmManageInfo.getAlarmDrugDosage());
				intent.putExtra("unit", alarmManageInfo.getAlarmDrugUnit());
				intent.putExtra("max", 30);
				intent.putExtra("min", 1);
				startActivityForResult(intent, SelectIntegerActivity.SelectIntegerRequestCode);
			}
		});

		medication_time_layout = (RelativeLayout) findViewById(R.id.medication_time_layout);
		medication_time_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugID()<=0 || alarmManageInfo.getAlarmDrugName() == null){
					Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(DrugEditActivity.this, SelectDateActivity.class);
				intent.putExtra("name", "medication_start_time");
				// With no start date, the picker opens at today and limits selection to between
				// now and seven days later, passed as minDate and maxDate in milliseconds. With a
				// stored date, only the value is passed and no range is set.
				if(alarmManageInfo.getStart_time() == null || alarmManageInfo.getStart_time().trim().equals("")){
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c = Calendar.getInstance();
					intent.putExtra("value", sdf.format(c.getTime()));
					
					intent.putExtra("minDate", c.getTimeInMillis());
					c.add(Calendar.DAY_OF_MONTH, 7);
					intent.putExtra("maxDate", c.getTimeInMillis());
					
				}else{
					intent.putExtra("value", alarmManageInfo.getStart_time());
				}
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		

		repeat_layout = (RelativeLayout) findViewById(R.id.repeat_layout);
		repeat_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugID()<=0 || alarmManageInfo.getAlarmDrugName() == null){
					Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(DrugEditActivity.this, MultiChoiceActivity.class);
				intent.putExtra("title", "重复时间");//标题名
				// The current list is passed as is; the returned list replaces repeatTimes
				// wholesale in onActivityResult.
				intent.putExtra("choices", repeatTimes);
				startActivityForResult(intent, MultiChoiceActivity.MultiChoiceRequestCode);
			}
		});

		reminder_time_layout = (RelativeLayout) findViewById(R.id.reminder_time_layout);
		reminder_time_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugID()<=0 || alarmManageInfo.getAlarmDrugName() == null){
					Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(DrugEditActivity.this, SettingMedicationTimeActivity.class);
				// With no times, the picker is started without the "data" extra.
				if(times != null && times.size()>0){
					intent.putStringArrayListExtra("data", times);
				}
				startActivityForResult(intent, SettingMedicationTimeActivity.SettingMedicationTimeRequestCode);

			}
		});
		
		drug_name = (TextView) findViewById(R.id.drug_name);
		dose = (TextView) findViewById(R.id.dose);
		medication_start_time = (TextView) findViewById(R.id.medication_start_time);
		repeat = (TextView) findViewById(R.id.repeat);
		reminder_time = (TextView) findViewById(R.id.reminder_time);
		//药品名称，用量，服药起始时间
		if(alarmManageInfo != null){
			if(alarmManageInfo.getAlarmDrugName() != null){
				drug_name.setText(alarmManageInfo.getAlarmDrugName());
			}
			if(alarmManageInfo.getAlarmDrugDosage()>0 && alarmManageInfo.getAlarmDrugUnit() != null){
				dose.setText(alarmManageInfo.getAlarmDrugDosage() + alarmManageInfo.getAlarmDrugUnit());
			}
			if(alarmManageInfo.getStart_time() != null){
				medication_start_time.setText(alarmManageInfo.getStart_time());
			}
			if(alarmManageInfo.getAlarmState() == 1){
				alarm_togglebtn.updateSwitchState(true);
			}else{
				alarm_togglebtn.updateSwitchState(false);
			}
			
		}
		
		setTimeView();
		setRepeatView();
		
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加数据
				saveData();
			}
		});
		
		delete = (Button) findViewById(R.id.delete);
		// The delete button is shown only when editing, matching deleteData, which acts only for
		// edit.
		if("edit".equals(type)){
			delete.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.GONE);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//删除数据
				deleteData();
			}
		});
		
	}
	
	/**
	 * Builds a label such as "08:00;12:00;" with a trailing separator. With a null or empty list,
	 * the label keeps its previous text.
	 */
	private void setTimeView(){
		if(times != null && times.size()>0){
			String value = "";
			for(String item : times){
				value+=item+";";
			}
			reminder_time.setText(value);
		}
	}
	
	/**
	 * flag stays 1 only when all seven weekdays are checked, giving the every-day label. Any
	 * unchecked day switches to the weekly label, which lists the checked summaries with a
	 * trailing comma: Monday and Friday checked gives the summaries for those two days, each
	 * followed by a comma.
	 */
	private void setRepeatView(){
		String selectedStr = "";
		int flag = 1;
		for(MultiChoiceInfo info : repeatTimes){
			if(info.isChoice_status()){
				selectedStr +=info.getChoice_summary()+",";
			}else{
				flag = 2;
			}
		}
		if(flag == 1){
			repeat.setText("每天");
		}else if(flag==2){
			repeat.setText("每周："+selectedStr);
		}
	}
	
	/**
	 * Both branches expand the form into rows, ordered by time and then weekday: one row for each
	 * time and each checked weekday. Two times and three checked weekdays give six rows.
	 */
	private void saveData(){
		if("add".equals(type)){
			if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugName() == null){
				Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
				return;
			}
			List<AlarmManageInfo> alarmManageList = new ArrayList<AlarmManageInfo>();
			// With no times, nothing is stored and no alarm is set, yet the screen still returns
			// RESULT_OK.
			if(times != null && times.size()>0){
				for(String t : times){
					for(int i=0; i<repeatTimes.size(); i++){
						if(repeatTimes.get(i).isChoice_status()){
							AlarmManageInfo info = new AlarmManageInfo();
							info.setAlarmDrugID(alarmManageInfo.getAlarmDrugID());
							info.setAlarmDrugName(alarmManageInfo.getAlarmDrugName());
							info.setAlarmDrugDosage(alarmManageInfo.getAlarmDrugDosage());
							info.setAlarmDrugUnit(alarmManageInfo.getAlarmDrugUnit());
							info.setAlarmState(alarmManageInfo.getAlarmState());
							info.setAlarmSucceedState(alarmManageInfo.getAlarmSucceedState());
							info.setStart_time(alarmManageInfo.getStart_time());
							
							info.setAlarmTime(t);
							info.setAlarmRepeat(i);
							alarmManageList.add(info);
						}
					}
				}
				AlarmManageDB.add(alarmManageList, this);
				// 闹钟以行 id 区分，按库中新行（带 id）设定
				addAlarm(AlarmManageDB.queryDrugList(this, alarmManageInfo.getAlarmDrugID()));
			}
			// The "ok" extra with RESULT_OK tells the caller that the reminder set changed.
			Intent intent = new Intent();
			intent.putExtra("ok", "ok");
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}else if("edit".equals(type)){
			if(alarmManageInfo == null || alarmManageInfo.getAlarmDrugName() == null){
				Toast.makeText(DrugEditActivity.this, "请选择提醒药品", Toast.LENGTH_SHORT).show();
				return;
			}
			//删除原始数据，再添加新数据
			List<AlarmManageInfo> alarmManageList = AlarmManageDB.queryDrugList(DrugEditActivity.this, getIntent().getIntExtra("drug_id", 0));
			// Edit replaces rather than updates. The old rows are found by the drug_id the screen
			// was opened with, deleted, and their alarms canceled by row id. New rows are then
			// written under the drug ID now held in alarmManageInfo, which the drug picker may
			// have changed.
			AlarmManageDB.delete(alarmManageList, this);
			deleteAlarm(alarmManageList);

			List<AlarmManageInfo> alarmManageList1 = new ArrayList<AlarmManageInfo>();
			if(times != null && times.size()>0){
				for(String t : times){
					for(int i=0; i<repeatTimes.size(); i++){
						if(repeatTimes.get(i).isChoice_status()){
							AlarmManageInfo info = new AlarmManageInfo();
							info.setAlarmDrugID(alarmManageInfo.getAlarmDrugID());
							info.setAlarmDrugName(alarmManageInfo.getAlarmDrugName());
							info.setAlarmDrugDosage(alarmManageInfo.getAlarmDrugDosage());
							info.setAlarmDrugUnit(alarmManageInfo.getAlarmDrugUnit());
							info.setAlarmState(alarmManageInfo.getAlarmState());
							info.setAlarmSucceedState(alarmManageInfo.getAlarmSucceedState());
							info.setStart_time(alarmManageInfo.getStart_time());
							
							info.setAlarmTime(t);
							info.setAlarmRepeat(i);
							alarmManageList1.add(info);
						}
					}
				}
				AlarmManageDB.add(alarmManageList1, this);
				// 闹钟以行 id 区分，按库中新行（带 id）设定
				addAlarm(AlarmManageDB.queryDrugList(this, alarmManageInfo.getAlarmDrugID()));
			}
			
			Intent intent = new Intent();
			intent.putExtra("ok", "ok");
			this.setResult(Activity.RESULT_OK, intent);
			finish();
			
		}
	}
	
	/**
	 * Alarms are canceled before the rows are removed, because the cancel needs the row ids that
	 * only the stored rows provide.
	 */
	private void deleteData(){
		if("edit".equals(type)){
			// Removes every stored row for the drug ID this screen was opened with.
			deleteAlarm(AlarmManageDB.queryDrugList(this, getIntent().getIntExtra("drug_id", 0)));
			AlarmManageDB.deleteDrug(this, getIntent().getIntExtra("drug_id", 0));
			finish();
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless RESULT_OK, and super is called in every case.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == add_drug_requestCode) {
				// Picking a drug replaces its ID, name and unit, but keeps the dosage, start date,
				// times and weekdays already chosen.
				DrugInfo drug = data.getParcelableExtra("drug");
				if (drug!=null) {
					drug_name.setText(drug.getName());
					alarmManageInfo.setAlarmDrugID(drug.getId());
					alarmManageInfo.setAlarmDrugName(drug.getName());
					alarmManageInfo.setAlarmDrugUnit(drug.getUnit());
				}
			} else if(requestCode == SelectIntegerActivity.SelectIntegerRequestCode){
				String name = data.getStringExtra("name");
				int value = data.getIntExtra("value", 0);
				if("dose".equals(name)){
					alarmManageInfo.setAlarmDrugDosage(value);
					dose.setText(value+alarmManageInfo.getAlarmDrugUnit());
				}
			} else if(requestCode == SettingMedicationTimeActivity.SettingMedicationTimeRequestCode){
				// times is replaced by the returned list. getStringArrayListExtra gives null when
				// the extra is absent, and then setTimeView leaves the label unchanged.
				times = data.getStringArrayListExtra("data");
				setTimeView();
			} else if(requestCode == SelectDateActivity.SelectDateRequestCode){
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				if("medication_start_time".equals(name)){
					medication_start_time.setText(value);
					alarmManageInfo.setStart_time(value);
				}
			} else if(requestCode == MultiChoiceActivity.MultiChoiceRequestCode){
				// The returned list replaces the seven-entry list, and the label is rebuilt from
				// its checked states.
				repeatTimes = data.getParcelableArrayListExtra("choices");
				setRepeatView();
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 删除闹钟设置
	 * @param alarmManageList
	 */
	private void deleteAlarm(List<AlarmManageInfo> alarmManageList){

		// A cancel matches an alarm by action and request code (the row id). PendingIntent
		// matching ignores extras, so this intent needs no "info" extra to find the one addAlarm
		// created.
		if(alarmManageList != null && alarmManageList.size()>0){
			for(AlarmManageInfo info : alarmManageList){
				//删除闹钟，Intent的action必须与添加时一样
				Intent intent = new Intent("com.garlalin.alarm");
				PendingIntent pendIntent = PendingIntent.getBroadcast(this, info.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmMgr.cancel(pendIntent);
			}
		}
	}
	
	private void addAlarm(List<AlarmManageInfo> alarmManageList){
		if(alarmManageList != null && alarmManageList.size()>0){
			for(AlarmManageInfo info : alarmManageList){
				// Only rows whose switch state is 1 get an alarm.
				if(info.getAlarmState() == 1){
		
					Intent intent = new Intent("com.garlalin.alarm");
					intent.putExtra("info", info);
					// The row id is the request code, so each row gets its own PendingIntent.
					// FLAG_UPDATE_CURRENT swaps in the new "info" extra if one with the same id
					// already exists.
					PendingIntent pendIntent = PendingIntent.getBroadcast(this, info.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					long start_time = getAlarmStartTime(info);
					
					// The alarm repeats every seven days because each row stands for a single
					// weekday. RTC alarms do not wake a sleeping device.
					alarmMgr.setRepeating(AlarmManager.RTC, start_time, AlarmManager.INTERVAL_DAY * 7, pendIntent);//闹钟开启时均是从1970-01-01 00:00:00开始计算的
				}
			}
		}
	}
	
	/**
	 * Chooses a base date: the stored start date at the alarm time if that lies after today at the
	 * alarm time, otherwise today. It then moves forward to the row's weekday, and a week further
	 * if the result is already past.
	 */
	private long getAlarmStartTime(AlarmManageInfo info){
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance(); 
		Date td1 = null,td2 = null;
		try {
			// td1 is today at the row's time and td2 is the start date at that time. A null start
			// date makes the text "null 08:00", the parse fails, td2 stays null, and td1 becomes
			// the base.
			td1 = sdf1.parse(sdf2.format(new Date())+" "+info.getAlarmTime());
			td2 = sdf1.parse(info.getStart_time()+" "+info.getAlarmTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(td2 != null && td2.after(td1)){
			//开始时间在现在之后
			
			calendar.setTime(td2);
		}else{
			//设置提醒时间在现在之前（或无开始时间）
			calendar.setTime(td1);
		}

		//闹钟时间对应的星期（0为星期日）
		int week = calendar.get(Calendar.DAY_OF_WEEK)-1;
		//计算星期差
		int week_difference;
		
		// The weekday index counts from 0 for Sunday, matching the list order built in
		// initRepeatTime. When the alarm weekday is earlier in the week than the base date, the
		// base is moved into the following week. Example: base is Wednesday (3) and repeat is
		// Monday (1), so 1 + 7 - 3 = 5 days ahead. If the weekdays are equal, the base date itself
		// is used, moved one week ahead if that instant has already passed.
		if(info.getAlarmRepeat() >= week){
			week_difference = info.getAlarmRepeat() - week;
		}else{
			week_difference = info.getAlarmRepeat() + 7 - week;
		}
		
		// Example: base Friday (5), repeat Friday, alarm 08:00. The difference is 0, so at 07:00
		// the alarm fires today; at 09:00 the instant has passed and it moves to next Friday.
		calendar.add(Calendar.DAY_OF_MONTH, week_difference);
		if(calendar.getTimeInMillis() < System.currentTimeMillis()){
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		
		// The returned value is the first firing time in milliseconds since the epoch, as
		// AlarmManager.RTC expects.
		long start_time = calendar.getTimeInMillis();
		
		long c_time = System.currentTimeMillis();
		long l_time = calendar.getTimeInMillis();
		long c_l_time = l_time - c_time;
		
		return start_time;
	}
}
