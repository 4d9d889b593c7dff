/*
 * Feeds a ViewPager with pages built ahead of time and kept in one list. Each add method inflates
 * an item layout and fills its image from a URL through Glide or from a drawable resource. The
 * pager then adds and removes those same stored views by position. Only the list overload calls
 * notifyDataSetChanged, so callers of the single-item adds must refresh the pager themselves.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.AdvInfo;

import java.util.ArrayList;
import java.util.List;

public class AdvpAdapter extends PagerAdapter{
	private List<View> views;
	private Context context;
	private LayoutInflater inflate;

	public AdvpAdapter(Context c) {
		super();
		this.context = c;
		this.views = new ArrayList<View>();
		this.inflate = LayoutInflater.from(c);
	}

	/**
	 * 添加实况视图
	 * 
	 * @param imageUrl
	 */
	public void addImageView(String imageUrl) {
		// Null or blank URLs add no page, so the page count can be smaller than the number of URLs
		// passed in.
		if(imageUrl==null || imageUrl.trim().equals("")){
			return;
		}
		if(views == null){
			views = new ArrayList<View>();
		}
		View convertView = inflate.inflate(R.layout.adv_item_layout, null);
		ImageView adv_img = (ImageView) convertView
				.findViewById(R.id.adv_img);
		// The bundled drawable is set first so the page shows an image before Glide replaces it.
		adv_img.setImageResource(R.drawable.adv);
		if (imageUrl != null && !imageUrl.trim().equals("")) {
			Glide.with(context).load(imageUrl).placeholder(R.drawable.no_img)
					.into(adv_img);
		}
		views.add(convertView);
	}
	/**
	 *添加内容
	 * @param advList
	 */
	public void addImageView(List<AdvInfo> advList){
		for(AdvInfo info:advList){
			addImageView(info.getImage_url());
		}
		// The pager is notified once, after every page from the list has been added.
		notifyDataSetChanged();
	}
	 /**
	 * 添加实况视图
	 * 
	 * @param imageIds
	 */
	public void addImageView(int imageIds) {
		if(views == null){
			views = new ArrayList<View>();
		}
		View convertView = inflate.inflate(R.layout.adv_item_layout, null);
		ImageView adv_img = (ImageView) convertView
				.findViewById(R.id.adv_img);
		adv_img.setImageResource(imageIds);
		views.add(convertView);
	}
	public void addView(View view) {
		views.add(view);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Returns the first page, or null when no pages exist.
	 */
	public View getInitView() {
		if (views != null && views.size() > 0) {
			return views.get(0);
		} else {
			return null;
		}
	}
	public int getSize() {
		if (views != null ) {
			return views.size();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so the key object and the view are matched
		// by identity.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the stored view for that position rather than the object passed in; both refer
		// to the same view.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}







}
