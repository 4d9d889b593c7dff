/*
 * Shows a list of membership entries; each row has a title and three level texts taken from a
 * VipInfo. setData stores the caller's list itself rather than a copy, and getData returns that
 * same list. Changes made through either reference are therefore what getView reads.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.VipInfo;

import java.util.ArrayList;
import java.util.List;

public class VIPListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VipInfo> data;

	public VIPListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		data = new ArrayList<VipInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<VipInfo> getData() {
		return data;
	}

	public void setData(List<VipInfo> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on each call, but it is discarded when a recycled row supplies
		// its own through getTag.
		ViewHolder holder = new ViewHolder();
		VipInfo item = data.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vip_item_layout, null);
			holder.vip_title = (TextView) convertView
					.findViewById(R.id.vip_title);
			holder.vip_one = (TextView) convertView.findViewById(R.id.vip_one);
			holder.vip_two = (TextView) convertView.findViewById(R.id.vip_two);
			holder.vip_three = (TextView) convertView
					.findViewById(R.id.vip_three);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text is set on each bind, so recycled rows carry nothing over from their previous
		// item.
		holder.vip_title.setText(item.getTitle());
		holder.vip_one.setText(item.getLevle_one_content());
		holder.vip_two.setText(item.getLevle_two_content());
		holder.vip_three.setText(item.getLevle_three_content());

		return convertView;
	}

	public class ViewHolder {
		public TextView vip_title;
		public TextView vip_one;
		public TextView vip_two;
		public TextView vip_three;
	}
}
