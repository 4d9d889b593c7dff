/*
 * Shows a list of strings, one per row, using a row layout chosen by the caller at construction.
 * addData only appends. getView inflates that layout and always looks up the text view by the
 * fixed id drug_name. The ViewHolder stored in each row's tag saves that lookup when the row is
 * recycled.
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
 * 字符串列表（如药品子类名），每行一个字符串。行布局由调用方传入，须含 TextView drug_name。
 */
public class StringAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The layout resource id given by the caller; every row inflates it, so one adapter instance
	 * cannot mix row layouts.
	 */
	private int resource;
	private List<String> data;

	public StringAdapter(Context context, int resource) {
		this.context = context;
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<String>();
	}

	/**
	 * 追加，null 不追加
	 */
	public void addData(List<String> strings) {
		if (strings != null) {
			data.addAll(strings);
		}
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resource, null);
			// The id is fixed whatever layout is passed, so a layout without drug_name leaves text
			// null and setText in the next step throws.
			holder.text = (TextView) convertView.findViewById(R.id.drug_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(data.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
