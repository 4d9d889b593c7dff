/*
 * Lists a clinic's doctors in pages appended by addData, one clinic_expert_item row each. getView
 * loads the avatar with Glide and builds the level, hospital and speciality lines from optional
 * fields, hiding the speciality line when it is blank. getItem returns null for positions outside
 * the list.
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
 * 诊所医生列表，每行显示头像、姓名、级别、医院科室和擅长。
 * 列表带 XListView 头部，调用方用 position - 1 取条目，越界时 getItem 返回 null。
 */
public class ClinicExpertAdapter extends BaseAdapter {

	private List<ExpertInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public ClinicExpertAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<ExpertInfo>();
	}

	/**
	 * 追加一页数据，null 忽略
	 */
	public void addData(List<ExpertInfo> new_datas) {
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
		ExpertInfo item = datas.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clinic_expert_item, null);
			vh = new ViewHolder();
			vh.avatar = (CircularImage) convertView.findViewById(R.id.expert_avatar);
			vh.name = (TextView) convertView.findViewById(R.id.expert_name);
			vh.level = (TextView) convertView.findViewById(R.id.expert_level);
			vh.hospital = (TextView) convertView.findViewById(R.id.expert_hospital);
			vh.speciality = (TextView) convertView.findViewById(R.id.expert_speciality);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Glide.with(context).load(item.getAvatar_url()).placeholder(R.drawable.default_user_photo)
				.into(vh.avatar);
		vh.name.setText(item.getName());
		// Falls back to title when level is null; when both are null the view shows empty text.
		vh.level.setText(item.getLevel() != null ? item.getLevel() : item.getTitle());
		// The hospital line joins hospital and department with a space and trims the result, so
		// either part may be missing. A department of "Cardiology" with no hospital gives
		// "Cardiology" rather than " Cardiology", and both missing gives an empty line.
		StringBuilder hospital = new StringBuilder();
		if (item.getHospital() != null) {
			hospital.append(item.getHospital());
		}
		if (item.getDepartment() != null) {
			hospital.append(" ").append(item.getDepartment());
		}
		vh.hospital.setText(hospital.toString().trim());
		if (item.getSpeciality() != null && !item.getSpeciality().trim().equals("")) {
			// The prefix is added only at display time; the stored speciality stays without it.
			vh.speciality.setText("擅长：" + item.getSpeciality());
			vh.speciality.setVisibility(View.VISIBLE);
		} else {
			vh.speciality.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage avatar;
		TextView name;
		TextView level;
		TextView hospital;
		TextView speciality;
	}
}
