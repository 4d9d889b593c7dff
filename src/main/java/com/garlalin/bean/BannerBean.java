/*
 * Holds one banner entry on the landing page: an image address and the url it links to.
 */
package com.garlalin.bean;

/**
 * 落地页轮播图
 */
public class BannerBean {

	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
