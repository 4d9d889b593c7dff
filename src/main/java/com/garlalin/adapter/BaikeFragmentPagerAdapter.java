/*
 * Serves a fixed list of Fragments to a ViewPager through the support FragmentPagerAdapter, one
 * Fragment per page. The page count and order are exactly those of the list passed to the
 * constructor.
 */
package com.garlalin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识百科的栏目页，每个栏目一个 Fragment。
 */
public class BaikeFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public BaikeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// A null list becomes an empty one, which gives zero pages instead of a crash.
		this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
