/*
 * Holds a full product: ids and texts, image and gallery strings, stock and click counts, price,
 * exchange, deposit and lease figures, policy and URL strings, six flags, comment statistics,
 * linked products and attribute options. Gson fills it by exact field name, including the
 * camel-case productAttrs key. For Intent passing, writeToParcel and the private Parcel
 * constructor must walk the same thirty fields in the same order. Nested objects are written by
 * class name, so their classes must be parcelable too.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品详情，由 Gson 从 /product/getProductById 的 data 解析，经 Intent 以 Parcelable 传递
 */
public class ProductInfo implements Parcelable {

	private int goods_id;
	private String goods_sn;
	private String goods_name;
	private String goods_thumb;
	private String goods_img;
	private String goods_desc;
	/**
	 * When parceled, each String is written through writeValue and read back into an ArrayList.
	 */
	private List<String> goods_gallery;
	private int goods_number;
	private int click_count;
	private int give_integral;
	private double market_price;
	private double shop_price;
	private double exchange_money;
	private int exchange_integral;
	private int bonus_type_id;
	private double deposit;
	private double lease_price;
	private int duration_day;
	private String free_shipping_policy;
	private String wap_url;
	private String wx_desc;
	private boolean is_exchange;
	private boolean is_promote;
	private boolean is_real;
	private boolean is_shipping;
	/**
	 * Gson reads fields directly, so getter names such as is_collect() have no effect on parsing.
	 */
	private boolean is_collect;
	private boolean is_lease;
	/**
	 * A nested object parceled with writeParcelable, so CommentStatistics must implement
	 * Parcelable; the compiler enforces this.
	 */
	private CommentStatistics comment_statistics;
	private List<ProductListInfo> link_products;
	private List<ProductAttrInfo> productAttrs;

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

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public List<String> getGoods_gallery() {
		return goods_gallery;
	}

