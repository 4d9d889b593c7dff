/*
 * Carries one order's payment details between screens. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, because a Parcel holds bare values
 * with no names. CREATOR is the entry the platform uses to rebuild the object from those values.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待支付的交易，由 Gson 解析或由下单结果填写，经 Intent 以 Parcelable 传给 PayingActivity
 * pay_code 为 alipay、syl、wechatpay 等，tradeId 为支付凭证，tradeStatus 2 且无需付款时视为已付
 */
public class TransactionInfo implements Parcelable {

	private String order_sn;
	private String pay_code;
	private String tradeId;
	private int tradeStatus;
	private double order_amount;
	private boolean has_smart_device;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public double getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}

	public boolean isHas_smart_device() {
		return has_smart_device;
	}

	public void setHas_smart_device(boolean has_smart_device) {
		this.has_smart_device = has_smart_device;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(order_sn);
		dest.writeString(pay_code);
		dest.writeString(tradeId);
		dest.writeInt(tradeStatus);
		dest.writeDouble(order_amount);
		// The flag travels as a single byte, 1 or 0, and the reader treats any nonzero byte as
		// true.
		dest.writeByte((byte) (has_smart_device ? 1 : 0));
	}

	/**
	 * Gson uses this no-argument constructor when parsing, and callers that fill an order by
	 * setters start from it too.
	 */
	public TransactionInfo() {
	}

	private TransactionInfo(Parcel in) {
		order_sn = in.readString();
		pay_code = in.readString();
		tradeId = in.readString();
		tradeStatus = in.readInt();
		order_amount = in.readDouble();
		has_smart_device = in.readByte() != 0;
	}

	/**
	 * Array slots start as null. createFromParcel consumes exactly the values writeToParcel
	 * produced, so a new field must be added at the same position in both.
	 */
	public static final Parcelable.Creator<TransactionInfo> CREATOR = new Parcelable.Creator<TransactionInfo>() {
		@Override
		public TransactionInfo createFromParcel(Parcel in) {
			return new TransactionInfo(in);
		}

		@Override
		public TransactionInfo[] newArray(int size) {
			return new TransactionInfo[size];
		}
	};
}
