/*
 * Holds the order header from the order-detail JSON. That covers ids and serial number, creation
 * time, four integer status codes plus a status string, the consignee contact and address, payment
 * and shipping names, money amounts, points, and deposit and lease figures. Gson fills the fields
 * by exact key name and leaves 0, false or null for missing keys. Unlike OrderListInfo, it is
 * Serializable rather than Parcelable, and it has no behaviour beyond its accessors.
 */
package com.garlalin.bean;

import java.io.Serializable;

/**
 * 订单详情里的 order，由 Gson 解析（OrderDetailInfo.jsonObj2JavaObj），add_time 为秒
 */
public class OrderInfo implements Serializable {

	/**
	 * Pinned, so Java serialization does not reject instances after the class gains fields. Every
	 * field is a primitive or a String, so the whole object serializes with no other classes
	 * involved.
	 */
	private static final long serialVersionUID = 1L;

	private int order_id;
	private String order_sn;
	private int user_id;
	/**
	 * A long keeps seconds since the epoch exact; multiply by 1000 for java.util.Date.
	 */
	private long add_time;
	/**
	 * Four separate integer status codes follow, kept as the server sends them; nothing in this
	 * class combines them or turns them into text.
	 */
	private int order_status;
	private int pay_status;
	private int shipping_status;
	private int synthetical_status;
	private String show_status;
	private String consignee;
	private String mobile;
	private String address;
	private String best_time;
	private String pay_name;
	private String shipping_name;
	/**
	 * Amounts are doubles, so arithmetic on them carries binary rounding: 0.1 + 0.2 gives
	 * 0.30000000000000004. Round or format before showing a total.
	 */
	private double goods_amount;
	private double shipping_fee;
	private double bonus;
	/**
	 * A whole-number count, unlike the double integral_money next to it.
	 */
	private int integral;
	private double integral_money;
	private double order_amount;
	/**
	 * False both when the server sends false and when the key is absent.
	 */
	private boolean is_virtual;
	private double deposit;
	private double lease_amount;
	/**
	 * The day counts are plain ints taken as given; nothing here computes one from the other.
	 */
	private int lease_day;
	private int surplus_lease_day;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getShipping_status() {
		return shipping_status;
	}

	public void setShipping_status(int shipping_status) {
		this.shipping_status = shipping_status;
	}

	public int getSynthetical_status() {
		return synthetical_status;
	}

	public void setSynthetical_status(int synthetical_status) {
		this.synthetical_status = synthetical_status;
	}

	public String getShow_status() {
		return show_status;
	}

	public void setShow_status(String show_status) {
		this.show_status = show_status;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBest_time() {
		return best_time;
	}

	public void setBest_time(String best_time) {
		this.best_time = best_time;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public double getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(double goods_amount) {
		this.goods_amount = goods_amount;
	}

	public double getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(double shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public double getIntegral_money() {
		return integral_money;
	}

	public void setIntegral_money(double integral_money) {
		this.integral_money = integral_money;
	}

	public double getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}

	public boolean isIs_virtual() {
		return is_virtual;
	}

	public void setIs_virtual(boolean is_virtual) {
		this.is_virtual = is_virtual;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public double getLease_amount() {
		return lease_amount;
	}

	public void setLease_amount(double lease_amount) {
		this.lease_amount = lease_amount;
	}

	public int getLease_day() {
		return lease_day;
	}

	public void setLease_day(int lease_day) {
		this.lease_day = lease_day;
	}

	public int getSurplus_lease_day() {
		return surplus_lease_day;
	}

	public void setSurplus_lease_day(int surplus_lease_day) {
		this.surplus_lease_day = surplus_lease_day;
	}
}
