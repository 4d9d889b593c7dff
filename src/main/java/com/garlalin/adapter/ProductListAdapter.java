/*
 * Lists an order's ProductListInfo items and offers a comment button only on items whose
 * is_comment is false. Holding an Activity lets the button start AddCommentActivity for a result,
 * and that result returns to the hosting Activity's onActivityResult, not to this adapter. Rows
 * are appended through addData and recycled through a ViewHolder. Because recycled buttons carry
 * old state, every bind sets both visibility and listener.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.bean.ProductListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单商品清单：缩略图、名称、单价。还没评价的商品（is_comment 为 false）显示"评价"按钮，
 * 点击以 AddCommentActivity.ADD_COMMENT_REQUEST 打开评价页，评价成功后列表页随之关闭。
 */
public class ProductListAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity rather than a Context because startActivityForResult is an Activity
	 * method and the result must come back to it.
	 */
	private Activity context;
	private LayoutInflater inflater;
	private List<ProductListInfo> data;

	public ProductListAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ProductListInfo>();
	}

	public void addData(List<ProductListInfo> infos) {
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
	public ProductListInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.product_list_item, null);
			holder.goods_thumb = (ImageView) convertView.findViewById(R.id.goods_thumb);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.goods_comment = (Button) convertView.findViewById(R.id.goods_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's own item.
		final ProductListInfo item = data.get(position);
		Glide.with(context).load(item.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(holder.goods_thumb);
		holder.goods_name.setText(item.getGoods_name());
		holder.shop_price.setText("￥" + item.getShop_price());
		if (item.is_comment()) {
			holder.goods_comment.setVisibility(View.GONE);
			// Clearing the listener matters because a recycled button may still hold the listener
			// of a row that needed a comment.
			holder.goods_comment.setOnClickListener(null);
		} else {
			holder.goods_comment.setVisibility(View.VISIBLE);
			// A new listener is created on every bind, so a recycled button always opens the
			// product it currently shows.
			holder.goods_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddCommentActivity.class);
					// The "goods_item" key must match the key the comment screen reads; the item
					// goes into the Intent as an extra rather than being shared by reference.
					intent.putExtra("goods_item", item);
					context.startActivityForResult(intent, AddCommentActivity.ADD_COMMENT_REQUEST);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView goods_thumb;
		TextView goods_name;
		TextView shop_price;
		Button goods_comment;
	}
}
