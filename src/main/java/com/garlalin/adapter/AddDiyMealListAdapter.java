/*
 * Backs the custom-meal list. It keeps its own copy of the data, which setData replaces wholesale,
 * and binds each row through a ViewHolder cached in the row's tag. getItem is bounds-checked, so
 * header-offset positions yield null instead of throwing.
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
import com.garlalin.bean.IngredientSumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自创餐列表，每行显示图片、名称和热量。
 * 列表带 XListView 头部，调用方用 position - 1 取条目，越界时 getItem 返回 null。
 */
public class AddDiyMealListAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list. setData copies entries, so later changes to the caller's list do
	 * not show up until setData is called again.
	 */
	private List<IngredientSumInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public AddDiyMealListAdapter(Context cxt) {
		this.context = cxt;
		datas = new ArrayList<IngredientSumInfo>();
		inflater = LayoutInflater.from(cxt);
	}

	/**
	 * 替换全部数据，null 清空列表
	 */
	public void setData(List<IngredientSumInfo> new_datas) {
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
	public IngredientSumInfo getItem(int position) {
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
		// getView reads the list directly, since the list view only asks for positions below
		// getCount.
		IngredientSumInfo item = datas.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_diy_meal_list_item, null);
			vh = new ViewHolder();
			vh.diy_img = (ImageView) convertView.findViewById(R.id.diy_img);
			vh.diy_name = (TextView) convertView.findViewById(R.id.diy_name);
			vh.diy_calorie = (TextView) convertView.findViewById(R.id.diy_calorie);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The image is reloaded on every bind, replacing a recycled row's old picture, and
		// default_diet shows meanwhile.
		Glide.with(context).load(item.getImg()).placeholder(R.drawable.default_diet)
				.into(vh.diy_img);
		vh.diy_name.setText(item.getName());
		// Kilocalorie 120, weight 100 and unit "g" give "120千卡/100g". A null unit is left out
		// rather than printed as "null".
		vh.diy_calorie.setText(item.getKilocalorie() + "千卡/" + item.getWeight()
				+ (item.getUnit() == null ? "" : item.getUnit()));
		return convertView;
	}

	/**
	 * Holds the row's three views, so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder {
		ImageView diy_img;
		TextView diy_name;
		TextView diy_calorie;
	}
}
