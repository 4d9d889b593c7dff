/*
 * Pages through a post's full-size images using views the caller built beforehand, paired by index
 * with the image records. instantiateItem attaches the prebuilt view and starts a Glide load of
 * the original image into its R.id.image. destroyItem only detaches the view, so the same object
 * comes back when the page is shown again. The page count follows the view list, not the image
 * list.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.CommunityImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态大图浏览。每页是调用方按图片数先建好的 show_big_image_layout，每次显示时用 Glide 载入原图。
 */
public class DynamicImagePagerAdapter extends PagerAdapter {

	private Activity context;
	private List<View> views;
	private List<CommunityImage> data;

	public DynamicImagePagerAdapter(Activity context, List<View> views, List<CommunityImage> data) {
		this.context = context;
		// Null lists become empty ones, so getCount returns 0 instead of throwing.
		this.views = views != null ? views : new ArrayList<View>();
		this.data = data != null ? data : new ArrayList<CommunityImage>();
	}

	public CommunityImage getCurrentData(int position) {
		// Index-based lookups for the caller; out-of-range positions throw from the list.
		return data.get(position);
	}

	public View getCurrentView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Pages beyond the image list are still attached but load nothing, which covers having
		// more views than records.
		if (position < data.size()) {
			ImageView image = (ImageView) view.findViewById(R.id.image);
			CommunityImage item = data.get(position);
			// The original image is requested again each time the page is instantiated.
			Glide.with(context).load(item.getOriginurl()).placeholder(R.drawable.no_img).fitCenter().into(image);
		}
		container.addView(view);
		return view;
	}
}
