/*
 * Holds one featured community item as Gson fills it: each field takes the JSON value under the
 * key of the same name, so renaming a field changes which key it reads. The nested Author object
 * comes from the item's "author" object and stays null when that key is absent.
 */
package com.garlalin.bean;

/**
 * 社区精华文章/视频，由 Gson 从 data[] 解析
 */
public class EssenceDetailsInfo {

	private String type;
	private String title;
	private String url;
	private String thumburl;
	/**
	 * Primitive long, so a missing or null "updated_at" leaves 0 rather than null.
	 */
	private long updated_at;
	private Author author;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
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
		 * Filled from the "author" JSON object; any key it lacks leaves that field null.
		 */
		private String name;
		private String hospital;
		private String level;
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

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getThumburl() {
			return thumburl;
		}

		public void setThumburl(String thumburl) {
			this.thumburl = thumburl;
		}
	}
}
