/*
 * Holds a growing list of IntegralInfo rows and renders each one into integral_history_item,
 * filling the title, a formatted time and a signed value. Rows are only ever appended through
 * addData, and the class offers no method to clear or replace them. getView reuses inflated rows
 * through the ViewHolder kept in each view's tag, and binds every field on every call.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.IntegralInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分明细：来源、时间（时间戳为秒）和积分变化（正数带 "+"）。
 */
public class IntegralHistoryListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<IntegralInfo> data;
	/**
	 * One formatter instance is shared by every row, so all times use the same pattern and the
	 * device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public IntegralHistoryListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<IntegralInfo>();
	}

	/**
	 * 追加一页，null 不追加
	 */
	public void addData(List<IntegralInfo> infos) {
		if (infos != null) {
			data.addAll(infos);
		}
		// The adapter notifies even when infos is null, so the list redraws with unchanged
		// contents in that case.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public IntegralInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.integral_history_item, null);
			holder.integral_title = (TextView) convertView.findViewById(R.id.integral_title);
			holder.integral_time = (TextView) convertView.findViewById(R.id.integral_time);
			holder.integral_value = (TextView) convertView.findViewById(R.id.integral_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralInfo item = data.get(position);
		holder.integral_title.setText(item.getTitle());
		// Seconds become milliseconds by multiplying with the long literal, which keeps the
		// product out of int range: 1500000000 becomes 1500000000000 ms.
		holder.integral_time.setText(sdf.format(new Date(item.getTime() * 1000L)));
		// Only values above zero get an explicit "+", so 5 shows "+5", 0 shows "0", and -3 shows
		// "-3", with the minus coming from the number itself.
		if (item.getValue() > 0) {
			holder.integral_value.setText("+" + item.getValue());
		} else {
			holder.integral_value.setText("" + item.getValue());
		}
		return convertView;
	}

	/**
	 * Caches the three views found once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView integral_title;
		TextView integral_time;
		TextView integral_value;
	}
}
