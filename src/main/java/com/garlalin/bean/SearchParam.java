/*
 * Carries a query string, a page number, a page size and a type string. The ints default to 0 and
 * the strings to null, and no method checks their ranges.
 */
package com.garlalin.bean;

/**
 * doctors/search_text 的请求体，由 Gson 序列化
 */
public class SearchParam {

	private String q;
	private int page;
	private int limit;
	private String type;

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
