/*
 * Holds one article entry: its id, title, link and thumbnail, a collect timestamp, and a nested
 * Author object with its own name, hospital and thumbnail. The two thumburl fields are separate,
 * one for the article and one inside Author.
 */
package com.garlalin.bean;

/**
 * 专题文章列表项，由 Gson 从 data[] 与收藏列表解析；collect_time 为秒
 */
public class SubjectDetailListInfo {

	private int id;
	private String title;
	private String url;
	private String thumburl;
	private long collect_time;
	/**
	 * Stays null when no author is set, so callers should check it before reading its fields.
	 */
	private Author author;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public long getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(long collect_time) {
		this.collect_time = collect_time;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	/**
	 * 作者（医生）
	 */
	public static class Author {
		/**
		 * Author is a static nested class, so an instance can be built and filled on its own
		 * without an enclosing SubjectDetailListInfo.
		 */
		private String name;
		private String hospital;
		private String thumburl;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getHospital() {
			return hospital;
		}

		public void setHospital(String hospital) {
			this.hospital = hospital;
		}

		public String getThumburl() {
			return thumburl;
		}

		public void setThumburl(String thumburl) {
			this.thumburl = thumburl;
		}
	}
}