	public void setGoods_gallery(List<String> goods_gallery) {
		this.goods_gallery = goods_gallery;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public int getClick_count() {
		return click_count;
	}

	public void setClick_count(int click_count) {
		this.click_count = click_count;
	}

	public int getGive_integral() {
		return give_integral;
	}

	public void setGive_integral(int give_integral) {
		this.give_integral = give_integral;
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

	public int getBonus_type_id() {
		return bonus_type_id;
	}

	public void setBonus_type_id(int bonus_type_id) {
		this.bonus_type_id = bonus_type_id;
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

	public int getDuration_day() {
		return duration_day;
	}

	public void setDuration_day(int duration_day) {
		this.duration_day = duration_day;
	}

	public String getFree_shipping_policy() {
		return free_shipping_policy;
	}

	public void setFree_shipping_policy(String free_shipping_policy) {
		this.free_shipping_policy = free_shipping_policy;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}

	public String getWx_desc() {
		return wx_desc;
	}

	public void setWx_desc(String wx_desc) {
		this.wx_desc = wx_desc;
	}

	public boolean isIs_exchange() {
		return is_exchange;
	}

	public void setIs_exchange(boolean is_exchange) {
		this.is_exchange = is_exchange;
	}

	public boolean isIs_promote() {
		return is_promote;
	}

	public void setIs_promote(boolean is_promote) {
		this.is_promote = is_promote;
	}

	public boolean isIs_real() {
		return is_real;
	}

	public void setIs_real(boolean is_real) {
		this.is_real = is_real;
	}

	public boolean isIs_shipping() {
		return is_shipping;
	}

	public void setIs_shipping(boolean is_shipping) {
		this.is_shipping = is_shipping;
	}

	public boolean is_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}

	public boolean is_lease() {
		return is_lease;
	}

	public void setIs_lease(boolean is_lease) {
		this.is_lease = is_lease;
	}

	public CommentStatistics getComment_statistics() {
		return comment_statistics;
	}

	public void setComment_statistics(CommentStatistics comment_statistics) {
		this.comment_statistics = comment_statistics;
	}

	public List<ProductListInfo> getLink_products() {
		return link_products;
	}

	public void setLink_products(List<ProductListInfo> link_products) {
		this.link_products = link_products;
	}

	public List<ProductAttrInfo> getProductAttrs() {
		return productAttrs;
	}

	public void setProductAttrs(List<ProductAttrInfo> productAttrs) {
		this.productAttrs = productAttrs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the Parcel layout: the constructor below reads the same types in the
		// same sequence. A mismatch makes every later read take the wrong bytes, often without an
		// exception.
		dest.writeInt(goods_id);
		dest.writeString(goods_sn);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeString(goods_img);
		dest.writeString(goods_desc);
		// writeList stores a count and then each element with a type tag; a null list is written
		// as -1 and read back as null.
		dest.writeList(goods_gallery);
		dest.writeInt(goods_number);
		dest.writeInt(click_count);
		dest.writeInt(give_integral);
		dest.writeDouble(market_price);
		dest.writeDouble(shop_price);
		dest.writeDouble(exchange_money);
		dest.writeInt(exchange_integral);
		dest.writeInt(bonus_type_id);
		dest.writeDouble(deposit);
		dest.writeDouble(lease_price);
		dest.writeInt(duration_day);
		dest.writeString(free_shipping_policy);
		dest.writeString(wap_url);
		dest.writeString(wx_desc);
		// Six flags, each one byte of 1 or 0; any non-zero byte reads back as true.
		dest.writeByte((byte) (is_exchange ? 1 : 0));
		dest.writeByte((byte) (is_promote ? 1 : 0));
		dest.writeByte((byte) (is_real ? 1 : 0));
		dest.writeByte((byte) (is_shipping ? 1 : 0));
		dest.writeByte((byte) (is_collect ? 1 : 0));
		dest.writeByte((byte) (is_lease ? 1 : 0));
		// writeParcelable records the class name before the contents. When comment_statistics is
		// null it writes only a null name, which readParcelable returns as null.
		dest.writeParcelable(comment_statistics, flags);
		// Each ProductListInfo and ProductAttrInfo goes through Parcel.writeValue, so their
		// classes must be types Parcel can write, such as Parcelable, or this call throws at
		// runtime.
		dest.writeList(link_products);
		dest.writeList(productAttrs);
	}

	/**
	 * Gson uses this no-argument constructor when it exists; the Parcel constructor is private, so
	 * only CREATOR reaches it.
	 */
	public ProductInfo() {
	}

	/**
	 * The annotation covers the raw ArrayLists returned by readArrayList and assigned to typed
	 * lists; the element types match only because writeToParcel wrote these same lists.
	 */
	@SuppressWarnings("unchecked")
	private ProductInfo(Parcel in) {
		goods_id = in.readInt();
		goods_sn = in.readString();
		goods_name = in.readString();
		goods_thumb = in.readString();
		goods_img = in.readString();
		goods_desc = in.readString();
		// The class loader lets Parcel resolve element classes by name; every list comes back as
		// an ArrayList whatever List type was written.
		goods_gallery = in.readArrayList(ProductInfo.class.getClassLoader());
		goods_number = in.readInt();
		click_count = in.readInt();
		give_integral = in.readInt();
		market_price = in.readDouble();
		shop_price = in.readDouble();
		exchange_money = in.readDouble();
		exchange_integral = in.readInt();
		bonus_type_id = in.readInt();
		deposit = in.readDouble();
		lease_price = in.readDouble();
		duration_day = in.readInt();
		free_shipping_policy = in.readString();
		wap_url = in.readString();
		wx_desc = in.readString();
		is_exchange = in.readByte() != 0;
		is_promote = in.readByte() != 0;
		is_real = in.readByte() != 0;
		is_shipping = in.readByte() != 0;
		is_collect = in.readByte() != 0;
		is_lease = in.readByte() != 0;
		// Uses CommentStatistics' own loader to find that class by the name written in
		// writeToParcel.
		comment_statistics = in.readParcelable(CommentStatistics.class.getClassLoader());
		// ProductListInfo here and ProductAttrInfo on the next line share ProductInfo's package,
		// so ProductInfo's loader finds them.
		link_products = in.readArrayList(ProductInfo.class.getClassLoader());
		productAttrs = in.readArrayList(ProductInfo.class.getClassLoader());
	}

	/**
	 * Android looks up this exact public static field to unparcel a ProductInfo; Gson skips it
	 * because it is static.
	 */
	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
		@Override
		public ProductInfo createFromParcel(Parcel in) {
			return new ProductInfo(in);
		}

		@Override
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};
}
