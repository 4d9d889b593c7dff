/*
 * Lists measurement reminders, each row with a time, a repeat label and a checkbox that turns the
 * reminder on or off. addData replaces the rows and redraws. Tapping a checkbox flips the row's
 * state in memory, writes it to MeasureAlarmManageDB by clock id, then reads back every stored
 * alarm for that clock and patient and either cancels or schedules each one with AlarmManager.
 * Scheduling and cancelling build the same broadcast PendingIntent keyed by the stored alarm id,
 * so a later cancel matches the alarm that setAlarm registered.
 */
package com.garlalin.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.ActivityHandlerInterface;
import com.garlalin.R;
import com.garlalin.bean.AlarmListInfo;
import com.garlalin.bean.MeasureAlarmManageInfo;
import com.garlalin.database.MeasureAlarmManageDB;
import com.garlalin.receiver.CallMeasureAlarm;
import com.garlalin.tool.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RmindersListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<AlarmListInfo> data;
	/**
	 * Supplies the current activity, used for inflation, database access and system services, and
	 * the patient id used in the alarm query.
	 */
	private ActivityHandlerInterface context;

	public RmindersListAdapter(ActivityHandlerInterface context) {
		this.context = context;
		inflater = LayoutInflater.from(context.getCurrentActivity());
		data = new ArrayList<AlarmListInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AlarmListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加数据
	 * @param info
	 */
	public void addData(List<AlarmListInfo> info) {
		// data is built in the constructor, so the clear branch is the usual one; info must not be
		// null because addAll is called on it.
		if (data == null) {
			data = new ArrayList<AlarmListInfo>();
		}else {
			data.clear();
		}
		data.addAll(info);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, so changes made by the caller reach the rows only after a
	 * notify.
	 */
	public ArrayList<AlarmListInfo> getData(){
		return data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlarmListInfo itemInfo = data.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rminders_list_item_layout, null);
			holder.choice_status = (CheckBox) convertView.findViewById(R.id.choice_status);
			holder.remind_time = (TextView) convertView.findViewById(R.id.remind_time);
			holder.repeat_name = (TextView) convertView.findViewById(R.id.repeat_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.remind_time.setText(itemInfo.getAlarmTime());
		holder.repeat_name.setText(itemInfo.getAlarmRepeat());
		// Only state 1 counts as on; any other value shows unchecked.
		if (itemInfo.getAlarmState() == 1) {
			holder.choice_status.setChecked(true);
		}else {
			holder.choice_status.setChecked(false);
		}
		// A new listener is set on every bind so it captures this row's item, not the one a
		// recycled view showed before.
		holder.choice_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The in-memory state is flipped first, and that new value is what gets written to
				// the database.
				if (itemInfo.getAlarmState()==1) {
					
					itemInfo.setAlarmState(0);
					/**
					 * 修改数据库的状态
					 */
					
					MeasureAlarmManageInfo info = new MeasureAlarmManageInfo();
					info.setAlarmState(itemInfo.getAlarmState());
					info.setClock_id(itemInfo.getClockId());
					// The update runs before the query so the rows read back already carry the new
					// state.
					MeasureAlarmManageDB.update(info, context.getCurrentActivity());
					List<MeasureAlarmManageInfo> infos = MeasureAlarmManageDB.query(context.getCurrentActivity(), context.getPatient_id(), itemInfo.getClockId());
					for(MeasureAlarmManageInfo info1:infos){
						cancelAlarm(info1);
					}
					Toast.makeText(context.getCurrentActivity(), "闹钟已关闭", Toast.LENGTH_SHORT).show();
				}else {
						
					itemInfo.setAlarmState(1);
					/**
					 * 修改数据库的状态
					 */
				 
					MeasureAlarmManageInfo info = new MeasureAlarmManageInfo();
					info.setAlarmState(itemInfo.getAlarmState());
					info.setClock_id(itemInfo.getClockId());
					MeasureAlarmManageDB.update(info, context.getCurrentActivity());
					List<MeasureAlarmManageInfo> infos = MeasureAlarmManageDB.query(context.getCurrentActivity(), context.getPatient_id(), itemInfo.getClockId());
					for(MeasureAlarmManageInfo info1:infos){
						setAlarm(info1);
					}
					Toast.makeText(context.getCurrentActivity(), "闹钟开启", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
	public class ViewHolder{

		public CheckBox choice_status;
		public TextView remind_time;
		public TextView repeat_name;

	}

	/**
	 * 取消闹钟
	 */
	private void cancelAlarm(MeasureAlarmManageInfo info){
		Intent intent1 = new Intent(context.getCurrentActivity(),CallMeasureAlarm.class);
		// Same target class and request code as in setAlarm, so this PendingIntent matches the
		// scheduled one and the alarm is removed.
		PendingIntent pi = PendingIntent.getBroadcast(context.getCurrentActivity(), info.getId(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am1 = (AlarmManager) context.getCurrentActivity().getSystemService(context.getCurrentActivity().ALARM_SERVICE);
        am1.cancel(pi);
	}
	
	/**
	 * 开启闹钟
	 */
	private void setAlarm(MeasureAlarmManageInfo info){
		// The first trigger comes from DateUtil using the stored repeat and time; after that the
		// alarm repeats every seven days via INTERVAL_DAY*7, on wall-clock RTC, which does not
		// wake the device.
		long alartTime = DateUtil.getNextAlarmTime(3,String.valueOf(info.getAlarmRepeat()), info.getAlarmTime());
		Intent intent = new Intent(context.getCurrentActivity(),CallMeasureAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context.getCurrentActivity(), info.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		AlarmManager am =  (AlarmManager) context.getCurrentActivity().getSystemService(context.getCurrentActivity().ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, alartTime, AlarmManager.INTERVAL_DAY*7, sender);  
	}
	
}
