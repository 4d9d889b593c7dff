/*
 * Shows friends and relatives, one text line each, from a private list that setData replaces. The
 * row layout id comes from the constructor, so the caller chooses the row's look. getView reuses
 * rows through a tagged ViewHolder and writes the role name and mobile number into that one
 * TextView, joined by two spaces.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.FolkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲友列表，每行显示称呼和手机号。行布局由调用方传入，须含 TextView drug_name。
 */
public class FolkAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Layout id inflated for every new row; getView finds its TextView by R.id.drug_name.
	 */
	private int resource;
	private List<FolkInfo> data;

	public FolkAdapter(Context context, int resource) {
		this.context = context;
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<FolkInfo>();
	}

	/**
	 * Replaces all rows; null empties the list.
	 */
	public void setData(List<FolkInfo> folks) {
		data.clear();
		if (folks != null) {
			data.addAll(folks);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FolkInfo getItem(int position) {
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
			// The caller-supplied layout is inflated only when no recycled row is offered.
			convertView = inflater.inflate(resource, null);
			holder.name = (TextView) convertView.findViewById(R.id.drug_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FolkInfo item = data.get(position);
		// Null parts become empty strings. For example, role "Mother" with no number shows
		// "Mother" plus two trailing spaces, and both null shows only the spaces.
		String role_name = item.getRole_name() == null ? "" : item.getRole_name();
		String mobile_num = item.getMobile_num() == null ? "" : item.getMobile_num();
		holder.name.setText(role_name + "  " + mobile_num);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
