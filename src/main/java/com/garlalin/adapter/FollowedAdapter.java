/*
 * Lists a doctor's follow-ups from a private list. setItemData replaces it for a refresh and
 * addData appends the next page, and both notify the list. getView reuses rows through a tagged
 * ViewHolder. It reads the title from the item's nested content, writes the date, and appends a
 * percent sign to the completion value.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.FollowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生随访列表：随访标题、日期和完成度。
 */
public class FollowedAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<FollowInfo> data;

	public FollowedAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<FollowInfo>();
	}

	/**
	 * 替换全部行
	 */
	public void setItemData(List<FollowInfo> infos) {
		// Clearing first drops any appended pages, so a refresh starts again from the new first
		// page; null leaves it empty.
		data.clear();
		if (infos != null) {
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * 追加一页
	 */
	public void addData(List<FollowInfo> infos) {
		if (infos != null) {
			// Pages are appended in arrival order with no duplicate check.
			data.addAll(infos);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FollowInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.followed_item, null);
			holder.follow_title = (TextView) convertView.findViewById(R.id.follow_title);
			holder.follow_date = (TextView) convertView.findViewById(R.id.follow_date);
			holder.follow_completion = (TextView) convertView.findViewById(R.id.follow_completion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FollowInfo item = data.get(position);
		// Stays null when the item has no content object, and then the title shows as empty text.
		String title = null;
		if (item.getContent() != null) {
			title = item.getContent().getTitle();
		}
		holder.follow_title.setText(title == null ? "" : title);
		// A null date becomes an empty string, so a recycled row does not keep the previous date.
		holder.follow_date.setText(item.getDate() == null ? "" : item.getDate());
		// The completion is concatenated as given, so 75 shows as the prefix followed by "75%".
		holder.follow_completion.setText("完成度 " + item.getCompletion() + "%");
		return convertView;
	}

	class ViewHolder {
		TextView follow_title;
		TextView follow_date;
		TextView follow_completion;
	}
}
