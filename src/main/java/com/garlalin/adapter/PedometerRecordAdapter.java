/*
 * Backs a list of pedometer history records, turning each one into a row showing steps, distance,
 * calories and a formatted date. setData replaces the records and addData appends to them; both
 * then call notifyDataSetChanged so the list view redraws. getView recycles rows by keeping their
 * four TextViews in a ViewHolder stored as the row's tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.PedometerHistory;
import com.garlalin.tool.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PedometerRecordAdapter extends BaseAdapter {
	private List<PedometerHistory> beanList = new ArrayList<PedometerHistory>();
	private LayoutInflater layoutInflater;

	public PedometerRecordAdapter(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public PedometerHistory getItem(int position) {
		// Out-of-range positions are clamped: with 4 records, -2 reads item 0 and 9 reads item 3.
		// On an empty list the upper bound is -1, so get throws IndexOutOfBoundsException.
		if (position < 0) {
			position = 0;
		} else if (position > getCount() - 1) {
			position = getCount() - 1;
		}
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PedometerHistory bean = beanList.get(position);
		ViewHolder viewHolder = new ViewHolder();
		// A new row is inflated and its views looked up once; a recycled row reuses the holder
		// from its tag, and the holder made above is dropped.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.pedometer_record_item_layout, null);
			viewHolder.tex_name = (TextView) convertView
					.findViewById(R.id.tex_name);
			viewHolder.tex_distance = (TextView) convertView
					.findViewById(R.id.tex_distance);
			viewHolder.tex_calories = (TextView) convertView
					.findViewById(R.id.tex_calories);
			viewHolder.tex_time = (TextView) convertView
					.findViewById(R.id.tex_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tex_name view shows the step count.
		viewHolder.tex_name.setText(String.valueOf(bean.getSteps()));
		viewHolder.tex_distance.setText(String.valueOf(bean.getDistance()));
		viewHolder.tex_calories.setText(String.valueOf(bean.getCalories()));
		// timestamp is stored in seconds
		viewHolder.tex_time.setText(DateUtil.stamp2CnYMD(bean.getTimestamp() * 1000L));
		return convertView;
	}

	class ViewHolder {
		TextView tex_name, tex_distance, tex_calories, tex_time;
	}

	/**
	 * Clears and refills the same list, so data must be non-null because addAll throws on null.
	 */
	public void setData(List<PedometerHistory> data) {
		if (beanList == null)
			beanList = new ArrayList<PedometerHistory>();
		else
			beanList.clear();
		beanList.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list; edits made through it are not shown until notifyDataSetChanged runs.
	 */
	public List<PedometerHistory> getData() {
		return beanList;
	}

	public void addData(List<PedometerHistory> infos) {
		if (beanList == null) {
			beanList = new ArrayList<PedometerHistory>();
		}
		beanList.addAll(infos);
		notifyDataSetChanged();
	}

}
