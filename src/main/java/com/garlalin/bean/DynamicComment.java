/*
 * Holds one comment on a post: the commenter's name, thumbnail URL, text and a long timestamp, all
 * filled by Gson from JSON keys of the same names. It has no id, so comments can only be told
 * apart by their content.
 */
package com.garlalin.bean;

/**
 * 动态评论，由 Gson 从 data[] 解析
 */
public class DynamicComment {

	private String name;
	private String thumburl;
	private String comment;
	private long timestamp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
