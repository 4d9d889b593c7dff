/*
 * Shows the goods of an order as rows with thumbnail, name, price, quantity and two buttons, and
 * starts the detail, after-sales and comment screens from them. Rows come from setData or addData,
 * and getView binds each OrderGoodsInfo and sets fresh click listeners that capture that row's
 * item. The context is a BaseActivity because the buttons launch with startActivityForResult, so
 * results return to that activity.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.activity.ApplyReturnActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.bean.OrderGoodsInfo;
import com.garlalin.bean.ProductListInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {

	private List<OrderGoodsInfo> data;
	private LayoutInflater inflater;
	private BaseActivity context;

	public OrderGoodsAdapter(BaseActivity context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		data = new ArrayList<OrderGoodsInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderGoodsInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged after adding.
	 */
	public void addData(OrderGoodsInfo goodsInfo){
		if(data == null){
			data = new ArrayList<OrderGoodsInfo>();
		}
		data.add(goodsInfo);
	}

	/**
	 * Returns the adapter's own list, not a copy; changes made through it show after the next
	 * notify.
	 */
	public List<OrderGoodsInfo> getData() {
		return data;
	}

	public void setData(List<OrderGoodsInfo> data) {
		if(this.data == null){
			this.data = new ArrayList<OrderGoodsInfo>();
		}else {
			this.data.clear();
		}
		this.data.addAll(data);
		this.notifyDataSetChanged();
	}
	/**
	 * 删除一项
	 */
	public void removeItem(int p){
		data.remove(p);
		notifyDataSetChanged();
	}

	public void removeAll(){
		if(data!=null){
			data.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 按商品id获取列表中的商品信息
	 */
	public OrderGoodsInfo getShoppingCarInfo(int goods_id){
		// Linear scan that returns the first item with this goods id, or null when none matches.
		for(OrderGoodsInfo item:data){
			if(item.getGoods_id()==goods_id){
				return item;
			}
		}
		return null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderGoodsInfo item = data.get(position);
		ViewHolder holder = new ViewHolder();
		if(convertView==null){
			convertView = inflater.inflate(R.layout.order_goods_item_layout, null);
			holder.goods_thumb = (ImageView)convertView.findViewById(R.id.goods_thumb);
			holder.goods_name = (TextView)convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView)convertView.findViewById(R.id.goods_price);
			holder.goods_number = (TextView)convertView.findViewById(R.id.goods_number);
			holder.after_sales_service_bt = (Button)convertView.findViewById(R.id.after_sales_service_bt);
			holder.comment_bt = (Button)convertView.findViewById(R.id.comment_bt);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Glide is called on every bind, so a recycled row's image is replaced by the load for the
		// current item.
		Glide.with(context).load(item.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(holder.goods_thumb);
		// When an attribute is set, every parenthesised part of the name, in ASCII or full-width
		// brackets, is replaced by the attribute in ASCII brackets. For example, name "Tea (red)"
		// with attribute "green" becomes "Tea (green)". A name without brackets stays as it is.
		if (StringUtils.isEmpty(item.getGoods_attr())) {
			holder.goods_name.setText(item.getGoods_name());
		} else if(item.getGoods_name()!=null){
			holder.goods_name.setText(item.getGoods_name().replaceAll("\\((.*?)\\)|（(.*?)）","("+item.getGoods_attr()+")"));
		}

		// Listeners are set anew on each bind so a reused row acts on its current item. Only real
		// goods open the detail screen.
		holder.goods_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.isIs_real()) {
					Intent intent = new Intent(context, ProductDetailsActivity.class);
					intent.putExtra("goods_id", item.getGoods_id());
					intent.putExtra("selected_attr_value", item.getGoods_attr_id());
					intent.putExtra("selected_attr_value", item.getGoods_attr());
					intent.putExtra("market_price", item.getMarket_price());
					intent.putExtra("shop_price", item.getGoods_price());
					context.startActivity(intent);
				}
			}
		});
		// Formats to two decimals, so 12.5 shows as 12.50 and 3 as 3.00. Exchange prices bypass
		// this format.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		if (item.isIs_exchange()) {
			if (item.getExchange_money() > 0) {
				holder.goods_price.setText("￥"+item.getExchange_money()+"+积分"+item.getExchange_integral());
			}else {
				holder.goods_price.setText("积分"+item.getExchange_integral());
			}
		}else {
			holder.goods_price.setText("￥"+decimalFormat.format(item.getGoods_price()));
		}
		holder.goods_number.setText("x"+item.getGoods_number());

		holder.after_sales_service_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ApplyReturnActivity.class);
				intent.putExtra("order_id",item.getOrder_id());
				intent.putExtra("goods_id",item.getGoods_id());
				intent.putExtra("order_sn",item.getOrder_sn());
				intent.putExtra("is_real",item.isIs_real());
				// The request code lets the activity's onActivityResult tell an after-sales result
				// from a comment result.
				context.startActivityForResult(intent,ApplyReturnActivity.APPLY_RETURN_REQUEST);
			}
		});

		holder.comment_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddCommentActivity.class);
				ProductListInfo info = new ProductListInfo();
				info.setGoods_id(item.getGoods_id());
				info.setGoods_name(item.getGoods_name());
				info.setGoods_thumb(item.getGoods_thumb());
				info.setOrder_id(item.getOrder_id());
				info.setIs_real(item.isIs_real());
				intent.putExtra("goods_item", info);
				context.startActivityForResult(intent, AddCommentActivity.ADD_COMMENT_REQUEST);
			}
		});

		// The comment button shows only when commenting is allowed and no comment exists yet.
		if(item.isCan_comment()&&!item.isIs_comment()){
			holder.comment_bt.setVisibility(View.VISIBLE);
		}else {
			holder.comment_bt.setVisibility(View.GONE);
		}

		// Status 0, 1 and 2 set the button text; any other status leaves whatever text the button
		// already had.
		if(item.isCan_apply_service()){
			holder.after_sales_service_bt.setVisibility(View.VISIBLE);
			if (item.getService_status()==0){
				holder.after_sales_service_bt.setText("申请售后");
			}else if (1==item.getService_status()){
				holder.after_sales_service_bt.setText("处理中");
			}else if (2==item.getService_status()){
				holder.after_sales_service_bt.setText("处理完成");
			}
		}else {
			holder.after_sales_service_bt.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public Button after_sales_service_bt;
		public ImageView goods_thumb;
		public TextView goods_name;
		public TextView goods_price;
		public Button comment_bt;
		public TextView goods_number;

	}
}
