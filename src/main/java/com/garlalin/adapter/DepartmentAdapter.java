/*
 * Backs a list of departments with a private list that setData replaces in full, so later changes
 * to the caller's list do not appear until setData is called again. getView inflates
 * department_item only when no recycled row is offered. It caches the row's TextView in a
 * ViewHolder stored as the view's tag, and sets the department name on every call.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室列表，每行显示科室名称。
 */
public class DepartmentAdapter extends BaseAdapter {

	/**
	 * Owned copy of the rows, starting empty, so getCount returns 0 before the first setData.
	 */
	private List<DepartmentInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public DepartmentAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<DepartmentInfo>();
	}

	/**
	 * 替换全部数据，null 清空
	 */
	public void setData(List<DepartmentInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		// Notifies even when null was passed, so clearing also redraws the list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public DepartmentInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setData changes the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// once per row view rather than once per bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.department_item, null);
			vh = new ViewHolder();
			vh.department_name = (TextView) convertView.findViewById(R.id.department_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.department_name.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView department_name;
	}
}
