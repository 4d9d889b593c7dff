/*
 * Plain mutable holder for a title and three text fields, each with a getter and setter that pass
 * the value through unchanged; all four are null until set, and nothing ties the three content
 * fields together.
 */
package com.garlalin.bean;

public class VipInfo {
	private String title;
	private String levle_one_content;
	private String levle_two_content;
	private String levle_three_content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLevle_one_content() {
		return levle_one_content;
	}
	public void setLevle_one_content(String levle_one_content) {
		this.levle_one_content = levle_one_content;
	}
	public String getLevle_two_content() {
		return levle_two_content;
	}
	public void setLevle_two_content(String levle_two_content) {
		this.levle_two_content = levle_two_content;
	}
	public String getLevle_three_content() {
		return levle_three_content;
	}
	public void setLevle_three_content(String levle_three_content) {
		this.levle_three_content = levle_three_content;
	}

}
