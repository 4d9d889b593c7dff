/*
 * Holds one cart line: its owner, product id and serial, name, two prices, quantity, image and
 * detail strings, a checked flag, a real flag, and attribute id and text. It is a plain mutable
 * holder with no logic, so callers must compute any line total. For example, goods_price 12.5
 * times goods_number 2 gives 25.0.
 */
package com.garlalin.bean;

/**
 * 购物车商品，来自 CartInfoDBHelper 或由 Gson 解析，也作加入购物车的请求体由 Gson 序列化
 */
public class ShoppingCarInfo {

	private int user_id;
	private int goods_id;
	private String goods_sn;
	private String goods_name;
	private double market_price;
	/**
	 * market_price and goods_price are separate fields; nothing here ties one to the other or
	 * checks their order.
	 */
	private double goods_price;
	/**
	 * An int with no lower bound here, so a count of 0 or a negative count is stored as given.
	 */
	private int goods_number;
	private String goods_thumb;
	private String goods_detail;
	/**
	 * Defaults to false, so a newly built line starts unchecked until setGoods_check(true) is
	 * called.
	 */
	private boolean goods_check;
	private boolean is_real;
	/**
	 * A String rather than an int, so its format is set by whoever fills it, not by this class.
	 */
	private String goods_attr_id;
	private String goods_attr;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_detail() {
		return goods_detail;
	}

	public void setGoods_detail(String goods_detail) {
		this.goods_detail = goods_detail;
	}

	public boolean isGoods_check() {
		return goods_check;
	}

	public void setGoods_check(boolean goods_check) {
		this.goods_check = goods_check;
	}

	public boolean isIs_real() {
		return is_real;
	}

	public void setIs_real(boolean is_real) {
		this.is_real = is_real;
	}

	public String getGoods_attr_id() {
		return goods_attr_id;
	}

	public void setGoods_attr_id(String goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}

	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}
}
