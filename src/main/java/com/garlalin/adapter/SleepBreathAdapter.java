/*
 * Lists sleep breathing records, one row each with average AHI, use time, average pressure,
 * average leak, start and end time, and where the record came from. setData replaces the rows,
 * dropping the old ones even for null or empty input, and addData appends a batch; both notify the
 * list. Each row is a holder-cached view whose texts are all rewritten on every bind.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.SleepBreathRecord;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SleepBreathAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SleepBreathRecord> datas;

	public SleepBreathAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<SleepBreathRecord>();
	}

	/**
	 * 设置数据
	 * 
	 * @param new_datas
	 */
	public void setData(List<SleepBreathRecord> new_datas) {
		datas.clear();
		if (new_datas != null && new_datas.size() > 0) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * 
	 * @param new_datas
	 */
	public void addData(List<SleepBreathRecord> new_datas) {
		// Unlike setData, there is no null check here, so a null list throws.
		datas.addAll(new_datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public SleepBreathRecord getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView ahi_value, single_use_time, single_average_pressure,
				single_average_air_leakage, source, start_time, end_time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SleepBreathRecord item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sleep_breath, null);
			vh = new ViewHolder();
			vh.ahi_value = (TextView) convertView.findViewById(R.id.ahi_value);
			vh.single_use_time = (TextView) convertView
					.findViewById(R.id.single_use_time);
			vh.single_average_pressure = (TextView) convertView
					.findViewById(R.id.single_average_pressure);
			vh.single_average_air_leakage = (TextView) convertView
					.findViewById(R.id.single_average_air_leakage);
			vh.source = (TextView) convertView.findViewById(R.id.source);
			vh.start_time = (TextView) convertView.findViewById(R.id.start_time);
			vh.end_time = (TextView) convertView.findViewById(R.id.end_time);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.ahi_value.setText(String.valueOf(item.getAhi_avg()));
		vh.single_average_pressure.setText(String.valueOf(item.getP_avg()));
		vh.single_average_air_leakage.setText(String.valueOf(item.getLeak_avg()));
		vh.single_use_time.setText(String.valueOf(item.getSingle_use_time()));
		// A new formatter is made per row, giving minute-precision text in the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// start_time is in seconds. Multiplying by the long literal 1000l does the arithmetic in
		// long and gives milliseconds, so 1,500 seconds becomes 1,500,000 ms.
		vh.start_time.setText(sdf.format(new Date(item.getStart_time() * 1000l)));
		// An end time of 0 is shown as "--" instead of being formatted.
		if (item.getEnd_time() == 0l) {
			vh.end_time.setText("--");
		} else {
			vh.end_time.setText(sdf.format(new Date(item.getEnd_time() * 1000l)));
		}
		// Source 2 is labelled manual input; every other value, including 0 and 1, is labelled
		// device sync.
		if (item.getSource() == 2) {
			vh.source.setText("手动输入");
		} else {
			vh.source.setText("设备同步");
		}
		return convertView;
	}
}
