/*
 * Backs the shopping cart list. It holds an ordered list of cart entries and renders each as a row
 * with thumbnail, name, price, quantity and a selection checkbox. The cart activity uses it to
 * add, replace, look up, update and remove entries. Ticking a checkbox writes the selection into
 * the bound entry and asks the activity to recompute the order amount, and removeSelectItem later
 * deletes the entries so marked. Tapping the name opens product details, and tapping the quantity
 * area opens the quantity picker for a result; an entry is identified by its goods id plus
 * attribute id, the pair updateGoodsNum matches on.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.activity.mall.ShoppingCarSelectNumActivity;
import com.garlalin.bean.ShoppingCarInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShoppingCarListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ShoppingCarInfo> data;
	private ShoppingCarActivity context;
	/**
	 * Formats to two decimals with at least one integer digit: 12.5 becomes "12.50" and 0.5
	 * becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	public ShoppingCarListAdapter(ShoppingCarActivity activity) {
		this.context = activity;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ShoppingCarInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShoppingCarInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying, so the new row appears only on the next notifyDataSetChanged.
	 */
	public void addData(ShoppingCarInfo shoppingCarInfo) {
		if (data == null) {
			data = new ArrayList<ShoppingCarInfo>();
		}
		data.add(shoppingCarInfo);
	}

	/**
	 * Returns the live list rather than a copy, so edits by the caller change what the adapter
	 * shows.
	 */
	public List<ShoppingCarInfo> getData() {
		return data;
	}

	/**
	 * Clears the existing list and then copies into it. Passing the list from getData therefore
	 * empties it before the copy, and a null argument throws.
	 */
	public void setData(List<ShoppingCarInfo> shoppingCarInfo) {
		if (data == null) {
			data = new ArrayList<ShoppingCarInfo>();
		} else {
			data.clear();
		}
		data.addAll(shoppingCarInfo);
		notifyDataSetChanged();
	}

	/**
	 * 移除单个item并且更新购物车列表
	 * 
	 * @param postion
	 */
	public void removeItem(int postion) {
		data.remove(postion);
		notifyDataSetChanged();
	}

	/**
	 * 清除选中商品并且更新购物车列表
	 */
	public void removeSelectItem() {
		if (data != null && data.size() > 0) {
			// Removing through the iterator lets entries be deleted during the walk without a
			// ConcurrentModificationException.
			Iterator<ShoppingCarInfo> it = data.iterator();
			while (it.hasNext()) {
				ShoppingCarInfo info = it.next();
				if (info.isGoods_check()) {
					it.remove();
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 清除所有商品并且更新购物车列表
	 */
	public void removeAll() {
		if (data != null) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Finds the first entry whose goods id and attribute id both match, sets its quantity,
	 * refreshes and returns that entry, or returns null when none matches. goods_attr_id must be
	 * non-null because equals is called on it.
	 */
	public ShoppingCarInfo updateGoodsNum(int goods_id, String goods_attr_id,
			int goods_num) {
		ShoppingCarInfo info = null;
		for (Iterator<ShoppingCarInfo> iterator = data.iterator(); iterator
				.hasNext();) {
			info = iterator.next();
			if (info.getGoods_id() == goods_id
					&& goods_attr_id.equals(info.getGoods_attr_id())) {
				info.setGoods_number(goods_num);
				notifyDataSetChanged();
				break;
			} else {
				// Reset so that a loop ending without a match returns null instead of the last
				// entry visited.
				info = null;
			}
		}
		return info;
	}

	/**
	 * Uses the same match rule as updateGoodsNum but changes nothing and does not notify.
	 */
	public ShoppingCarInfo getShoppingCarInfo(int goods_id, String goods_attr_id) {
		ShoppingCarInfo info = null;
		for (Iterator<ShoppingCarInfo> iterator = data.iterator(); iterator
				.hasNext();) {
			info = iterator.next();
			if (info.getGoods_id() == goods_id
					&& goods_attr_id.equals(info.getGoods_attr_id())) {
				break;
			} else {
				info = null;
			}
		}
		return info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShoppingCarInfo item = data.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopping_car_item_layout,
					null);
			holder.goods_thumb = (ImageView) convertView
					.findViewById(R.id.goods_thumb);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);
			holder.goods_num_layout = (LinearLayout) convertView
					.findViewById(R.id.goods_num_layout);
			holder.goods_check = (CheckBox) convertView
					.findViewById(R.id.goods_check);

			// The listener is created once per inflated row and then reused. It reads the entry
			// from the checkbox tag, which is rebound on every getView, instead of capturing an
			// item.
			holder.goods_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							ShoppingCarInfo info = (ShoppingCarInfo) holder.goods_check
									.getTag();
							if (isChecked) {
								info.setGoods_check(true);
							} else {
								info.setGoods_check(false);
							}
							// Runs on user taps, and also on the programmatic setChecked below
							// whenever the state actually changes.
							context.calculateOrderAmount();
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.goods_thumb.setTag(R.id.key_tag_shopping_car_item,
				item.getGoods_thumb());
		// The tag must be set before setChecked. setChecked can fire the listener, which would
		// otherwise write this row's state into the previously bound entry.
		holder.goods_check.setTag(item);
		if (item.isGoods_check()) {
			holder.goods_check.setChecked(true);
		} else {
			holder.goods_check.setChecked(false);
		}
		String url_tag = (String) holder.goods_thumb
				.getTag(R.id.key_tag_shopping_car_item);
		if (url_tag != null && url_tag.equals(item.getGoods_thumb())) {
			Glide.with(context).load(item.getGoods_thumb())
					.placeholder(R.drawable.no_img_square)
					.into(holder.goods_thumb);
		}
		// When an attribute is present, every parenthesised part of the name, in ASCII or
		// full-width brackets, is replaced by the attribute. For example, "Mask（L）" with attribute
		// "M" shows "Mask(M)". A name without brackets is shown unchanged.
		if (StringUtils.isEmpty(item.getGoods_attr())) {
			holder.goods_name.setText(item.getGoods_name());
		} else {
			if (item.getGoods_name() != null) {
				holder.goods_name
						.setText(item.getGoods_name().replaceAll(
								"\\((.*?)\\)|（(.*?)）",
								"(" + item.getGoods_attr() + ")"));
			}
		}
		holder.goods_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ProductDetailsActivity.class);
				intent.putExtra("goods_id", item.getGoods_id());
				intent.putExtra("selected_attr_value", item.getGoods_attr_id());
				intent.putExtra("selected_attr_value", item.getGoods_attr());
				intent.putExtra("market_price", item.getMarket_price());
				intent.putExtra("shop_price", item.getGoods_price());
				context.startActivity(intent);
			}
		});
		holder.goods_price.setText("￥" + df.format(item.getGoods_price()));
		holder.goods_num.setText(item.getGoods_number() + "");
		holder.goods_num_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShoppingCarSelectNumActivity.class);
				intent.putExtra("goods_attr_id", item.getGoods_attr_id());
				intent.putExtra("goods_id", item.getGoods_id());
				intent.putExtra("goods_num", item.getGoods_number());
				// The result comes back to the cart activity with request code 11.
				context.startActivityForResult(intent, 11);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public ImageView goods_thumb;
		public TextView goods_name;
		public TextView goods_price;
		public TextView goods_num;
		public LinearLayout goods_num_layout;
		public CheckBox goods_check;
	}

}
