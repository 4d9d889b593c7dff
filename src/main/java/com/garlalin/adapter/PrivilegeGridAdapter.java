/*
 * Shows a member level's privileges as a grid of PrivilegeInfo cells, each with an icon loaded by
 * Glide and a name. setDatas refills the one backing list in place, and getView recycles cells
 * through a ViewHolder stored in the view tag. Position doubles as the item id, so ids change
 * whenever the list is refilled.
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
import com.garlalin.bean.PrivilegeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级的特权表格，每格一个图标和特权名。点击由调用方打开该特权的说明页。
 */
public class PrivilegeGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<PrivilegeInfo> data;

	public PrivilegeGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<PrivilegeInfo>();
	}

	public void setDatas(List<PrivilegeInfo> infos) {
		// Clears and refills the list in place, so passing null empties the grid. Note that this
		// method is named setDatas, not setData as in the other adapters.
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
	public PrivilegeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.privilege_grid_item, null);
			holder.privilege_img = (ImageView) convertView.findViewById(R.id.privilege_img);
			holder.privilege_name = (TextView) convertView.findViewById(R.id.privilege_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PrivilegeInfo item = data.get(position);
		// Each bind issues a fresh Glide request; on a recycled ImageView it replaces the old
		// request, and the placeholder covers the wait.
		Glide.with(context).load(item.getImg_url()).placeholder(R.drawable.no_img_square).into(holder.privilege_img);
		holder.privilege_name.setText(item.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView privilege_img;
		TextView privilege_name;
	}
}
