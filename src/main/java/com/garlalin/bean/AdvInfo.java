/*
 * Holds the image address of one home-page advertisement, filled by Gson.
 */
package com.garlalin.bean;

/**
 * 首页广告，由 Gson 从 data[] 解析
 */
public class AdvInfo {

	private String image_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
}
