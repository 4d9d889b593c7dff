/*
 * Immutable tab appearance; FrameActivity shows the title and uses h_imageId for the selected tab
 * and imageId for all the others.
 */
package com.garlalin;

/**
 * 底部导航按钮的样式：标题、普通图标和选中图标
 */
public class ButtonStyle {

	private String title;
	private int imageId;
	private int h_imageId;

	public ButtonStyle(String title, int imageId, int h_imageId) {
		this.title = title;
		this.imageId = imageId;
		this.h_imageId = h_imageId;
	}

	public String getTitle() {
		return title;
	}

	public int getImageId() {
		return imageId;
	}

	public int getH_imageId() {
		return h_imageId;
	}
}
