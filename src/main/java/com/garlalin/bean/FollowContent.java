/*
 * Builds a follow-up form by hand from a JSONObjectProxy, reading the "title" string and turning
 * the "items" array into ContentInfo entries through ContentInfo.tolist.
 */
package com.garlalin.bean;

import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

/**
 * 随访内容：标题和问卷项目（items 与健康档案同样的 ContentInfo 形式）
 */
public class FollowContent {

	private String title;

	private List<ContentInfo> items;

	/**
	 * A null json leaves title and items null.
	 */
	public FollowContent(JSONObjectProxy json) {
		if (json != null) {
			this.title = json.getStringOrNull("title");
			// Whatever ContentInfo.tolist returns for the array is stored directly.
			this.items = ContentInfo.tolist(json.getJSONArrayOrNull("items"));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ContentInfo> getItems() {
		return items;
	}

	public void setItems(List<ContentInfo> items) {
		this.items = items;
	}
}
