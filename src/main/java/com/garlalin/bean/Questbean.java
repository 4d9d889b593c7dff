/*
 * Wraps a single query string q, which is null until setQ is called.
 */
package com.garlalin.bean;

/**
 * 搜索请求体 {q}，由 Gson 序列化
 */
public class Questbean {

	private String q;

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}
}
