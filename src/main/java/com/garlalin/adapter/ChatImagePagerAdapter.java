/*
 * Drives a ViewPager over page views that are built in advance, pairing each view with the
 * ImageMessageBody at the same index. When a page is instantiated, a ChatImageLoader is made for
 * its PhotoView, kept in loaders, and its showBigChatImage result is shown right away. finishTask
 * stops all kept loaders and empties the list.
 */
package com.garlalin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.ImageMessageBody;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.tool.ChatImageLoader;
import com.garlalin.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片大图浏览：每页一个 show_big_image_layout 视图，显示对应图片消息的大图。
 * 大图在后台加载或下载，finishTask 停止还在进行的加载。
 */
public class ChatImagePagerAdapter extends PagerAdapter {

	private BaseActivity context;
	private List<View> views;
	private List<ImageMessageBody> imageData;
	private List<ChatImageLoader> loaders;

	public ChatImagePagerAdapter(BaseActivity context, List<View> views,
			List<ImageMessageBody> imageData) {
		this.context = context;
		this.views = views == null ? new ArrayList<View>() : views;
		this.imageData = imageData == null ? new ArrayList<ImageMessageBody>() : imageData;
		this.loaders = new ArrayList<ChatImageLoader>();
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
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		PhotoView image = (PhotoView) view.findViewById(R.id.image);
		// Views beyond the end of the message list get a null body. For example, 4 views and 3
		// bodies leave page 3 with null.
		ImageMessageBody body = position < imageData.size() ? imageData.get(position) : null;
		ChatImageLoader loader = new ChatImageLoader(context, image, body);
		loaders.add(loader);
		image.setImageBitmap(loader.showBigChatImage());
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
		for (ChatImageLoader loader : loaders) {
			loader.stop();
		}
		// Clearing after stopping means a second finishTask call has no loaders to stop again.
		loaders.clear();
	}
}
