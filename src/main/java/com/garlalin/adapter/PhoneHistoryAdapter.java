/*
 * Lists PhoneCallHistory entries in phone_history_item rows, each showing its creation time and a
 * readable status. setData replaces the rows and addData appends to them, both in place on one
 * list. getView formats the time from seconds and maps the status through getStatusText. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.PhoneCallHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电话咨询的申请记录：申请时间和状态。
 */
public class PhoneHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PhoneCallHistory> data;
	/**
	 * One formatter is shared by all rows, so every time uses the same pattern and the device's
	 * default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public PhoneHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<PhoneCallHistory>();
	}

	public void setData(List<PhoneCallHistory> histories) {
		// Clears in place, so a null argument leaves the list empty rather than unchanged.
		data.clear();
		if (histories != null) {
			data.addAll(histories);
		}
		notifyDataSetChanged();
	}

	public void addData(List<PhoneCallHistory> histories) {
		if (histories != null) {
			data.addAll(histories);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PhoneCallHistory getItem(int position) {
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
			convertView = inflater.inflate(R.layout.phone_history_item, null);
			holder.apply_time = (TextView) convertView.findViewById(R.id.apply_time);
			holder.apply_status = (TextView) convertView.findViewById(R.id.apply_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneCallHistory item = data.get(position);
		// created_at is treated as seconds; the long literal widens the product so that 1500000000
		// becomes 1500000000000 ms without overflowing an int.
		holder.apply_time.setText(sdf.format(new Date(item.getCreated_at() * 1000L)));
		holder.apply_status.setText(getStatusText(item.getCall_status()));
		return convertView;
	}

	/**
	 * Maps the five known status strings to display text. Any other value is shown unchanged and
	 * null becomes an empty string, so "confirmed" shows as 已确认 while an unlisted value such as
	 * "pending" appears as "pending".
	 */
	private String getStatusText(String call_status) {
		// The literal is the receiver of equals, so a null status reaches the final return instead
		// of throwing.
		if ("applying".equals(call_status)) {
			return "申请中";
		} else if ("idle".equals(call_status)) {
			return "等待确认";
		} else if ("confirmed".equals(call_status)) {
			return "已确认";
		} else if ("finish".equals(call_status)) {
			return "已完成";
		} else if ("canceled".equals(call_status)) {
			return "已取消";
		}
		return call_status == null ? "" : call_status;
	}

	class ViewHolder {
		TextView apply_time;
		TextView apply_status;
	}
}
