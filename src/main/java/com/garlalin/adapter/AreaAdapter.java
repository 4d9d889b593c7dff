/*
 * Shows rows of up to three AreaInfo cells taken from each MultiAreaInfo, and turns a tap on a
 * cell into the host Activity's result. setData replaces the backing list and refreshes. getView
 * reuses row views through ViewHolder and hands each of the three cells to bindArea, which either
 * hides an empty slot or installs a click listener that returns that area and finishes the
 * Activity.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.AreaInfo;
import com.garlalin.bean.MultiAreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择，每行三个地区。点一个地区即以 "area"（AreaInfo）返回 RESULT_OK 并关闭界面。
 */
public class AreaAdapter extends BaseAdapter {

	private List<MultiAreaInfo> datas;
	private Activity context;
	private LayoutInflater inflater;

	public AreaAdapter(Activity c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<MultiAreaInfo>();
	}

	/**
	 * 替换全部数据，null 清空列表
	 */
	public void setData(List<MultiAreaInfo> new_datas) {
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
	public MultiAreaInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiAreaInfo item = getItem(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_item, null);
			vh = new ViewHolder();
			vh.area_1 = (TextView) convertView.findViewById(R.id.area_1);
			vh.area_2 = (TextView) convertView.findViewById(R.id.area_2);
			vh.area_3 = (TextView) convertView.findViewById(R.id.area_3);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindArea(vh.area_1, item.getArea_1());
		bindArea(vh.area_2, item.getArea_2());
		bindArea(vh.area_3, item.getArea_3());
		return convertView;
	}

	/**
	 * 空位隐藏但保留位置，使每行三格对齐
	 */
	private void bindArea(TextView view, final AreaInfo area) {
		if (area == null) {
			view.setVisibility(View.INVISIBLE);
			// Drops the listener from an earlier binding of this recycled cell, so the cell no
			// longer refers to that old area.
			view.setOnClickListener(null);
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setText(area.getName());
		// A new listener is made on every bind so that it captures this row's area, which the
		// final parameter makes readable from the anonymous class.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("area", area);
				context.setResult(Activity.RESULT_OK, intent);
				context.finish();
			}
		});
	}

	class ViewHolder {
		TextView area_1;
		TextView area_2;
		TextView area_3;
	}
}
