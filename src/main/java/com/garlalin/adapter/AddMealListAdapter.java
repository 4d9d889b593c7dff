/*
 * Backs the food lists with rows showing image, name, calories and an optional suitability tag.
 * Data is replaced by setData or appended page by page by addData. getItem is bounds-checked so
 * header-offset positions yield null. showSuitable is fixed at construction and decides whether
 * the tag is drawn from d_sg or always hidden.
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
 * 食物列表（常用主食、收藏、菜肴、食物库），每行显示图片、名称、热量，可选显示适宜程度。
 * 列表带 XListView 头部，调用方用 position - 1 取条目，越界时 getItem 返回 null。
 */
public class AddMealListAdapter extends BaseAdapter {

	private List<IngredientSumInfo> datas;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * 是否显示适宜程度标签（d_sg）
	 */
	private boolean showSuitable;

	public AddMealListAdapter(Context cxt) {
		// The one-argument constructor shows the tag.
		this(cxt, true);
	}

	public AddMealListAdapter(Context cxt, boolean showSuitable) {
		this.context = cxt;
		this.showSuitable = showSuitable;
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

	/**
	 * 追加数据（分页加载）
	 */
	public void addData(List<IngredientSumInfo> new_datas) {
		// A null page adds nothing but still notifies the list.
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
		// Positions outside the data, such as a header offset of -1, return null instead of
		// throwing.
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
		// Positions given by the list view stay below getCount, so this direct get is in range.
		IngredientSumInfo item = datas.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_meal_list_item, null);
			vh = new ViewHolder();
			vh.food_img = (ImageView) convertView.findViewById(R.id.food_img);
			vh.food_name = (TextView) convertView.findViewById(R.id.food_name);
			vh.food_calorie = (TextView) convertView.findViewById(R.id.food_calorie);
			vh.suitable_eating = (TextView) convertView.findViewById(R.id.suitable_eating);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The image is reloaded on every bind so a recycled row does not keep the previous food's
		// picture.
		Glide.with(context).load(item.getImg()).placeholder(R.drawable.default_diet)
				.into(vh.food_img);
		vh.food_name.setText(item.getName());
		vh.food_calorie.setText(item.getKilocalorie() + "千卡/" + item.getWeight()
				+ (item.getUnit() == null ? "" : item.getUnit()));
		// Both branches set the tag's visibility, so a recycled row never keeps a tag from an
		// earlier item.
		if (showSuitable) {
			setSuitableInfo(vh.suitable_eating, item.getD_sg());
		} else {
			vh.suitable_eating.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 1 适宜吃，2 适量吃，3 谨慎吃，其它不显示
	 */
	private void setSuitableInfo(TextView view, int type) {
		// The tag is made visible first because a recycled row may have it GONE. The else branch
		// hides it again for unknown codes.
		view.setVisibility(View.VISIBLE);
		if (type == 1) {
			view.setText("适宜吃");
			view.setBackgroundResource(R.drawable.background_green);
			view.setTextColor(context.getResources().getColor(R.color.green));
		} else if (type == 2) {
			view.setText("适量吃");
			view.setBackgroundResource(R.drawable.background_orange);
			view.setTextColor(context.getResources().getColor(R.color.orange));
		} else if (type == 3) {
			view.setText("谨慎吃");
			view.setBackgroundResource(R.drawable.background_red);
			view.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			// Any other code, such as 0 or 4, hides the tag.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Cached in the row's tag so the four views are looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView food_img;
		TextView food_name;
		TextView food_calorie;
		TextView suitable_eating;
	}
}
