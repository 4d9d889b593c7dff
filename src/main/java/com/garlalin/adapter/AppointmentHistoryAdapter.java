/*
 * Backs the appointment history list, appending pages through addData and binding rows through a
 * cached ViewHolder. Each row shows the doctor, the hospital and the date. It also shows a line of
 * type and price and, when present, the condition description. getItem is bounds-checked so
 * header-offset positions yield null.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.AppointmentHistoryInfo;
import com.garlalin.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约历史列表，每行显示医生、医院、就诊时间、类型费用和病情描述。
 */
public class AppointmentHistoryAdapter extends BaseAdapter {

	private List<AppointmentHistoryInfo> datas;
	private Context context;
	private LayoutInflater inflater;
	private XListView listView;

	public AppointmentHistoryAdapter(Context c, XListView listView) {
		this.context = c;
		this.listView = listView;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<AppointmentHistoryInfo>();
	}

	/**
	 * 追加一页数据，null 忽略
	 */
	public void addData(List<AppointmentHistoryInfo> new_datas) {
		// A null page leaves the list as it is and does not notify.
		if (new_datas != null) {
			datas.addAll(new_datas);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public AppointmentHistoryInfo getItem(int position) {
		// Positions outside the data, such as a header offset, return null instead of throwing.
		if (position < 0 || position >= datas.size()) {
			return null;
		}
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list view only binds positions below getCount, so this direct get is in range.
		AppointmentHistoryInfo item = datas.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appointment_history_item, null);
			vh = new ViewHolder();
			vh.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
			vh.hospital = (TextView) convertView.findViewById(R.id.hospital);
			vh.appointment_date = (TextView) convertView.findViewById(R.id.appointment_date);
			vh.appointment_type = (TextView) convertView.findViewById(R.id.appointment_type);
			vh.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.doctor_name.setText(item.getDoctor_name());
		vh.hospital.setText(item.getHospital());
		vh.appointment_date.setText(item.getDate());
		// Type "X" with price 50 gives "X：50元". A null type drops the prefix and gives "50元".
		vh.appointment_type.setText((item.getType() == null ? "" : item.getType() + "：")
				+ item.getPrice() + "元");
		// A blank description hides the line. Setting VISIBLE in the other branch restores it on
		// recycled rows.
		if (item.getDescription() != null && !item.getDescription().trim().equals("")) {
			vh.description.setText("病情描述：" + item.getDescription());
			vh.description.setVisibility(View.VISIBLE);
		} else {
			vh.description.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the five row views in the tag so each inflated row looks them up only once.
	 */
	class ViewHolder {
		TextView doctor_name;
		TextView hospital;
		TextView appointment_date;
		TextView appointment_type;
		TextView description;
	}
}
