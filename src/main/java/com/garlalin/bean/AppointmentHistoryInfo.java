/*
 * Holds one past appointment as parsed by Gson: doctor, hospital, date string, type, price and
 * description. It is read-only data for display. There is no Parcelable support, so it is not
 * passed through an Intent as an object.
 */
package com.garlalin.bean;

/**
 * 预约记录，由 Gson 从 data[] 解析（字段取自预约流程：医生、医院、时段、类型、费用、病情描述）
 */
public class AppointmentHistoryInfo {

	private int id;
	private String doctor_name;
	private String hospital;
	private String date;
	private String type;
	/**
	 * price is a double, so decimal amounts such as 0.1 are not stored exactly; how it is rounded
	 * for display is left to the code that shows it.
	 */
	private double price;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
