/*
 * Shows bound devices from a private list that setData replaces and clear empties, and both notify
 * the list to redraw. getView reuses rows through a ViewHolder kept in the view's tag. It loads
 * the device picture with Glide into the row's image, prefixes the serial number, and shows the
 * last-measurement line only when a real reading exists.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.MonitorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定设备列表，每行显示设备图片、名称、序列号和最近一次测量。
 */
public class DeviceAdapter extends BaseAdapter {

	private List<MonitorInfo> datas;
	/**
	 * Passed to Glide.with, which ties image loads to this activity's lifecycle.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private ListView listView;

	public DeviceAdapter(Activity c, ListView listView) {
		this.context = c;
		this.listView = listView;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<MonitorInfo>();
	}

	/**
	 * 替换全部数据，null 清空
	 */
	public void setData(List<MonitorInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MonitorInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched once and used for every field below.
		MonitorInfo item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_item, null);
			vh = new ViewHolder();
			vh.device_img = (ImageView) convertView.findViewById(R.id.device_img);
			vh.device_name = (TextView) convertView.findViewById(R.id.device_name);
			vh.device_sn = (TextView) convertView.findViewById(R.id.device_sn);
			vh.last_record = (TextView) convertView.findViewById(R.id.last_record);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each bind starts a new load into the reused ImageView, and no_img shows until the
		// picture arrives.
		Glide.with(context).load(item.getDevice_img_url()).placeholder(R.drawable.no_img)
				.into(vh.device_img);
		vh.device_name.setText(item.getDevice_name());
		// A null serial becomes an empty string, so the label shows only its prefix instead of the
		// text "null".
		vh.device_sn.setText("序列号：" + (item.getDevice_sn() == null ? "" : item.getDevice_sn()));
		// The reading counts as missing when it is null, blank after trimming, or the literal text
		// "null". For example, "120" with unit "mmHg" shows the prefix followed by "120mmHg",
		// while "null" hides the line.
		if (item.getLast_record() != null && !item.getLast_record().trim().equals("")
				&& !"null".equals(item.getLast_record())) {
			vh.last_record.setText("最近测量：" + item.getLast_record()
					+ (item.getUnit() == null ? "" : item.getUnit()));
			// Visibility is set on both branches because a recycled row may still carry the
			// previous device's state.
			vh.last_record.setVisibility(View.VISIBLE);
		} else {
			vh.last_record.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView device_img;
		TextView device_name;
		TextView device_sn;
		TextView last_record;
	}
}
