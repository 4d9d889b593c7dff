/*
 * Collects everything one points exchange request sends: goods, points and money amounts, user
 * details, and the nested address and payment objects, which Gson writes as nested JSON objects.
 * Gson leaves null fields out by default, so an unset address or payment is simply absent from the
 * JSON.
 */
package com.garlalin.bean;

/**
 * 积分兑换请求，toJson 后提交（confirm 为 false 时只校验）
 */
public class IntegralExchangeInfo {

	private boolean confirm;
	private int goods_id;
	private int integral;
	/**
	 * A double, so sums such as 0.1 + 0.2 are not exact; the value is sent as held.
	 */
	private double money;
	private int level_tag;
	private String token;
	private String user_name;
	private int user_id;
	private AddressInfo address;
	private PaymentInfo payment;

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getLevel_tag() {
		return level_tag;
	}

	public void setLevel_tag(int level_tag) {
		this.level_tag = level_tag;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public AddressInfo getAddress() {
		return address;
	}

	public void setAddress(AddressInfo address) {
		this.address = address;
	}

	public PaymentInfo getPayment() {
		return payment;
	}

	public void setPayment(PaymentInfo payment) {
		this.payment = payment;
	}
}
