/*
 * Serves a fixed list of prebuilt page views to a ViewPager. A page is added to the container when
 * instantiated and removed when destroyed, and the page object is the view itself. A null list
 * becomes an empty pager.
 */
package com.garlalin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加饮食页面的页卡（常用、收藏、菜肴、自创），每页是调用方建好的视图。
 */
public class AddMealPagerAdapter extends PagerAdapter {

	private List<View> views;

	public AddMealPagerAdapter(List<View> views) {
		this.views = views == null ? new ArrayList<View>() : views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so destroyItem must have removed it before the pager
		// instantiates the same position again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
