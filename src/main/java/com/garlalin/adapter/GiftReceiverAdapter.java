/*
 * Backs the gift-collection grid with a private list of gift names that addData only ever extends.
 * getView reuses cells through a tagged ViewHolder and writes each name into gift_receiver_item.
 * There is no replace or clear, so each addData call adds to what is already shown.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取礼品页的礼品表格，每格一个礼品名。
 */
public class GiftReceiverAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Plain strings; each one is shown exactly as it is, with no formatting.
	 */
	private List<String> data;

	public GiftReceiverAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<String>();
	}

	/**
	 * 追加，null 不追加
	 */
	public void addData(List<String> gifts) {
		if (gifts != null) {
			// Appends after existing names, so calling it twice with the same list shows each gift
			// twice.
			data.addAll(gifts);
		}
		// Notifies even when null was passed.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new cell is inflated; a recycled one returns its holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gift_receiver_item, null);
			holder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gift_name.setText(data.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView gift_name;
	}
}
