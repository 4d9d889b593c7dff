/*
 * Fills the share panel grid with SharePlatformInfo cells, each showing an icon resource and a
 * platform name. addData only appends, so loading the same platforms twice shows them twice. Cell
 * position is the item id, which matches the index callers use with getItem. Cells are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.SharePlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板，每格一个平台图标和平台名。点击由调用方按位置取平台分享。
 */
public class ShareGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SharePlatformInfo> data;

	public ShareGridViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<SharePlatformInfo>();
	}

	/**
	 * Appends without checking for duplicates; the grid redraws even when infos is null.
	 */
	public void addData(List<SharePlatformInfo> infos) {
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
	public SharePlatformInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.share_grid_item, null);
			holder.platform_icon = (ImageView) convertView.findViewById(R.id.platform_icon);
			holder.platform_name = (TextView) convertView.findViewById(R.id.platform_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SharePlatformInfo item = data.get(position);
		// getIcon is passed straight to setImageResource, so it must be a valid drawable resource
		// id; this needs no image loading library.
		holder.platform_icon.setImageResource(item.getIcon());
		holder.platform_name.setText(item.getPlatform_name());
		return convertView;
	}

	class ViewHolder {
		ImageView platform_icon;
		TextView platform_name;
	}
}
