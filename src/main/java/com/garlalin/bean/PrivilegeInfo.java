/*
 * Mutable holder for one privilege record: an id, a name, a description, an image URL, a minimum
 * rank, and the for_user and user_rules texts. It has only getters and setters and no checks, so
 * the strings may be null and the int fields default to 0 until set.
 */
package com.garlalin.bean;

public class PrivilegeInfo {

	private String desc;
	private String for_user;
	private int id;
	private String img_url;
	private int min_rank;
	private String name;
	private String user_rules;
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getFor_user() {
		return for_user;
	}
	public void setFor_user(String for_user) {
		this.for_user = for_user;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public int getMin_rank() {
		return min_rank;
	}
	public void setMin_rank(int min_rank) {
		this.min_rank = min_rank;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUser_rules() {
		return user_rules;
	}
	public void setUser_rules(String user_rules) {
		this.user_rules = user_rules;
	}
}
