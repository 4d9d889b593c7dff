/*
 * Describes one clinic (identity, names, hospital, description and three image URLs) and the local
 * patient it is stored for. Gson fills it from JSON, a local cache stores it per patient_id, and
 * Intents carry it as a Parcelable. setPatient_id and setUser_name both write the same field, so
 * whichever runs last wins. The Parcel constructor must read the nine fields in exactly the order
 * that writeToParcel writes them.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云诊所，由 Gson 解析，缓存在 ClinicDBHelper，经 Intent 以 Parcelable 传递
 */
public class ClinicInfo implements Parcelable {

	private int id;
	/**
	 * Keys the cached row to a local user; setUser_name also writes here, and there is no separate
	 * user_name field.
	 */
	private String patient_id;
	private String name;
	private String abbreviation;
	private String hospital;
	private String description;
	private String logo_url;
	private String vip_url;
	private String tbanner_url;

	public ClinicInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	/** 旧页面把本地用户叫作 user_name：存取都按 patient_id */
	public void setUser_name(String user_name) {
		this.patient_id = user_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getVip_url() {
		return vip_url;
	}

	public void setVip_url(String vip_url) {
		this.vip_url = vip_url;
	}

	public String getTbanner_url() {
		return tbanner_url;
	}

	public void setTbanner_url(String tbanner_url) {
		this.tbanner_url = tbanner_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id goes first as an int, followed by eight strings; a null string survives the round
		// trip, because Parcel writes and reads null strings.
		dest.writeInt(id);
		dest.writeString(patient_id);
		dest.writeString(name);
		dest.writeString(abbreviation);
		dest.writeString(hospital);
		dest.writeString(description);
		dest.writeString(logo_url);
		dest.writeString(vip_url);
		dest.writeString(tbanner_url);
	}

	private ClinicInfo(Parcel in) {
		id = in.readInt();
		patient_id = in.readString();
		name = in.readString();
		abbreviation = in.readString();
		hospital = in.readString();
		description = in.readString();
		logo_url = in.readString();
		vip_url = in.readString();
		tbanner_url = in.readString();
	}

	public static final Parcelable.Creator<ClinicInfo> CREATOR = new Parcelable.Creator<ClinicInfo>() {
		@Override
		public ClinicInfo createFromParcel(Parcel in) {
			return new ClinicInfo(in);
		}

		@Override
		public ClinicInfo[] newArray(int size) {
			return new ClinicInfo[size];
		}
	};
}
