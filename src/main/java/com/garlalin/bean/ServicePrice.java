/*
 * Holds a single price as a double, which is 0.0 until set.
 */
package com.garlalin.bean;

/**
 * 咨询服务价格，由 Gson 从 doctor_service_price[] 解析
 */
public class ServicePrice {

	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
