/*
 * Fills a grid with circular avatars for the users in a ToggleInfo list. setData builds a fresh
 * list instead of clearing the current one. getView loads each user's thumbnail URL with Glide
 * into the row's CircularImage and shows default_user_photo until the image arrives.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.ToggleInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情中点赞用户的头像网格。
 */
public class AvatarAdapter extends BaseAdapter {

	private List<ToggleInfo> datas;
	private Context context;
	private LayoutInflater inflater;

	public AvatarAdapter(Context c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		datas = new ArrayList<ToggleInfo>();
	}

	/**
	 * 替换全部数据（复制调用方的列表），null 清空
	 */
	public void setData(List<ToggleInfo> new_datas) {
		// The new list is filled first and then assigned in one step, so the adapter never works
		// from a half-filled or cleared list.
		List<ToggleInfo> copy = new ArrayList<ToggleInfo>();
		if (new_datas != null) {
			copy.addAll(new_datas);
		}
		datas = copy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ToggleInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.avatar_item, null);
			vh = new ViewHolder();
			vh.avatar = (CircularImage) convertView.findViewById(R.id.avatar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Glide is called on every bind, including for recycled views, so the image always follows
		// the current position rather than the one the view was first made for.
		Glide.with(context).load(getItem(position).getThumburl())
				.placeholder(R.drawable.default_user_photo).into(vh.avatar);
		return convertView;
	}

	class ViewHolder {
		CircularImage avatar;
	}
}
