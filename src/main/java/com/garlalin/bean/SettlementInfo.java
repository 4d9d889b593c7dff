/*
 * Gathers everything for one checkout: the buyer, the product lines, the address, payment, invoice
 * and coupon objects, the bonus and points figures, and the goods, shipping and order totals. No
 * method computes or checks these totals; they are stored only as set. Implementing Cloneable is
 * what allows the clone override to succeed rather than throw.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 购物车订单结算信息：请求体由 Gson 序列化（先 clone 再改），/settlement 的 data 由 Gson 解析
 * use_integral 1 为使用积分抵扣
 */
public class SettlementInfo implements Cloneable {

	/**
	 * An int flag, not a boolean, so whatever number the caller sets is kept and sent as is.
	 */
	private int is_direct_buy;
	private String user_name;
	private int user_id;
	private List<ShoppingCarInfo> products;
	private AddressInfo address;
	private PaymentInfo payment;
	private InvoiceInfo invoice;
	private CouponInfo coupon;
	private double bonus;
	private int bonus_id;
	/**
	 * integral is an int and integral_money a double. The two are set independently, and nothing
	 * here keeps them consistent with each other or with use_integral.
	 */
	private int integral;
	private double integral_money;
	private String integral_hint;
	private int use_integral;
	private double goods_amount;
	private double shipping_fee;
	/**
	 * Stored, not derived. Changing goods_amount, shipping_fee, bonus or integral_money does not
	 * update order_amount, so the caller must set each total it needs.
	 */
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

	public List<ShoppingCarInfo> getProducts() {
		return products;
	}

	public void setProducts(List<ShoppingCarInfo> products) {
		this.products = products;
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

	public CouponInfo getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponInfo coupon) {
		this.coupon = coupon;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public int getBonus_id() {
		return bonus_id;
	}

	public void setBonus_id(int bonus_id) {
		this.bonus_id = bonus_id;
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

	public String getIntegral_hint() {
		return integral_hint;
	}

	public void setIntegral_hint(String integral_hint) {
		this.integral_hint = integral_hint;
	}

	public int getUse_integral() {
		return use_integral;
	}

	public void setUse_integral(int use_integral) {
		this.use_integral = use_integral;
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

	/**
	 * 浅拷贝：地址、支付、发票、优惠券与商品列表与原对象共用
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies every field value directly, which is why primitives and String
		// references can be reassigned on the copy without affecting the source. Because the class
		// implements Cloneable, CloneNotSupportedException does not occur here, but callers must
		// still catch or declare it.
		return super.clone();
	}
}
