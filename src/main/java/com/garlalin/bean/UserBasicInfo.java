/*
 * Plain holder for a diet user's body figures and limits, with no logic of its own; every value
 * comes straight from the parsed data.
 */
package com.garlalin.bean;

/**
 * 饮食用户基本信息，由 Gson 从 dietrecord 的 data 解析；身高为 cm、体重为 kg
 */
public class UserBasicInfo {

	/**
	 * Gson matches these fields by their exact names, underscores included, so a field that is
	 * absent from the JSON or renamed here stays 0 instead of raising an error.
	 */
	private int height;
	private int weight;
	private int min_height;
	private int min_weight;
	private int default_height;
	private int default_weight;
	private int physical_activity;
	private int standard_calory;
	/**
	 * bmi is the only fractional field; bmi_state is a separate integer sent alongside it and is
	 * not computed from bmi here.
	 */
	private double bmi;
	private int bmi_state;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getMin_height() {
		return min_height;
	}

	public void setMin_height(int min_height) {
		this.min_height = min_height;
	}

	public int getMin_weight() {
		return min_weight;
	}

	public void setMin_weight(int min_weight) {
		this.min_weight = min_weight;
	}

	public int getDefault_height() {
		return default_height;
	}

	public void setDefault_height(int default_height) {
		this.default_height = default_height;
	}

	public int getDefault_weight() {
		return default_weight;
	}

	public void setDefault_weight(int default_weight) {
		this.default_weight = default_weight;
	}

	public int getPhysical_activity() {
		return physical_activity;
	}

	public void setPhysical_activity(int physical_activity) {
		this.physical_activity = physical_activity;
	}

	public int getStandard_calory() {
		return standard_calory;
	}

	public void setStandard_calory(int standard_calory) {
		this.standard_calory = standard_calory;
	}

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public int getBmi_state() {
		return bmi_state;
	}

	public void setBmi_state(int bmi_state) {
		this.bmi_state = bmi_state;
	}
}
