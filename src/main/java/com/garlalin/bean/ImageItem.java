/*
 * Holds the file path of one album image as a plain string, with no checks.
 */
package com.garlalin.bean;

/**
 * 相册中的一张图片（路径）
 */
public class ImageItem {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
