/*
 * Backs the health-record section list with a private list that setData replaces. getView reuses
 * rows through a tagged ViewHolder and writes each section name into health_list_item. Taps are
 * left to the caller, which can read the tapped entry back with getItem.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.HealthTitleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康档案的栏目列表，每行一个栏目名。点击由调用方打开该栏目的内容页。
 */
public class HealthListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned copy of the sections, starting empty, so getCount is 0 before setData.
	 */
	private List<HealthTitleInfo> data;

	public HealthListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<HealthTitleInfo>();
	}

	/**
	 * Replaces every row; null clears the list, and a redraw follows either way.
	 */
	public void setData(List<HealthTitleInfo> infos) {
		data.clear();
		if (infos != null) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HealthTitleInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a value taken from the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and given a holder; a recycled row brings its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.health_list_item, null);
			holder.health_name = (TextView) convertView.findViewById(R.id.health_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.health_name.setText(data.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView health_name;
	}
}
