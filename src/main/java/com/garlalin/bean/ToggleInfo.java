/*
 * One liker's id and avatar address. Equality and hash use id alone, so entries with the same id
 * but a different thumburl still match when looked up in or removed from a list or set.
 */
package com.garlalin.bean;

/**
 * 点赞用户头像，由 Gson 从点赞列表解析；按 id 判等，以便在列表中加入或移除当前用户
 */
public class ToggleInfo {

	private int id;
	private String thumburl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ToggleInfo)) {
			return false;
		}
		return id == ((ToggleInfo) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
