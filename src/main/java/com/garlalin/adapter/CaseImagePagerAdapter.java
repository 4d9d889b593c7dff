/*
 * Drives a ViewPager over page views that are built in advance, pairing the view at each position
 * with the CaseImgInfo at the same index. Each time a page is instantiated, a new CaseImageLoader
 * is made for its PhotoView, recorded in loaders, and asked for the bitmap to show at once.
 * finishTask later stops every recorded loader.
 */
package com.garlalin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.tool.CaseImageLoader;
import com.garlalin.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例大图浏览：每页一个 show_big_image_layout 视图，显示对应的 CaseImgInfo 大图。
 * 大图在后台加载，finishTask 停止还在进行的加载。
 */
public class CaseImagePagerAdapter extends PagerAdapter {

	private BaseActivity context;
	private List<View> views;
	private List<CaseImgInfo> imageData;
	private List<CaseImageLoader> loaders;

	public CaseImagePagerAdapter(BaseActivity context, List<View> views,
			List<CaseImgInfo> imageData) {
		this.context = context;
		this.views = views == null ? new ArrayList<View>() : views;
		this.imageData = imageData == null ? new ArrayList<CaseImgInfo>() : imageData;
		this.loaders = new ArrayList<CaseImageLoader>();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The pages are the views themselves, so instantiateItem returns the view as its key and
		// this identity test matches it.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		PhotoView image = (PhotoView) view.findViewById(R.id.image);
		// When there are more views than images, the extra pages get a null image info. For
		// example, 3 views and 2 images leave position 2 with null.
		CaseImgInfo img = position < imageData.size() ? imageData.get(position) : null;
		CaseImageLoader loader = new CaseImageLoader(context, image, img);
		loaders.add(loader);
		image.setImageBitmap(loader.showBigCaseImage());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 停止所有未完成的图片加载
	 */
	public void finishTask() {
		for (CaseImageLoader loader : loaders) {
			loader.stop();
		}
		loaders.clear();
	}
}
