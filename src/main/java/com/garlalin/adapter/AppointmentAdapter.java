/*
 * Backs the doctor list for outpatient appointments. Pages are appended through addData, and each
 * row is bound through a cached ViewHolder. A row shows the avatar loaded by Glide, the name, the
 * level falling back to the title, hospital plus department, and an optional speciality line.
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
import com.garlalin.bean.ExpertInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊预约的医生列表，每行显示头像、姓名、职称、医院科室和擅长。
 */
public class AppointmentAdapter extends BaseAdapter {

	private List<ExpertInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public AppointmentAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<ExpertInfo>();
	}

	/**
	 * 追加数据，null 忽略
	 */
	public void addData(List<ExpertInfo> new_datas) {
		// A null page leaves the list untouched and skips the notify.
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
	public ExpertInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpertInfo item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appointment_doctor_item, null);
			vh = new ViewHolder();
			vh.avatar = (CircularImage) convertView.findViewById(R.id.doctor_avatar);
			vh.name = (TextView) convertView.findViewById(R.id.doctor_name);
			vh.level = (TextView) convertView.findViewById(R.id.doctor_level);
			vh.hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
			vh.speciality = (TextView) convertView.findViewById(R.id.doctor_speciality);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The avatar is reloaded on each bind, with default_user_photo until it arrives, so
		// recycled rows do not keep another doctor's face.
		Glide.with(context).load(item.getAvatar_url()).placeholder(R.drawable.default_user_photo)
				.into(vh.avatar);
		vh.name.setText(item.getName());
		// Level is preferred. When it is null, the title is shown instead.
		vh.level.setText(item.getLevel() != null ? item.getLevel() : item.getTitle());
		// Hospital "A" with department "B" gives "A B". A department alone gives " B", which trim
		// turns into "B". Both null give an empty line.
		StringBuilder hospital = new StringBuilder();
		if (item.getHospital() != null) {
			hospital.append(item.getHospital());
		}
		if (item.getDepartment() != null) {
			hospital.append(" ").append(item.getDepartment());
		}
		vh.hospital.setText(hospital.toString().trim());
		// A null or whitespace-only speciality hides the line. The other branch sets it VISIBLE
		// again for recycled rows.
		if (item.getSpeciality() != null && !item.getSpeciality().trim().equals("")) {
			vh.speciality.setText("擅长：" + item.getSpeciality());
			vh.speciality.setVisibility(View.VISIBLE);
		} else {
			vh.speciality.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the five row views in the tag so lookups happen once per inflated row.
	 */
	class ViewHolder {
		CircularImage avatar;
		TextView name;
		TextView level;
		TextView hospital;
		TextView speciality;
	}
}
