/*
 * Feeds a ViewPager with prebuilt device pages, each an image loaded through Glide plus a name,
 * arranged for endless swiping. With n devices (n greater than 1), the pages are the last device,
 * then all n devices in order, then the first device, giving n+2 pages. onPageSelected jumps from
 * either padding page to its real twin. Pages are inflated once, in the constructor or in setData,
 * and instantiateItem and destroyItem only attach and detach them. With a single device only one
 * page is built and no jump happens.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private Activity context;
	/**
	 * Prebuilt pages indexed by pager position. getCount returns the size of this list, not the
	 * number of devices.
	 */
	private List<View> views;
	private LayoutInflater inflate;
	private List<DeviceInfo> data;
	private ViewPager mViewPager;

	public DevicePagerAdapter(Activity context,ViewPager viewPager) {
		this.context = context;
		views = new ArrayList<View>();
		data = new ArrayList<DeviceInfo>();
		inflate = LayoutInflater.from(context);
		mViewPager = viewPager;
	}

	public DevicePagerAdapter(Activity context,List<DeviceInfo> new_data,ViewPager viewPager) {
		this.context = context;
		views = new ArrayList<View>();
		data = new ArrayList<DeviceInfo>();
		inflate = LayoutInflater.from(context);
		mViewPager = viewPager;
		// Page 0 is a copy of the last device, so swiping back from the first real page lands on
		// it.
		if(new_data!=null&&new_data.size()>0){
			data.addAll(new_data);
			//最后一个图片
			DeviceInfo tinfo = data.get(data.size()-1);
			View tconvertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
			ImageView tdevice_img = tconvertView.findViewById(R.id.device_img);
			TextView tdevice_name = tconvertView.findViewById(R.id.device_name);
			tdevice_name.setText(tinfo.getName());
			Glide.with(context).load(tinfo.getImg_url()).placeholder(R.drawable.no_img).into(tdevice_img);
			views.add(tconvertView);
			//中间正常数据
			int size = data.size();
			// With one device the padding pages are skipped, leaving only the page built above.
			if(size>1){
				for(int i=0;i<size;i++){
					DeviceInfo info = data.get(i);
					View convertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
					ImageView device_img = convertView.findViewById(R.id.device_img);
					TextView device_name = convertView.findViewById(R.id.device_name);
					device_name.setText(info.getName());
					Glide.with(context).load(info.getImg_url()).placeholder(R.drawable.no_img).into(device_img);
					views.add(convertView);
				}
				//第一个图片
				DeviceInfo einfo = data.get(0);
				View econvertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
				ImageView edevice_img = econvertView.findViewById(R.id.device_img);
				TextView edevice_name = econvertView.findViewById(R.id.device_name);
				edevice_name.setText(einfo.getName());
				Glide.with(context).load(einfo.getImg_url()).placeholder(R.drawable.no_img).into(edevice_img);
				views.add(econvertView);
			}
		}
	}

	/**
	 * Rebuilds every page from new_datas in the same order as the constructor: last device, all
	 * devices, first device. The list must hold at least one device, because the first step reads
	 * its last element.
	 */
	public void setData(List<DeviceInfo> new_datas) {
		if (views != null) {
			views.clear();
		} else {
			views = new ArrayList<View>();
		}
		if (data == null) {
			data.clear();
		} else {
			data = new ArrayList<DeviceInfo>();
		}
		data.addAll(new_datas);

//最后最后一张图片
		DeviceInfo tinfo = data.get(data.size()-1);
		View tconvertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
		ImageView tdevice_img = tconvertView.findViewById(R.id.device_img);
		TextView tdevice_name = tconvertView.findViewById(R.id.device_name);
		tdevice_name.setText(tinfo.getName());
		Glide.with(context).load(tinfo.getImg_url()).placeholder(R.drawable.no_img).into(tdevice_img);
		views.add(tconvertView);
		//中间正常数据
		int size = data.size();
		if(size>1){
			for(int i=0;i<size;i++){
				DeviceInfo info = data.get(i);
				View convertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
				ImageView device_img = convertView.findViewById(R.id.device_img);
				TextView device_name = convertView.findViewById(R.id.device_name);
				device_name.setText(info.getName());
				Glide.with(context).load(info.getImg_url()).placeholder(R.drawable.no_img).into(device_img);
				views.add(convertView);

			}
			//第一张图片
			DeviceInfo einfo = data.get(0);
			View econvertView = inflate.inflate(R.layout.device_introduction_item_layout, null);
			ImageView edevice_img = econvertView.findViewById(R.id.device_img);
			TextView edevice_name = econvertView.findViewById(R.id.device_name);
			edevice_name.setText(einfo.getName());
			Glide.with(context).load(einfo.getImg_url()).placeholder(R.drawable.no_img).into(edevice_img);
			views.add(econvertView);
		}
		// Pages no longer in views report POSITION_NONE from getItemPosition, so the pager drops
		// them and instantiates the new ones.
		notifyDataSetChanged();
	}

	/**
	 * Appends a page after the current ones without calling notifyDataSetChanged and without
	 * touching data. onPageSelected therefore still computes its bounds from the device count.
	 */
	public void addView(View v){
		views.add(v);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return views.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Returns the prebuilt view itself as the page key, which isViewFromObject matches by
	 * identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Example with devices A, B and C: the pages are C A B C A. Selecting page 0, the copy of C,
	 * jumps to page 3, the real C. Selecting page 4, which is greater than 3, jumps to page 1, the
	 * real A. Pages 1 to 3 are left alone.
	 */
	@Override
	public void onPageSelected(int position) {
		if (views.size() > 1) {
			if (position < 1) {
				int size = data.size();
				mViewPager.setCurrentItem(size, true);
			} else if (position>data.size()){
				mViewPager.setCurrentItem(1, true);
			}
		}
	}
}
