/*
 * Describes one bound device with its server id, serial number, name and image URL, plus the local
 * row number and owning patient that the local cache uses.
 */
package com.garlalin.bean;

/**
 * 已绑定的设备，由 Gson 解析，缓存在 DeviceDBHelper（db_id 为本地行号）
 */
public class DeviceInfo {

	/**
	 * Gson only sets db_id if the JSON has a db_id key; otherwise it stays 0 on freshly parsed
	 * objects until something sets it.
	 */
	private int db_id;
	private int id;
	private String patient_id;
	private String name;
	private String sn;
	private String img_url;

	public int getDb_id() {
		return db_id;
	}

	public void setDb_id(int db_id) {
		this.db_id = db_id;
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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
