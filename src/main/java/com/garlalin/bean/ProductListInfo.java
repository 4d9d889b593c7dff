/*
 * Holds one product row as plain fields with getters and setters, and flattens itself into an
 * Android Parcel so a row can move between screens. writeToParcel and the private Parcel
 * constructor must handle the same thirteen values in the same order, because a Parcel carries no
 * field names. CREATOR is the entry point Android uses to rebuild an object from a Parcel. The
 * public no-argument constructor leaves every field at its Java default: ids and prices 0, flags
 * false, strings null.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品列表项（商城列表、收藏、相关商品、待评价商品），由 Gson 解析，经 Intent 以 Parcelable 传递
 * collect_time 为秒
 */
public class ProductListInfo implements Parcelable {

	private int goods_id;
	private String goods_name;
	private String goods_thumb;
	private String goods_detail;
	private double market_price;
	private double shop_price;
	private double exchange_money;
	private int exchange_integral;
	private boolean is_exchange;
	private boolean is_real;
	private boolean is_comment;
	private int order_id;
	/**
	 * Written with writeLong and read with readLong, so the full 64-bit value survives the Parcel
	 * round trip.
	 */
	private long collect_time;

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

	public String getGoods_detail() {
		return goods_detail;
	}

	public void setGoods_detail(String goods_detail) {
		this.goods_detail = goods_detail;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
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

	public boolean is_exchange() {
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

	public boolean is_comment() {
		return is_comment;
	}

	public void setIs_comment(boolean is_comment) {
		this.is_comment = is_comment;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public long getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(long collect_time) {
		this.collect_time = collect_time;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor, which is the only case this flag
		// reports.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire order, and the Parcel constructor reads in exactly this
		// sequence. Adding, removing or reordering a field means changing both methods together;
		// otherwise later values are read into the wrong fields.
		dest.writeInt(goods_id);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeString(goods_detail);
		dest.writeDouble(market_price);
		dest.writeDouble(shop_price);
		dest.writeDouble(exchange_money);
		dest.writeInt(exchange_integral);
		// Each flag goes out as a single byte, 1 for true and 0 for false, to match the != 0 test
		// on read. For example, is_exchange true writes 1.
		dest.writeByte((byte) (is_exchange ? 1 : 0));
		dest.writeByte((byte) (is_real ? 1 : 0));
		dest.writeByte((byte) (is_comment ? 1 : 0));
		dest.writeInt(order_id);
		dest.writeLong(collect_time);
	}

	/**
	 * Callers that fill the object through setters start from this empty state.
	 */
	public ProductListInfo() {
	}

	private ProductListInfo(Parcel in) {
		// Reads in write order. A string written as null comes back as null, so callers still need
		// null checks after unparceling.
		goods_id = in.readInt();
		goods_name = in.readString();
		goods_thumb = in.readString();
		goods_detail = in.readString();
		market_price = in.readDouble();
		shop_price = in.readDouble();
		exchange_money = in.readDouble();
		exchange_integral = in.readInt();
		// Any nonzero byte counts as true, but writeToParcel only ever emits 1 or 0.
		is_exchange = in.readByte() != 0;
		is_real = in.readByte() != 0;
		is_comment = in.readByte() != 0;
		order_id = in.readInt();
		collect_time = in.readLong();
	}

	/**
	 * Must stay public, static and named CREATOR, because Android looks the factory up by that
	 * name when it unparcels this type.
	 */
	public static final Parcelable.Creator<ProductListInfo> CREATOR = new Parcelable.Creator<ProductListInfo>() {
		@Override
		public ProductListInfo createFromParcel(Parcel in) {
			return new ProductListInfo(in);
		}

		@Override
		public ProductListInfo[] newArray(int size) {
			// Returns an array of nulls of the requested length; the framework fills it when it
			// unparcels arrays of this type.
			return new ProductListInfo[size];
		}
	};
}
