/*
 * Shows a list of catalog names with one highlighted entry, and puts a synthetic "All" entry with
 * id 0 at the top of every non-null list it is given. The highlighted position is held in index.
 * setIndex changes it and redraws, and getView draws that row pressed with white text and every
 * other row in the normal style.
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

public class SimpleCatalogAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	List<CatagorySumInfo> datas;

	/**
	 * Starts at 0, which after setData is the "All" entry.
	 */
	private int index = 0;

	public SimpleCatalogAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<CatagorySumInfo>();
	}

	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Inserts the "All" entry into the caller's own list, so that list grows by one. With null,
	 * the adapter ends up empty. index is left unchanged either way, so it may point past the end
	 * of a shorter list.
	 */
	public void setData(List<CatagorySumInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {

			// 添加全部
			CatagorySumInfo info = new CatagorySumInfo();
			info.setId(0);
			info.setCatalog("全部");
			new_datas.add(0, info);
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CatagorySumInfo getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		TextView catalog_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_simple_catalog, null);
			vh = new ViewHolder();
			vh.catalog_name = (TextView) convertView
					.findViewById(R.id.catalog_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.catalog_name.setText(getItem(position).getCatalog());
		if (index == position) {
			vh.catalog_name
					.setBackgroundResource(R.drawable.middle_btn_pressed);
			vh.catalog_name.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			vh.catalog_name.setBackgroundResource(R.drawable.middle_btn);
			vh.catalog_name.setTextColor(context.getResources().getColor(
					R.color.radio_button_text_color));
		}
		return convertView;
	}
}
