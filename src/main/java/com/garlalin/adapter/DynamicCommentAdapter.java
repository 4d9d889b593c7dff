/*
 * Holds the comments for one post in a list that only grows. addData appends either a page of
 * comments or a single just-posted one, and both notify the list. getView reuses rows through a
 * tagged ViewHolder, loads the avatar with Glide, and formats the seconds timestamp into a date
 * and time. Nothing here removes entries.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.DynamicComment;
import com.garlalin.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 动态详情的评论列表：头像、昵称、评论内容和时间（时间戳为秒）。
 */
public class DynamicCommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<DynamicComment> data;
	/**
	 * Created once and reused by every getView call; the pattern gives the date plus hours and
	 * minutes, with no seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DynamicCommentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<DynamicComment>();
	}

	/**
	 * 追加一页评论，null 不追加
	 */
	public void addData(List<DynamicComment> comments) {
		if (comments != null) {
			// New comments go to the end, so the list keeps the order in which pages and single
			// comments were added.
			data.addAll(comments);
		}
		// Runs even when nothing was appended, so a null page still causes a redraw.
		notifyDataSetChanged();
	}

	/**
	 * 追加一条刚发表的评论
	 */
	public void addData(DynamicComment comment) {
		if (comment != null) {
			// A single new comment is appended after any loaded pages, not inserted by time.
			data.add(comment);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DynamicComment getItem(int position) {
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
			convertView = inflater.inflate(R.layout.dynamic_comment_item, null);
			holder.comment_avatar = (CircularImage) convertView.findViewById(R.id.comment_avatar);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is read by position after the holder is resolved, so a recycled row is fully
		// overwritten.
		DynamicComment item = data.get(position);
		Glide.with(context).load(item.getThumburl()).placeholder(R.drawable.default_user_photo).into(holder.comment_avatar);
		holder.comment_name.setText(item.getName());
		// Multiplying by 1000L turns seconds into the milliseconds Date expects, and the long
		// literal keeps the product from overflowing int. For example, 90 becomes 90000 ms.
		holder.comment_time.setText(sdf.format(new Date(item.getTimestamp() * 1000L)));
		holder.comment_content.setText(item.getComment());
		return convertView;
	}

	class ViewHolder {
		CircularImage comment_avatar;
		TextView comment_name;
		TextView comment_time;
		TextView comment_content;
	}
}
