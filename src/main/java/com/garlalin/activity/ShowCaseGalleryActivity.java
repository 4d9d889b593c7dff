/*
 * Shows case images full screen in a pager. One page view is inflated per CaseImgInfo from the
 * "data" extra, and the views and images are given together to CaseImagePagerAdapter. The pager
 * opens at the "postion" extra. Pressing back asks the adapter to finishTask before closing.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CaseImagePagerAdapter;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.view.FixedViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人病例：图片放大显示页面
 * 
 */
public class ShowCaseGalleryActivity extends BaseActivity {

	/* 显示的图片：ViewPager */
	private FixedViewPager case_image_gallery;

	/* ViewPager适配的适配器 */
	private CaseImagePagerAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.show_case_image_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		List<CaseImgInfo> imageData = getIntent().getParcelableArrayListExtra(
				"data");
		// The key is spelled "postion" and must match the sender. Without it, the pager opens at
		// index 2.
		int postion = getIntent().getIntExtra("postion", 2);

		List<View> list = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Null or empty data leaves the view list empty, so the pager has no pages.
		if (null != imageData && imageData.size() > 0) {
			for (int i = 0; i < imageData.size(); i++) {
				View view = mInflater.inflate(R.layout.show_big_image_layout,
						null);
				list.add(view);
			}
		}
		case_image_gallery = (FixedViewPager) findViewById(R.id.case_image_gallery);
		adapter = new CaseImagePagerAdapter(this, list, imageData);
		case_image_gallery.setAdapter(adapter);
		case_image_gallery.setCurrentItem(postion, true);

	}

	@Override
	public void onBackPressed() {
		// The adapter's work is finished before the activity closes.
		adapter.finishTask();
		finish();
	}

}
