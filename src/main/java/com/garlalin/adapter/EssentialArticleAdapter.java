/*
 * Backs the essential-topics list with a private list that setData replaces. getView reuses rows
 * through a tagged ViewHolder and writes each topic's name into essential_article_item. Reacting
 * to taps is left to the caller, which can read the entry back with getItem.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.EssentialEntryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 精华话题列表，每行一个话题名。点击由调用方打开该话题的文章列表。
 */
public class EssentialArticleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned copy of the entries; it starts empty, so nothing shows before setData.
	 */
	private List<EssentialEntryInfo> data;

	public EssentialArticleAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<EssentialEntryInfo>();
	}

	/**
	 * Clears first, so null leaves an empty list, and notifies in both cases.
	 */
	public void setData(List<EssentialEntryInfo> infos) {
		data.clear();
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
	public EssentialEntryInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so it changes whenever setData reorders or replaces rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the lookup happen only for new rows; recycled rows bring their holder in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.essential_article_item, null);
			holder.essential_name = (TextView) convertView.findViewById(R.id.essential_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.essential_name.setText(data.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView essential_name;
	}
}
