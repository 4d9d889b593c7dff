/*
 * Groups the DietAriticle entries published together under one publish_time string, which is kept
 * as text rather than parsed into a date.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 每日阅读（某一天发布的一组文章），由 Gson 从 data[] 解析
 */
public class DietArticleInfo {

	private String publish_time;
	private List<DietAriticle> articles;

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public List<DietAriticle> getArticles() {
		return articles;
	}

	public void setArticles(List<DietAriticle> articles) {
		this.articles = articles;
	}
}
