/*
 * Holds one line item of an order: ids, name, thumbnail, chosen attributes, quantity, prices,
 * exchange cost, service state and five yes/no flags. Gson matches JSON keys to field names and
 * leaves 0, false or null for absent keys. For Parcelable, writeToParcel and the private Parcel
 * constructor form a pair that must list all nineteen fields in one order. CREATOR is how Android
 * rebuilds instances, including when an OrderListInfo unparcels its goods list.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 订单里的一件商品，由 Gson 随订单详情 shoppings 与订单列表 goods 解析，随 OrderListInfo 以 Parcelable 传递
 */
public class OrderGoodsInfo implements Serializable, Parcelable {

	/**
	 * Fixed, so Java serialization still accepts stored or passed instances after fields are
	 * added; the computed default would change with every edit to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int order_id;
	private String order_sn;
	private int goods_id;
	private String goods_name;
	private String goods_thumb;
	private String goods_attr;
	private String goods_attr_id;
	private int goods_number;
	/**
	 * Prices are doubles read from JSON numbers and parceled with writeDouble, so they lose no
	 * precision across an Intent.
	 */
	private double goods_price;
	private double market_price;
	private double exchange_money;
	private int exchange_integral;
	private int service_status;
	private int duration_day;
	/**
	 * The five booleans from here on are read by Gson from JSON true/false values and parceled as
	 * single bytes.
	 */
	private boolean is_exchange;
	private boolean is_real;
	private boolean is_comment;
	private boolean can_comment;
	private boolean can_apply_service;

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

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getGoods_attr_id() {
		return goods_attr_id;
	}

	public void setGoods_attr_id(String goods_attr_id) {
		this.goods_attr_id = goods_attr_id;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public double getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getExchange_money() {
		return exchange_money;
	}

	public void setExchange_money(double exchange_money) {
		this.exchange_money = exchange_money;
	}

	public int getExchange_integral() {
		return exchange_integral;
	}

	public void setExchange_integral(int exchange_integral) {
		this.exchange_integral = exchange_integral;
	}

	public int getService_status() {
		return service_status;
	}

	public void setService_status(int service_status) {
		this.service_status = service_status;
	}

	public int getDuration_day() {
		return duration_day;
	}

	public void setDuration_day(int duration_day) {
		this.duration_day = duration_day;
	}

	public boolean isIs_exchange() {
		return is_exchange;
	}

	public void setIs_exchange(boolean is_exchange) {
		this.is_exchange = is_exchange;
	}

	public boolean isIs_real() {
		return is_real;
	}

	public void setIs_real(boolean is_real) {
		this.is_real = is_real;
	}

	public boolean isIs_comment() {
		return is_comment;
	}

	public void setIs_comment(boolean is_comment) {
		this.is_comment = is_comment;
	}

	public boolean isCan_comment() {
		return can_comment;
	}

	public void setCan_comment(boolean can_comment) {
		this.can_comment = can_comment;
	}

	public boolean isCan_apply_service() {
		return can_apply_service;
	}

	public void setCan_apply_service(boolean can_apply_service) {
		this.can_apply_service = can_apply_service;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(order_id);
		dest.writeString(order_sn);
		dest.writeInt(goods_id);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeString(goods_attr);
		dest.writeString(goods_attr_id);
		dest.writeInt(goods_number);
		dest.writeDouble(goods_price);
		dest.writeDouble(market_price);
		dest.writeDouble(exchange_money);
		dest.writeInt(exchange_integral);
		dest.writeInt(service_status);
		dest.writeInt(duration_day);
		// Each flag is written as one byte, 1 for true and 0 for false, to match the readByte() !=
		// 0 checks on the read side.
		dest.writeByte((byte) (is_exchange ? 1 : 0));
		dest.writeByte((byte) (is_real ? 1 : 0));
		dest.writeByte((byte) (is_comment ? 1 : 0));
		dest.writeByte((byte) (can_comment ? 1 : 0));
		dest.writeByte((byte) (can_apply_service ? 1 : 0));
	}

	/**
	 * Required alongside the private Parcel constructor; Gson uses a no-argument constructor when
	 * one exists and then sets fields.
	 */
	public OrderGoodsInfo() {
	}

	/**
	 * Reads in exactly the write order; any byte other than 0 becomes true.
	 */
	private OrderGoodsInfo(Parcel in) {
		order_id = in.readInt();
		order_sn = in.readString();
		goods_id = in.readInt();
		goods_name = in.readString();
		goods_thumb = in.readString();
		goods_attr = in.readString();
		goods_attr_id = in.readString();
		goods_number = in.readInt();
		goods_price = in.readDouble();
		market_price = in.readDouble();
		exchange_money = in.readDouble();
		exchange_integral = in.readInt();
		service_status = in.readInt();
		duration_day = in.readInt();
		is_exchange = in.readByte() != 0;
		is_real = in.readByte() != 0;
		is_comment = in.readByte() != 0;
		can_comment = in.readByte() != 0;
		can_apply_service = in.readByte() != 0;
	}

	/**
	 * Android finds this through its name when a Parcel holds an OrderGoodsInfo, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<OrderGoodsInfo> CREATOR = new Parcelable.Creator<OrderGoodsInfo>() {
		@Override
		public OrderGoodsInfo createFromParcel(Parcel in) {
			return new OrderGoodsInfo(in);
		}

		@Override
		public OrderGoodsInfo[] newArray(int size) {
			return new OrderGoodsInfo[size];
		}
	};
}
