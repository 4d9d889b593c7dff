/*
 * Lists clinics in pages appended by addData, one clinic_item row each. getView binds the logo
 * through Glide and the name and hospital text. It shows the description only when that text is
 * not blank. getItem returns null for positions outside the list instead of throwing.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.ClinicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云诊所列表，每行显示诊所图标、名称、所属医院和简介。
 * 列表带 XListView 头部，调用方用 position - 1 取条目，越界时 getItem 返回 null。
 */
public class ClinicAdapter extends BaseAdapter {

	private List<ClinicInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public ClinicAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<ClinicInfo>();
	}

	/**
	 * 追加一页数据，null 忽略
	 */
	public void addData(List<ClinicInfo> new_datas) {
		if (new_datas != null) {
			// Only a non-null page triggers a refresh; a null page leaves both the list and the
			// view unchanged.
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
		ClinicInfo item = datas.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clinic_item, null);
			vh = new ViewHolder();
			vh.clinic_logo = (ImageView) convertView.findViewById(R.id.clinic_logo);
			vh.clinic_name = (TextView) convertView.findViewById(R.id.clinic_name);
			vh.clinic_hospital = (TextView) convertView.findViewById(R.id.clinic_hospital);
			vh.clinic_description = (TextView) convertView.findViewById(R.id.clinic_description);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The logo is loaded on every bind so a recycled row drops the previous clinic's logo.
		// default_image shows until the new one is ready, and centerCrop fills the view.
		Glide.with(context).load(item.getLogo_url()).placeholder(R.drawable.default_image)
				.centerCrop().into(vh.clinic_logo);
		vh.clinic_name.setText(item.getName());
		vh.clinic_hospital.setText(item.getHospital());
		// Whitespace-only text counts as empty, so "  " hides the description. GONE lets the row
		// shrink, and a recycled row that was hidden is set back to VISIBLE when the new clinic
		// has text.
		if (item.getDescription() != null && !item.getDescription().trim().equals("")) {
			vh.clinic_description.setText(item.getDescription());
			vh.clinic_description.setVisibility(View.VISIBLE);
		} else {
			vh.clinic_description.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView clinic_logo;
		TextView clinic_name;
		TextView clinic_hospital;
		TextView clinic_description;
	}
}
