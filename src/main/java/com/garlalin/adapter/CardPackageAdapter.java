/*
 * Lists prepaid cards from a backing list, each row showing remaining over total uses, type, title
 * and validity period. addData appends and setData replaces, and both redraw; removeItem deletes
 * by index. One row can be highlighted through check_position, which getView compares with each
 * position.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardPackageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<CardInfo> data;
	/**
	 * -1 marks that no row is highlighted. The value is a plain index, so removeItem does not
	 * shift it when rows move.
	 */
	private int check_position = -1;

	public CardPackageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = new ArrayList<CardInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CardInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addData(CardInfo cardInfo){
		if (data == null) {
			data = new ArrayList<CardInfo>();
		}
		data.add(cardInfo);
		notifyDataSetChanged();
	}

	public void addData(List<CardInfo> data) {
		if (this.data == null) {
			this.data = new ArrayList<CardInfo>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void setData(List<CardInfo> data) {
		if (this.data == null) {
			this.data = new ArrayList<CardInfo>();
		} else {
			this.data.clear();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	public void removeItem(int postion){
		data.remove(postion);
		notifyDataSetChanged();
	}

	public int getCheck_position() {
		return check_position;
	}

	/**
	 * Only stores the index; the highlight appears on the next redraw, such as after
	 * notifyDataSetChanged.
	 */
	public void setCheck_position(int check_position) {
		this.check_position = check_position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CardInfo datum = data.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_package_item_layout, null);
			holder.card_layout = (LinearLayout) convertView
					.findViewById(R.id.card_layout);
			holder.card_count = (TextView) convertView.findViewById(R.id.card_count);
			holder.card_type = (TextView) convertView.findViewById(R.id.card_type);
			holder.card_title = (TextView) convertView.findViewById(R.id.card_title);
			holder.card_expired = (TextView) convertView
					.findViewById(R.id.card_expired);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is chosen by the type string, which must be non-null; types other than
		// "ImCard" and "PhoneCard" set no background here.
		if (datum.getType().equals("ImCard")) {
			holder.card_layout.setBackgroundResource(R.drawable.photo_card);
		} else if (datum.getType().equals("PhoneCard")) {
			holder.card_layout.setBackgroundResource(R.drawable.telephone_card);
		}
		// Shows remaining over total, so a card with 3 of 10 uses left reads "3/10".
		holder.card_count.setText(datum.getLeft_count() + "/"
				+ datum.getAll_count());
		holder.card_type.setText(datum.getType());
		holder.card_title.setText(datum.getTitle());
		holder.card_expired.setText("有效期："
				+ datum.getCharged_at() + "~"
				+ datum.getExpired_at());
		// Rows that are not selected have their background cleared, so a recycled view does not
		// keep the highlight of the row it showed before.
		if (check_position == position) {
			convertView.setBackgroundResource(R.drawable.transparent_bg_orange_bd_round_corner);
		} else {
			// setBackground exists from API level 16; older versions use setBackgroundDrawable
			// instead.
			if (Build.VERSION.SDK_INT >= 16) {
				convertView.setBackground(null);
			} else {
				convertView.setBackgroundDrawable(null);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout card_layout;
		public TextView card_count;
		public TextView card_type;
		public TextView card_title;
		public TextView card_expired;
	}
}
