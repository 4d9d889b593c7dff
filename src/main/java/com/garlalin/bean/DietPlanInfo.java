/*
 * Holds a day's diet plan: an id, actual and standard calorie totals, a remarks string, and one
 * DietaryStructure for each of six slots (breakfast, lunch, dinner, morning, afternoon and night).
 * Accessors read and write fields directly, so any slot left unset is null.
 */
package com.garlalin.bean;

public class DietPlanInfo {
	private int id;
	/**
	 * Actual and standard calories are kept side by side; nothing here computes or compares them.
	 */
	private int actual_calory;
	private int standard_calory;
	private String remarks;
	private DietaryStructure afternoon_info;
	private DietaryStructure breakfast_info;
	private DietaryStructure dinner_info;
	private DietaryStructure lunch_info;
	private DietaryStructure morning_info;
	private DietaryStructure night_info;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getActual_calory() {
		return actual_calory;
	}
	public void setActual_calory(int actual_calory) {
		this.actual_calory = actual_calory;
	}
	public int getStandard_calory() {
		return standard_calory;
	}
	public void setStandard_calory(int standard_calory) {
		this.standard_calory = standard_calory;
	}
	/**
	 * Returns the remarks String typed as Object, so callers must cast it or call toString to use
	 * it as text.
	 */
	public Object getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public DietaryStructure getAfternoon_info() {
		return afternoon_info;
	}
	public void setAfternoon_info(DietaryStructure afternoon_info) {
		this.afternoon_info = afternoon_info;
	}
	public DietaryStructure getBreakfast_info() {
		return breakfast_info;
	}
	public void setBreakfast_info(DietaryStructure breakfast_info) {
		this.breakfast_info = breakfast_info;
	}
	public DietaryStructure getDinner_info() {
		return dinner_info;
	}
	public void setDinner_info(DietaryStructure dinner_info) {
		this.dinner_info = dinner_info;
	}
	public DietaryStructure getLunch_info() {
		return lunch_info;
	}
	public void setLunch_info(DietaryStructure lunch_info) {
		this.lunch_info = lunch_info;
	}
	public DietaryStructure getMorning_info() {
		return morning_info;
	}
	public void setMorning_info(DietaryStructure morning_info) {
		this.morning_info = morning_info;
	}
	public DietaryStructure getNight_info() {
		return night_info;
	}
	public void setNight_info(DietaryStructure night_info) {
		this.night_info = night_info;
	}

}
