/*
 * Collects every image message of the chat conversation named by "user_name", in conversation
 * order, and pages through them full screen through ChatImagePagerAdapter, one inflated view per
 * image. The "position" extra counts all messages, so it is turned into an index among images
 * only. For messages [text, image, text, image] with position 3, the pager starts at index 1.
 * Pressing back asks the adapter to finishTask before closing.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ChatImagePagerAdapter;
import com.garlalin.view.FixedViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信聊天：图片放大显示页面
 * 
 */
public class ShowChatGalleryActivity extends BaseActivity {

	/* 会话对象 */
	private EMConversation conversation;

	/* 显示的图片：ViewPager */
	private FixedViewPager chat_image_gallery;

	/* ViewPager适配的适配器 */
	private ChatImagePagerAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.show_chat_image_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		String userName = getIntent().getStringExtra("user_name");
		int position = getIntent().getIntExtra("position", 0);

		// A null or empty conversation leaves both lists empty, and the pager has no pages.
		conversation = EMChatManager.getInstance().getConversation(userName);

		List<View> list = new ArrayList<View>();
		List<ImageMessageBody> imageData = new ArrayList<ImageMessageBody>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		int index = 0;
		if (null != conversation && conversation.getMsgCount() > 0) {
			for (int i = 0; i < conversation.getMsgCount(); i++) {
				EMMessage message = conversation.getMessage(i);
				if (message.getType() == EMMessage.Type.IMAGE) {
					ImageMessageBody imgBody = (ImageMessageBody) message
							.getBody();
					imageData.add(imgBody);
					// Records the image index of the message at position. If that message is not
					// an image, index stays 0.
					if (i == position) {
						index = imageData.size() - 1;
					}
				}
			}
		}

		if (null != imageData && imageData.size() > 0) {
			for (int i = 0; i < imageData.size(); i++) {
				View view = mInflater.inflate(R.layout.show_big_image_layout,
						null);
				list.add(view);
			}
		}
		chat_image_gallery = (FixedViewPager) findViewById(R.id.chat_image_gallery);
		adapter = new ChatImagePagerAdapter(this, list, imageData);
		chat_image_gallery.setAdapter(adapter);
		chat_image_gallery.setCurrentItem(index, true);
	}

	@Override
	public void onBackPressed() {
		// The adapter's work is finished before the activity closes.
		adapter.finishTask();
		finish();
	}

}
