/*
 * Shows a post's images as a thumbnail grid from a copy taken in the constructor, which never
 * changes afterwards. getView reuses cells through a tagged ViewHolder and loads each thumbnail
 * with Glide. Each bind gives the cell a click listener that starts ShowDynamicGalleryActivity
 * with the whole image list and the tapped index.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.ShowDynamicGalleryActivity;
import com.garlalin.bean.CommunityImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态里的图片九宫格。显示缩略图，点击打开 ShowDynamicGalleryActivity 从该张开始浏览大图。
 */
public class GridImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Declared as ArrayList because putParcelableArrayListExtra needs one, so the full list can be
	 * sent to the gallery in a single extra.
	 */
	private ArrayList<CommunityImage> data;

	public GridImageAdapter(Context context, List<CommunityImage> images) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<CommunityImage>();
		// A null list yields an empty grid rather than an exception.
		if (images != null) {
			data.addAll(images);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CommunityImage getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_image_item, null);
			holder.grid_img = (ImageView) convertView.findViewById(R.id.grid_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityImage item = data.get(position);
		// centerCrop fills each square cell and trims the edges.
		Glide.with(context).load(item.getThumburl()).placeholder(R.drawable.no_img_square).centerCrop().into(holder.grid_img);
		// The listener is replaced on every bind, so a recycled cell opens at its current
		// position, which is captured through the final parameter.
		holder.grid_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowDynamicGalleryActivity.class);
				// The whole list is sent so the gallery can page through every image, not only the
				// one tapped.
				intent.putParcelableArrayListExtra("data", data);
				// 浏览页读取的键名就是 "postion"
				intent.putExtra("postion", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView grid_img;
	}
}
