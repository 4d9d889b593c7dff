/*
 * Holds the feedback text and contact details; with Gson's default naming the JSON keys are
 * content, email and mobile_num, taken straight from the field names.
 */
package com.garlalin.bean;

/**
 * 意见反馈内容，随 FeedBackInfo toJson 提交
 */
public class FeedBackSummaryInfo {

	private String content;
	private String email;
	private String mobile_num;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}
}
