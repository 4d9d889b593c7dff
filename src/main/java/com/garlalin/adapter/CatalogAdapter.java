/*
 * Adapts CatagorySumInfo entries to grid cells with an image and a name. setData replaces the list
 * and refreshes. getView reuses cells through a ViewHolder tag, sizes the image of each newly
 * inflated cell, and loads the picture with Glide.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {
	private List<CatagorySumInfo> datas;
	private LayoutInflater inflater;
	private Context context;

	public CatalogAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<CatagorySumInfo>();
	}

	/**
	 * A null list clears the grid rather than leaving old entries.
	 */
	public void setData(List<CatagorySumInfo> new_datas) {
		datas.clear();
		if (new_datas != null) {
			datas.addAll(new_datas);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CatagorySumInfo getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CatagorySumInfo item = getItem(position);
		final ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_catalog, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.catalog_name);
			vh.pic = (ImageView) convertView.findViewById(R.id.catalog_img);
			// Height is half of DPIUtils.getWidth() minus DPIUtils.dip2px(10), set only when a
			// cell is inflated; if those calls return 1080 and 30, the image is 510 pixels tall.
			int i = (int) (DPIUtils.getWidth() / 2.0 - DPIUtils.dip2px(10.0F));
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
			rlp.height = i;
			vh.pic.setLayoutParams(rlp);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Resetting to the default image first stops a recycled cell from showing its previous
		// entry's picture. The tag is set and read back at once, so Glide runs only when
		// getCatalog_img() is non-null.
		vh.pic.setImageResource(R.drawable.default_image);
		vh.pic.setTag(R.id.key_tag_catalog_item, item.getCatalog_img());
		if (vh.pic.getTag(R.id.key_tag_catalog_item) != null && vh.pic.getTag(R.id.key_tag_catalog_item).equals(item.getCatalog_img())) {
			Glide.with(context).load(item.getCatalog_img()).placeholder(R.drawable.no_ingrediends).into(vh.pic);
		}
		vh.name.setText(item.getCatalog());
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
	}
}
