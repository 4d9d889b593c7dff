/*
 * Carries the member-centre data: points, banner image, nickname, the current rank as both id and
 * name, and the full grade list as MemberGradeInfo objects. Gson fills only fields whose names
 * equal the JSON keys, so renaming a field stops it being parsed.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 会员中心信息，由 Gson 从 user/getUserRank 的 data 解析
 */
public class MemberInfo {

	private int rank_points;
	private String banner_img;
	private String nick_name;
	private String rank_name;
	private int rank_id;
	/**
	 * Left null, not empty, when the key is missing from the JSON.
	 */
	private List<MemberGradeInfo> userLevels;

	public int getRank_points() {
		return rank_points;
	}

	public void setRank_points(int rank_points) {
		this.rank_points = rank_points;
	}

	public String getBanner_img() {
		return banner_img;
	}

	public void setBanner_img(String banner_img) {
		this.banner_img = banner_img;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getRank_name() {
		return rank_name;
	}

	public void setRank_name(String rank_name) {
		this.rank_name = rank_name;
	}

	public int getRank_id() {
		return rank_id;
	}

	public void setRank_id(int rank_id) {
		this.rank_id = rank_id;
	}

	public List<MemberGradeInfo> getUserLevels() {
		return userLevels;
	}

	public void setUserLevels(List<MemberGradeInfo> userLevels) {
		this.userLevels = userLevels;
	}
}
