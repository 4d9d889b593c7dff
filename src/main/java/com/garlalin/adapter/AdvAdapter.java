/*
 * Drives the home carousel from views appended with addView. With more than one view it reports
 * Integer.MAX_VALUE pages and maps each position onto a view by modulo. Because one view serves
 * many positions, the positions map records where each view currently hangs. destroyItem detaches
 * a view only if it still hangs at the position being destroyed.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页轮播：第一页是诊所卡片（getInitView），其后是广告页。
 * 多于一页时循环播放：页数很大，第 position 页显示 views.get(position % getSize())。
 */
public class AdvAdapter extends PagerAdapter {

	private Context context;
	private List<View> views;
	/**
	 * 每个视图当前挂在哪个页位置上，循环时同一视图会被移到新位置
	 */
	private Map<View, Integer> positions;

	public AdvAdapter(Context c) {
		this.context = c;
		this.views = new ArrayList<View>();
		this.positions = new HashMap<View, Integer>();
	}

	public void addView(View view) {
		views.add(view);
	}

	/**
	 * 第一页（诊所卡片），没有页时返回 null
	 */
	public View getInitView() {
		if (views != null && views.size() > 0) {
			return views.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 实际页数
	 */
	public int getSize() {
		if (views != null) {
			return views.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getCount() {
		if (getSize() > 1) {
			// With three views, position 7 shows views.get(1). One view or none disables looping.
			return Integer.MAX_VALUE;
		}
		return getSize();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// 循环时同一视图可能还挂在别的位置上，先取下
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		// This overwrites the view's earlier position, so only its latest place is remembered.
		positions.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// 视图已被移到别的位置时不取下
		Integer current = positions.get(view);
		// With two views, position 6 reuses view 0 from position 4. Destroying position 4 then
		// finds 6 recorded and leaves the view attached.
		if (current != null && current == position) {
			container.removeView(view);
			positions.remove(view);
		}
	}
}
