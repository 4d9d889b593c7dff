/*
 * Shows food items three to a row, each MulitiflyIngredients row supplying up to three
 * IngredientSumInfo cells with a Glide picture and a name. A tap on a visible cell reports the row
 * position and that cell's info to the registered Click listener. The isClick flag makes this
 * one-shot: after a reported tap, further taps are ignored until getView runs again and clears the
 * flag. setData replaces rows and addData appends, each followed by a redraw.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.MulitiflyIngredients;

import java.util.ArrayList;
import java.util.List;

public class RectangleFoodAdapter extends BaseAdapter {

	public interface Click {
		public void onClick(int position, IngredientSumInfo info);
	}

	private int index = 0;

	private Activity context;
	private LayoutInflater inflater;
	private List<MulitiflyIngredients> data;
	private Click clickLisener;
	// blocks repeated clicks until the list is redrawn
	private boolean isClick = false;

	public RectangleFoodAdapter(Activity c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		data = new ArrayList<MulitiflyIngredients>();
	}

	/**
	 * A null listener is ignored, so the current one is kept.
	 */
	public void setClickLisener(Click click) {
		if (click != null) {
			clickLisener = click;
		}
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public MulitiflyIngredients getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<MulitiflyIngredients> infos) {
		this.data.clear();
		if (infos != null) {
			this.data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored without a redraw.
	 */
	public void addData(List<MulitiflyIngredients> infos) {
		if (infos != null) {
			this.data.addAll(infos);
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public ImageView food_img1;
		public TextView food_name1;
		public View view1;

		public ImageView food_img2;
		public TextView food_name2;
		public View view2;

		public ImageView food_img3;
		public TextView food_name3;
		public View view3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any row bind clears the flag, so scrolling or a data change re-enables taps for every
		// visible cell, not just this row.
		isClick = false;
		MulitiflyIngredients item = this.data.get(position);
		// This holder is used only when a new row is inflated; a recycled row swaps in the holder
		// from its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_food_layout, null);

			// All three cells reuse the food_img and food_name ids, so each lookup is scoped to
			// its own cell view.
			holder.view1 = convertView.findViewById(R.id.food1);
			holder.view2 = convertView.findViewById(R.id.food2);
			holder.view3 = convertView.findViewById(R.id.food3);

			holder.food_img1 = (ImageView) holder.view1
					.findViewById(R.id.food_img);
			holder.food_name1 = (TextView) holder.view1
					.findViewById(R.id.food_name);

			holder.food_img2 = (ImageView) holder.view2
					.findViewById(R.id.food_img);
			holder.food_name2 = (TextView) holder.view2
					.findViewById(R.id.food_name);

			holder.food_img3 = (ImageView) holder.view3
					.findViewById(R.id.food_img);
			holder.food_name3 = (TextView) holder.view3
					.findViewById(R.id.food_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			final IngredientSumInfo info1 = item.getInfo1();
			final IngredientSumInfo info2 = item.getInfo2();
			final IngredientSumInfo info3 = item.getInfo3();
			if (info1 != null) {
                Glide.with(context).load(info1.getImg()).placeholder(R.drawable.default_diet).into(holder.food_img1);

				holder.food_name1.setText(info1.getName());
				holder.view1.setVisibility(View.VISIBLE);
				onClickListener(holder.view1, info1, position);
			} else {
				// INVISIBLE keeps the empty cell's layout space.
				holder.view1.setVisibility(View.INVISIBLE);
			}
			if (info2 != null) {
                Glide.with(context).load(info2.getImg()).placeholder(R.drawable.default_diet).into(holder.food_img2);

				holder.food_name2.setText(info2.getName());
				holder.view2.setVisibility(View.VISIBLE);
				onClickListener(holder.view2, info2, position);
			} else {
				holder.view2.setVisibility(View.INVISIBLE);
			}
			if (info3 != null) {
                Glide.with(context).load(info3.getImg()).placeholder(R.drawable.default_diet).into(holder.food_img3);

				holder.food_name3.setText(info3.getName());
				holder.view3.setVisibility(View.VISIBLE);
				onClickListener(holder.view3, info3, position);
			} else {
				holder.view3.setVisibility(View.INVISIBLE);
			}
		} else {			
			// A null row hides all three cells.
			holder.view1.setVisibility(View.INVISIBLE);
			holder.view2.setVisibility(View.INVISIBLE);
			holder.view3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Replaces the cell's listener on each bind so it reports this bind's position and info. The
	 * first tap with a listener set fires it and then sets isClick; while no listener is set the
	 * flag stays false and taps do nothing.
	 */
	private void onClickListener(View view, final IngredientSumInfo item,
			final int position) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isClick) {
					if (clickLisener != null) {
						clickLisener.onClick(position, item);
						isClick = true;
					}
				}
			}
		});
	}
}
