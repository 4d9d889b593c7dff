/*
 * Lists blood pressure records, each row showing the reading, time, comment, acknowledgement text
 * and an icon chosen by the record's level. addData appends records and setItemData replaces them.
 * remove drops one record by index. Each of these refreshes the view.
 */
package com.garlalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.bean.BloodPressureInfoRecord;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureRecordAdapter extends BaseAdapter {
	private BloodPressureActivity context;
	private LayoutInflater inflater;
	private List<BloodPressureInfoRecord> data;

	public BloodPressureRecordAdapter(BloodPressureActivity c) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<BloodPressureInfoRecord>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BloodPressureInfoRecord getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Later records shift down one index, so positions held by callers become stale after a
	 * removal.
	 */
	public void remove(int postion) {
		data.remove(postion);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made through it skip the refresh that the adapter's own
	 * methods perform.
	 */
	public List<BloodPressureInfoRecord> getData() {
		return data;
	}

	public void addData(List<BloodPressureInfoRecord> infos) {
		if (data == null) {
			data = new ArrayList<BloodPressureInfoRecord>();
		}
		data.addAll(infos);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all records. The argument must not be null, because it is passed straight to
	 * addAll.
	 */
	public void setItemData(List<BloodPressureInfoRecord> datas) {
		if (data == null) {
			data = new ArrayList<BloodPressureInfoRecord>();
		} else {
			data.clear();
		}
		data.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BloodPressureInfoRecord item = data.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.blood_pressure_record_item_layout, null);
			holder.blood_pressure_value = (TextView) convertView
					.findViewById(R.id.blood_pressure_value);
			holder.blood_pressure_time = (TextView) convertView
					.findViewById(R.id.blood_pressure_time);
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.blood_pressure_img = (ImageView) convertView
					.findViewById(R.id.blood_pressure_img);
			holder.acktype_string = (TextView) convertView
					.findViewById(R.id.acktype_string);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Shows systolic over diastolic with the unit, for example sbp 120 and dbp 80 as
		// "120/80mmHg".
		holder.blood_pressure_value.setText(item.getSbp()+"/"+item.getDbp()+"mmHg");
		holder.blood_pressure_time.setText(item.getTime());
		// A null comment shows a fixed "no remark yet" text.
		holder.remark.setText(item.getComment()==null?"尚无备注":item.getComment());
		holder.acktype_string.setText(item.getAcktype_i18n());
		// Levels 0 to 5 each pick an icon. Note that 4 is normal and 5 is the most severe, so the
		// order is not by severity. Any other level sets no icon, and the row keeps whatever image
		// it already shows.
		if(item.getLevel()==0){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_low);//低血压
		}else if(item.getLevel()==1){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_light_hign);//轻度高血压
		}else if(item.getLevel()==2){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_medium_hign);//中度高血压
		}else if(item.getLevel()==3){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_serious_hign);//重度高血压
		}else if(item.getLevel()==4){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_normal);//正常
		}else if(item.getLevel()==5){
			holder.blood_pressure_img.setImageResource(R.drawable.hypertension_critical_hign);//危象高血压
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView blood_pressure_time;
		public TextView blood_pressure_value;
		public TextView remark;
		public TextView acktype_string;
		public ImageView blood_pressure_img;

	}

}
