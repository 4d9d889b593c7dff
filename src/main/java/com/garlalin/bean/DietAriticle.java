/*
 * Holds one article's id, title, image and link; Gson fills it by field name, either on its own or
 * inside the articles list of DietArticleInfo.
 */
package com.garlalin.bean;

/**
 * 每日精选饮食文章（推送或每日阅读），由 Gson 解析
 */
public class DietAriticle {

	private int id;
	private String title;
	private String img;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
