/*
 * Backs the diet-guidance disease grid with a private list that setData replaces in full, copying
 * the caller's entries. getView inflates disease_item only when no recycled cell is offered. It
 * keeps the cell's TextView in a ViewHolder stored as the tag, and writes the disease name on
 * every bind.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.DiseaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮食指导的疾病网格，每格显示疾病名称。
 */
public class DiseaseAdapter extends BaseAdapter {

	/**
	 * Owned copy of the cells, starting empty so the grid shows nothing until setData runs.
	 */
	private List<DiseaseInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public DiseaseAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<DiseaseInfo>();
	}

	/**
	 * 替换全部数据，null 清空
	 */
	public void setData(List<DiseaseInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		// Called even for null input, so an emptied grid is redrawn.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public DiseaseInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so ids are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a fresh cell is inflated and has its holder attached; recycled cells reuse theirs.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.disease_item, null);
			vh = new ViewHolder();
			vh.disease_name = (TextView) convertView.findViewById(R.id.disease_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.disease_name.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView disease_name;
	}
}
