/*
 * Describes one medicine with its type, sub-type, form, unit, dosage, frequency and start date.
 * Gson parses it, and screens pass it to each other as a Parcelable. The Parcel round trip writes
 * id as an int and then eight strings. The private constructor reads them back in the same order,
 * and CREATOR lets Android call it.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 药品，由 Gson 从 data[] 解析，经 Intent 以 Parcelable 传递
 */
public class DrugInfo implements Parcelable {

	private int id;
	private String name;
	private String medicine_type;
	private String sub_type;
	private String form;
	private String unit;
	/**
	 * Dosage, frequency and start date are kept as strings, so no unit conversion or date parsing
	 * happens here, and display code gets the text exactly as sent.
	 */
	private String dosage;
	private String frequency;
	private String startdate;

	/**
	 * Empty constructor for Gson and for setter-based creation.
	 */
	public DrugInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMedicine_type() {
		return medicine_type;
	}

	public void setMedicine_type(String medicine_type) {
		this.medicine_type = medicine_type;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means adding it at the same position here and in the Parcel constructor;
		// a mismatch shifts every later value.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(medicine_type);
		dest.writeString(sub_type);
		dest.writeString(form);
		dest.writeString(unit);
		dest.writeString(dosage);
		dest.writeString(frequency);
		dest.writeString(startdate);
	}

	private DrugInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		medicine_type = in.readString();
		sub_type = in.readString();
		form = in.readString();
		unit = in.readString();
		dosage = in.readString();
		frequency = in.readString();
		startdate = in.readString();
	}

	public static final Parcelable.Creator<DrugInfo> CREATOR = new Parcelable.Creator<DrugInfo>() {
		@Override
		public DrugInfo createFromParcel(Parcel in) {
			return new DrugInfo(in);
		}

		@Override
		public DrugInfo[] newArray(int size) {
			return new DrugInfo[size];
		}
	};
}
