/*
 * Holds the amount, message and payment type for a donation request; total_fee is an int, so only
 * whole amounts can be sent.
 */
package com.garlalin.bean;

/**
 * 爱心捐赠支付参数，toJson 后提交
 */
public class DonationsPayInfo {

	private int total_fee;
	private String content;
	private String pay_type;

	public int getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(int total_fee) {
		this.total_fee = total_fee;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
}
