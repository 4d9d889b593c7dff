/*
 * Holds the text of each intake time as a row with a delete button. Rows are added with addData,
 * replaced with updateData and removed by tapping the row's own button, and each change redraws
 * the list.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实际服药时间的adapter，服药时间
 */
public class DrugTimeAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<String> data;

	public DrugTimeAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<String>();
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

	public void addData(String info) {
		if (data == null) {
			data = new ArrayList<String>();
		}
		data.add(info);
		this.notifyDataSetChanged();
	}

	public void addData(List<String> infos) {
		if (data == null) {
			data = new ArrayList<String>();
		}
		data.addAll(infos);
		this.notifyDataSetChanged();
	}
	/**
	 * Replaces the string at postion; like ArrayList.set, it throws IndexOutOfBoundsException when
	 * postion is outside 0..size-1.
	 */
	public void updateData(int postion,String value){
		data.set(postion, value);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so entries removed through the delete buttons are also gone for
	 * whoever holds it.
	 */
	public ArrayList<String> getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = data.get(position);
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drug_time_item_layout,
					null);
			vh.delete = (ImageButton) convertView.findViewById(R.id.delete);
			vh.drug_time = (TextView) convertView.findViewById(R.id.drug_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.drug_time.setText(item);
		// The listener is set again on every bind, so it captures the position this row shows now;
		// otherwise a recycled row would delete the entry it showed before.
		vh.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data.remove(position);
				DrugTimeAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView drug_time;
		public ImageButton delete;
	}

}
