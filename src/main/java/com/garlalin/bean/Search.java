/*
 * Holds one search hit's id, name, avatar, clinic name and hospital as plain mutable fields. The
 * class does no parsing or formatting, so any markup inside the strings is stored as received and
 * handling it is up to the caller.
 */
package com.garlalin.bean;

/**
 * 搜索结果里的一名医生，由 Gson 随 DoctorSearchInfo.items 解析；文字可含 <em> 高亮标记
 */
public class Search {

	private int id;
	private String name;
	private String avatar;
	private String clinic_name;
	private String hospital;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getClinic_name() {
		return clinic_name;
	}

	public void setClinic_name(String clinic_name) {
		this.clinic_name = clinic_name;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
}
