/*
 * Backs the mall's product list with a list of ProductListInfo and draws each row as a thumbnail,
 * name, shop price and struck-through market price. setData swaps in a fresh list, while addData
 * appends to the current one in place. getData hands out that live list, so what a caller holding
 * it sees depends on which of the two was called last. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.ProductListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城商品列表：缩略图、名称、售价和划线的市场价。点击由调用方打开商品详情。
 */
public class MallListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ProductListInfo> data;

	public MallListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<ProductListInfo>();
	}

	/**
	 * 用传入的商品替换全部行。先复制再替换，传入 getData() 的结果也不会清空自己。
	 */
	public void setData(List<ProductListInfo> infos) {
		// Because a fresh list is built, a list obtained earlier from getData keeps its old
		// contents after this call instead of tracking the adapter.
		List<ProductListInfo> new_data = new ArrayList<ProductListInfo>();
		if (infos != null) {
			new_data.addAll(infos);
		}
		data = new_data;
		notifyDataSetChanged();
	}

	/**
	 * Appends in place, unlike setData, so a list obtained from getData grows along with the
	 * adapter.
	 */
	public void addData(List<ProductListInfo> infos) {
		if (infos != null) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the backing list itself, not a copy; changing it without calling
	 * notifyDataSetChanged leaves the view out of step with the data.
	 */
	public List<ProductListInfo> getData() {
		return data;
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
			convertView = inflater.inflate(R.layout.mall_list_item, null);
			holder.goods_thumb = (ImageView) convertView.findViewById(R.id.goods_thumb);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.market_price = (TextView) convertView.findViewById(R.id.market_price);
			// setFlags replaces all paint flags, so anti-aliasing is added back alongside the
			// strike-through. Since this runs only at inflation and every row uses it, recycled
			// rows keep the flag without a reset.
			holder.market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductListInfo item = data.get(position);
		// A new Glide load into a recycled ImageView replaces that view's earlier request, so a
		// previous row's image does not land here. The placeholder shows until the load finishes.
		Glide.with(context).load(item.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(holder.goods_thumb);
		holder.goods_name.setText(item.getGoods_name());
		// Prices appear as the raw getter value after the yuan sign, with no rounding or number
		// formatting here.
		holder.shop_price.setText("￥" + item.getShop_price());
		holder.market_price.setText("￥" + item.getMarket_price());
		return convertView;
	}

	class ViewHolder {
		ImageView goods_thumb;
		TextView goods_name;
		TextView shop_price;
		TextView market_price;
	}
}
