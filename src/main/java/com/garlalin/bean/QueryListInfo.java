/*
 * Bundles the caller's identity (user_id, user_name, token) with a target value, the paging bounds
 * start and end, and the source and status filters, in a mutable holder with no validation. Every
 * int is 0 and every string null until set.
 */
package com.garlalin.bean;

/**
 * 分页查询请求体，由 Gson 序列化；value 为查询对象的 id（医生、商品、分类、用户等）
 */
public class QueryListInfo {

	private int user_id;
	private String user_name;
	private String token;
	private int value;
	/**
	 * start and end are stored exactly as given; nothing here checks that start is below end or
	 * that either is non-negative.
	 */
	private int start;
	private int end;
	private int source;
	private int status;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
