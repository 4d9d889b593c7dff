/*
 * Holds one membership grade: a numeric id, a display name, an image URL and its privilege list.
 * Gson fills each field from the JSON key with exactly the same name.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 会员等级，由 Gson 随 MemberInfo.userLevels 解析
 */
public class MemberGradeInfo {

	private int id;
	private String name;
	private String img_url;
	/**
	 * Null, not empty, when the JSON has no privileges key.
	 */
	private List<PrivilegeInfo> privileges;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public List<PrivilegeInfo> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<PrivilegeInfo> privileges) {
		this.privileges = privileges;
	}
}
