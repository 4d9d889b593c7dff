/*
 * Lists comment and like notifications about the user's posts. setData replaces the rows for a
 * refresh and addData appends a page, and both notify the list. getView reuses rows through a
 * tagged ViewHolder and loads the actor's avatar. It picks the message text by whether a comment
 * exists, formats the seconds timestamp, and shows the target post's image only when one is given.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.DynamicMessage;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 动态消息列表：谁（头像、昵称）在什么时候评论或赞了我的哪条动态（右侧动态图片）。
 * 带评论内容的消息显示评论，没有评论内容的是点赞。
 */
public class DynamicMessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<DynamicMessage> data;
	/**
	 * One formatter for all rows, producing the date plus hours and minutes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DynamicMessageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<DynamicMessage>();
	}

	/**
	 * Replaces every row; null leaves the list empty but still redraws.
	 */
	public void setData(List<DynamicMessage> messages) {
		data.clear();
		if (messages != null) {
			data.addAll(messages);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a page after the existing rows; null adds nothing.
	 */
	public void addData(List<DynamicMessage> messages) {
		if (messages != null) {
			data.addAll(messages);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DynamicMessage getItem(int position) {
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
			convertView = inflater.inflate(R.layout.dynamic_message_item, null);
			holder.actor_avatar = (CircularImage) convertView.findViewById(R.id.actor_avatar);
			holder.actor_name = (TextView) convertView.findViewById(R.id.actor_name);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			holder.target_image = (ImageView) convertView.findViewById(R.id.target_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read after the holder is resolved so every field of a recycled row is rewritten.
		DynamicMessage item = data.get(position);
		// The placeholder covers the time until the avatar loads, replacing the previous row's
		// face.
		Glide.with(context).load(item.getActor_thumburl()).placeholder(R.drawable.default_user_photo).into(holder.actor_avatar);
		holder.actor_name.setText(item.getActor_name());
		if (StringUtils.isEmpty(item.getComment())) {
			holder.message_content.setText("赞了你的动态");
		} else {
			// Both branches set the text, so a recycled row never keeps an older comment.
			holder.message_content.setText(item.getComment());
		}
		// 时间戳为秒
		holder.message_time.setText(sdf.format(new Date(item.getCreated_at() * 1000L)));
		// Visibility is set on both branches because a recycled row may still show another
		// message's image; with no image the space collapses.
		if (StringUtils.isEmpty(item.getImage())) {
			holder.target_image.setVisibility(View.GONE);
		} else {
			holder.target_image.setVisibility(View.VISIBLE);
			// centerCrop fills the thumbnail and trims the edges, unlike the full-size pager,
			// which uses fitCenter.
			Glide.with(context).load(item.getImage()).placeholder(R.drawable.no_img_square).centerCrop().into(holder.target_image);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage actor_avatar;
		TextView actor_name;
		TextView message_content;
		TextView message_time;
		ImageView target_image;
	}
}
