/*
 * Collects a user id, a page number and size, a category id and a list of ingredient ids for one
 * request. It has no validation and no defaults beyond Java's zeros and nulls.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * ingredients/selfCatering 的请求体，由 Gson 序列化
 */
public class SelfCateringParmeter {

	private int user_id;
	private int page;
	private int category_id;
	/**
	 * The caller's list is stored by reference, so editing it after setIngredientsIds changes what
	 * this object holds.
	 */
	private List<Integer> ingredientsIds;
	private int page_size;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public List<Integer> getIngredientsIds() {
		return ingredientsIds;
	}

	public void setIngredientsIds(List<Integer> ingredientsIds) {
		this.ingredientsIds = ingredientsIds;
	}

	public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}
}
