/*
 * Holds one doctor list entry as Gson fills it, one field per JSON key of the same name. Numbers
 * are primitives, so absent keys leave id at 0 and both prices at 0.0, while absent string keys
 * leave null.
 */
package com.garlalin.bean;

/**
 * 名医/医生列表项，由 Gson 从 data[] 解析
 */
public class FamousDoctor {

	/**
	 * Primitive int; a missing key gives 0, which cannot be told apart from a real id of 0.
	 */
	private int id;
	private String name;
	private String avatar_url;
	private String level;
	private String hospital;
	private String department;
	private String speciality;
	private String special_title;
	/**
	 * Both prices are doubles, so amounts such as 19.9 keep their fraction but are subject to
	 * binary rounding when added up.
	 */
	private double im_price;
	private double im_market_price;
	private String clinic_name;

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

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getSpecial_title() {
		return special_title;
	}

	public void setSpecial_title(String special_title) {
		this.special_title = special_title;
	}

	public double getIm_price() {
		return im_price;
	}

	public void setIm_price(double im_price) {
		this.im_price = im_price;
	}

	public double getIm_market_price() {
		return im_market_price;
	}

	public void setIm_market_price(double im_market_price) {
		this.im_market_price = im_market_price;
	}

	public String getClinic_name() {
		return clinic_name;
	}

	public void setClinic_name(String clinic_name) {
		this.clinic_name = clinic_name;
	}
}
