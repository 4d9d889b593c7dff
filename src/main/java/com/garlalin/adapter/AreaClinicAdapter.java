/*
 * Lists clinics, each row showing a Glide-loaded logo, the hospital, a display name and a fixed
 * clinic label. setData replaces the whole list, and addData appends to it. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class AreaClinicAdapter extends BaseAdapter {
	private List<ClinicInfo> datas;
	private LayoutInflater inflater;
	private Context c;

	public AreaClinicAdapter(Context c) {
		this.c = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<ClinicInfo>();
	}

	/**
	 * A null list leaves the adapter empty but still refreshes the view.
	 */
	public void setData(List<ClinicInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	public void addData(List<ClinicInfo> new_datas) {
		// A null list is ignored and no refresh happens.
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
	public ClinicInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ClinicInfo item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_area_clinic, null);
			vh = new ViewHolder();
			vh.avatar_img = (CircularImage) convertView.findViewById(R.id.doctor_avatar_img);
			vh.name = (TextView) convertView.findViewById(R.id.doctor_name);
			vh.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
			vh.clinic = (TextView) convertView.findViewById(R.id.doctor_positon);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Glide.with(c).load(item.getLogo_url()).placeholder(R.drawable.default_image)
				.centerCrop().into(vh.avatar_img);
		vh.hospital.setText(item.getHospital());
		// When the name is null or empty, the name and clinic labels are left as they were.
		if (item.getName() != null && !item.getName().equals("")) {
				if (item.getName().contains("云诊所")) {
					// Keeps the text before the last occurrence of the suffix, dropping that
					// suffix and anything after it. For example, "A云诊所" becomes "A".
					vh.name.setText(item.getName().substring(0, item.getName().lastIndexOf("云诊所")));
				} else {
					vh.name.setText(item.getName());
				}
			vh.clinic.setText("云诊所");
		}


		return convertView;
	}

	class ViewHolder {
		CircularImage avatar_img;
		TextView name;
		TextView hospital;
		TextView clinic;
	}

}
