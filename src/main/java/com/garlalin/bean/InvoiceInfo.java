/*
 * Holds one invoice entry: an id, payee, type and content strings, a double tax and a user id. The
 * entry can be parceled or cloned. The public constructor makes an empty entry, while the private
 * one rebuilds an entry from a Parcel for CREATOR.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceInfo implements Parcelable, Cloneable {

	private int inv_id;
	private String inv_payee;
	private String inv_type;
	private String inv_content;
	private double tax;
	private int user_id;

	public InvoiceInfo() {
		super();
	}

	public int getInv_id() {
		return inv_id;
	}

	public void setInv_id(int inv_id) {
		this.inv_id = inv_id;
	}

	public String getInv_payee() {
		return inv_payee;
	}

	public void setInv_payee(String inv_payee) {
		this.inv_payee = inv_payee;
	}

	public String getInv_type() {
		return inv_type;
	}

	public void setInv_type(String inv_type) {
		this.inv_type = inv_type;
	}

	public String getInv_content() {
		return inv_content;
	}

	public void setInv_content(String inv_content) {
		this.inv_content = inv_content;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order (int, three strings, double, int) must match the reads in the Parcel
		// constructor exactly.
		dest.writeInt(this.inv_id);
		dest.writeString(this.inv_payee);
		dest.writeString(this.inv_type);
		dest.writeString(this.inv_content);
		dest.writeDouble(this.tax);
		dest.writeInt(this.user_id);
	}

	public static final Creator<InvoiceInfo> CREATOR = new Creator<InvoiceInfo>() {
		@Override
		public InvoiceInfo createFromParcel(Parcel in) {
			return new InvoiceInfo(in);
		}

		@Override
		public InvoiceInfo[] newArray(int size) {
			return new InvoiceInfo[size];
		}
	};

	private InvoiceInfo(Parcel in) {
		this.inv_id = in.readInt();
		this.inv_payee = in.readString();
		this.inv_type = in.readString();
		this.inv_content = in.readString();
		this.tax = in.readDouble();
		this.user_id = in.readInt();
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy, and it succeeds here because the class
        // implements Cloneable. The copy shares the same String objects, and since Strings cannot
        // change, setting a field on one copy never affects the other.
        return super.clone();
    }
}
