/*
 * Shows a list of CouponInfo names in my_coupon_item rows and marks at most one row with a check
 * image. The row that carries the mark is chosen only by the integer check_position, which
 * setCheck_position changes. setData and addData alter only the list, never that index. A caller
 * changing the selection therefore sets the position and then refreshes the view itself.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CouponInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表，每行一个优惠券名。check_position 那一行显示选中标记，-1 表示没有选中。
 */
public class MyCouponAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CouponInfo> data;
	/**
	 * The mark follows this index, not a particular coupon, so after setData or addData it stays
	 * on whatever coupon is now at that index.
	 */
	private int check_position = -1;

	public MyCouponAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<CouponInfo>();
	}

	public void setData(List<CouponInfo> infos) {
		// The list is cleared and refilled in place rather than replaced, so the same list object
		// stays in use for the adapter's whole life.
		data.clear();
		if (infos != null) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void addData(List<CouponInfo> infos) {
		if (infos != null) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * 不刷新，调用方随后 notifyDataSetChanged
	 */
	public void setCheck_position(int check_position) {
		this.check_position = check_position;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CouponInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.my_coupon_item, null);
			holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.coupon_check = (ImageView) convertView.findViewById(R.id.coupon_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.coupon_name.setText(data.get(position).getBonus_name());
		// Both branches set visibility because a recycled row may still show the mark from the row
		// it displayed before. GONE also removes the image from the layout.
		if (position == check_position) {
			holder.coupon_check.setVisibility(View.VISIBLE);
		} else {
			holder.coupon_check.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView coupon_name;
		ImageView coupon_check;
	}
}
