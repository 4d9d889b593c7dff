/*
 * Lists search-history entries, one keyword per row. setData swaps in a whole new list and
 * triggers a redraw, and getView inflates search_history_item only for new rows, caching its
 * TextView in a ViewHolder kept in the view tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表，每行显示一个关键词。
 */
public class AutoBaseAdapter extends BaseAdapter {

	private List<SearchHistoryInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public AutoBaseAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<SearchHistoryInfo>();
	}

	/**
	 * 替换全部数据，null 清空列表
	 */
	public void setData(List<SearchHistoryInfo> new_datas) {
		// The adapter keeps its own list and copies the caller's elements into it, so later
		// changes to the caller's list are not seen until setData is called again.
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public SearchHistoryInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_history_item, null);
			vh = new ViewHolder();
			vh.key_word = (TextView) convertView.findViewById(R.id.key_word);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.key_word.setText(getItem(position).getKeyWord());
		return convertView;
	}

	class ViewHolder {
		TextView key_word;
	}
}
