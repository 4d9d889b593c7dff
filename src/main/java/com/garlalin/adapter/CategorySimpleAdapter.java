/*
 * Renders a grid of CatagorySumInfo entries, showing each entry's catalog text. setData replaces
 * the contents and refreshes, and getView reuses the category_simple_item cell through a
 * ViewHolder stored in the view tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CatagorySumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物分类网格，每格显示分类名称。
 */
public class CategorySimpleAdapter extends BaseAdapter {

	private List<CatagorySumInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public CategorySimpleAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<CatagorySumInfo>();
	}

	/**
	 * 替换全部数据，null 清空
	 */
	public void setData(List<CatagorySumInfo> new_datas) {
		// Clearing before adding removes the previous contents, so passing null or an empty list
		// leaves the grid empty.
		datas.clear();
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
	public CatagorySumInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.category_simple_item, null);
			vh = new ViewHolder();
			vh.category_name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The text is rebound on every call, because a recycled cell still holds the previous
		// category's name.
		vh.category_name.setText(getItem(position).getCatalog());
		return convertView;
	}

	class ViewHolder {
		TextView category_name;
	}
}
