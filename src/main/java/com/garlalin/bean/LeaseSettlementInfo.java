/*
 * Serves both directions of a lease settlement: request fields go out through Gson and the same
 * class takes back the response data. Nested product, address, payment and invoice objects map to
 * nested JSON objects; null ones are left out when writing with Gson's defaults and stay null when
 * a response lacks them.
 */
package com.garlalin.bean;

/**
 * 租赁订单结算信息：请求体由 Gson 序列化，/settlement/leaseSettlement 的 data 由 Gson 解析
 */
public class LeaseSettlementInfo {

	/**
	 * An int rather than a boolean, so it is sent and read as a number.
	 */
	private int is_direct_buy;
	private String user_name;
	private int user_id;
	private double deposit;
	private double lease_price;
	/**
	 * lease_duration and duration_day are separate ints; nothing here keeps them consistent.
	 */
	private int lease_duration;
	private int duration_day;
	private LeaseProductInfo product;
	private AddressInfo address;
	private PaymentInfo payment;
	private InvoiceInfo invoice;
	/**
	 * goods_amount, shipping_fee and order_amount are doubles taken as the response sends them;
	 * nothing here checks that they add up.
	 */
	private double goods_amount;
	private double shipping_fee;
	private double order_amount;

	public int getIs_direct_buy() {
		return is_direct_buy;
	}

	public void setIs_direct_buy(int is_direct_buy) {
		this.is_direct_buy = is_direct_buy;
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

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public double getLease_price() {
		return lease_price;
	}

	public void setLease_price(double lease_price) {
		this.lease_price = lease_price;
	}

	public int getLease_duration() {
		return lease_duration;
	}

	public void setLease_duration(int lease_duration) {
		this.lease_duration = lease_duration;
	}

	public int getDuration_day() {
		return duration_day;
	}

	public void setDuration_day(int duration_day) {
		this.duration_day = duration_day;
	}

	public LeaseProductInfo getProduct() {
		return product;
	}

	public void setProduct(LeaseProductInfo product) {
		this.product = product;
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

	public InvoiceInfo getInvoice() {
		return invoice;
	}

	public void setInvoice(InvoiceInfo invoice) {
		this.invoice = invoice;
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

	public double getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}
}
