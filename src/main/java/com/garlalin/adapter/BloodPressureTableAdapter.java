/*
 * Shows one row per day of blood pressure readings, with a date and separate morning and daytime
 * columns. setData replaces the backing list and triggers a redraw. getView then binds each row
 * through a ViewHolder kept as the row view's tag, writing a reading as systolic over diastolic
 * and colouring it by its level via setTextColor.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.BloodPressureInfo;
import com.garlalin.bean.BloodPressureTableInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureTableAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	List<BloodPressureTableInfo> data;
	private SimpleDateFormat sdf;
	private Activity context;

	public BloodPressureTableAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = new ArrayList<BloodPressureTableInfo>();
		this.sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BloodPressureTableInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies the given entries into the adapter's own list instead of keeping the caller's list,
	 * so later changes to that list are not shown until setData is called again.
	 */
	public void setData(List<BloodPressureTableInfo> data) {
		if (this.data == null) {
			this.data = new ArrayList<BloodPressureTableInfo>();
		} else
			this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BloodPressureTableInfo datum = data.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.blood_pressure_table_item_layout, null);
			holder.blood_pressure_time = (TextView) convertView
					.findViewById(R.id.blood_pressure_time);
			holder.morning_blood_pressure = (TextView) convertView
					.findViewById(R.id.morning_blood_pressure);
			holder.day_blood_pressure = (TextView) convertView
					.findViewById(R.id.day_blood_pressure);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolder as its tag, so the view lookups are
			// skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.blood_pressure_time.setText(datum.getDate());

		// A reading is shown only when both pressures are positive: sbp 120 and dbp 80 give
		// "120/80mmHg", while a missing entry or a zero value gives "--".
		if (datum.getMorning() != null
				&& datum.getMorning().getDbp() > 0
				&& datum.getMorning().getSbp() > 0) {
			BloodPressureInfo morning = datum.getMorning();
			holder.morning_blood_pressure.setText(morning.getSbp() + "/"
					+ morning.getDbp() + "mmHg");
			setTextColor(holder.morning_blood_pressure, morning.getLevel());
		}else{
			holder.morning_blood_pressure.setText("--");
		}

		if (datum.getDay() != null && datum.getDay().getDbp() > 0
				&& datum.getDay().getSbp() > 0) {
			BloodPressureInfo day = datum.getDay();
			holder.day_blood_pressure.setText(day.getSbp() + "/"
					+ day.getDbp() + "mmHg");
			setTextColor(holder.day_blood_pressure, day.getLevel());
		}else{
			holder.day_blood_pressure.setText("--");
		}

		return convertView;
	}

	/**
	 * Level 3 is the normal band: anything above it uses the high colour and anything below it the
	 * low colour, so level 5 is drawn high and level 1 low.
	 */
	private void setTextColor(TextView tv, int level) {
		if (level > 3) {
			tv.setTextColor(context.getResources().getColor(
					R.color.high_level_color));
		} else if (level < 3) {
			tv.setTextColor(context.getResources().getColor(
					R.color.low_level_color));
		} else {
			tv.setTextColor(context.getResources().getColor(
					R.color.normal_level_color));
		}
	}

	public class ViewHolder {
		public TextView blood_pressure_time;
		public TextView morning_blood_pressure;
		public TextView day_blood_pressure;
	}
}
