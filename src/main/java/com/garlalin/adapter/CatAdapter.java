/*
 * Shows a growing list of CategoryInfo names, one per row. addData appends each loaded page and
 * refreshes. getItem checks bounds, so a shifted index such as -1, or one past the end, yields
 * null instead of throwing.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城分类列表，每行显示分类名称。
 * 列表带 XListView 头部，调用方用 position - 1 取条目，越界时 getItem 返回 null。
 */
public class CatAdapter extends BaseAdapter {

	private List<CategoryInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public CatAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<CategoryInfo>();
	}

	/**
	 * 追加一页数据，null 忽略
	 */
	public void addData(List<CategoryInfo> new_datas) {
		// This appends and never removes entries, so the list only grows. notifyDataSetChanged
		// runs even when the page is null.
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CategoryInfo getItem(int position) {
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cat_item, null);
			vh = new ViewHolder();
			vh.cat_name = (TextView) convertView.findViewById(R.id.cat_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Reads datas directly with the position the list passes to getView, which lies in
		// 0..getCount()-1, so the null-returning check in getItem is not needed here.
		vh.cat_name.setText(datas.get(position).getCat_name());
		return convertView;
	}

	class ViewHolder {
		TextView cat_name;
	}
}
