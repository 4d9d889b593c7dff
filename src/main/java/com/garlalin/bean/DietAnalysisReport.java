/*
 * Carries one diet analysis. It holds calorie figures (actual intake, consumed, standard, and a
 * level), a MealInfo for each of breakfast, lunch and dinner, two reasonableness flags, and
 * display text such as the title, tips, reminder, per-meal summaries and left and right summary
 * and suggestion strings. It has no logic or validation; each accessor reads or writes one field.
 * Unset numbers therefore read as 0, flags as false, and strings and meals as null.
 */
package com.garlalin.bean;

public class DietAnalysisReport {
	/**
	 * Calorie values are whole ints, so any fractional figure must be rounded before it is stored.
	 */
	private int actual_intake_calory;
	/**
	 * Only three meals are modelled here, unlike the six slots held by DietPlanInfo and
	 * CopyToDietRecord.
	 */
	private MealInfo breakfast;
	/**
	 * The two boolean verdicts are stored exactly as given; nothing in this class derives them
	 * from the calorie numbers.
	 */
	private boolean calory_intake_reasonable;
	private int calory_level;
	private int consume_calory;
	private String description;
	private String diet_ingredient_names;
	private int diet_rec_id;
	private MealInfo dinner;
	/**
	 * flag and standard_record_flag are plain ints with no named values in this class, so whoever
	 * sets them decides what they mean.
	 */
	private int flag;
	private String kind_reminder;
	private MealInfo lunch;
	/**
	 * report_time is an int, so any time it holds must fit within the int range.
	 */
	private int report_time;
	private int standard_calory;
	private int standard_record_flag;
	private boolean three_nutrition_reasonable;
	private String tips;
	private String title;
	/**
	 * vegetable_oil is also a whole int, stored without any unit in this class.
	 */
	private int vegetable_oil;
	
	/**
	 * The summary and suggestion strings are separate from description, tips and kind_reminder.
	 * Each one is set on its own and may be null.
	 */
	private String breakfast_summary;
	private String dinner_summary;
	private String lunch_summary;
	private String suggestion_left;
	private String suggestion_right;
	private String summary_left;
	private String summary_right;
	
	
	public int getActual_intake_calory() {
		return actual_intake_calory;
	}
	public void setActual_intake_calory(int actual_intake_calory) {
		this.actual_intake_calory = actual_intake_calory;
	}
	public MealInfo getBreakfast() {
		return breakfast;
	}
	public void setBreakfast(MealInfo breakfast) {
		this.breakfast = breakfast;
	}
	public boolean isCalory_intake_reasonable() {
		return calory_intake_reasonable;
	}
	public void setCalory_intake_reasonable(boolean calory_intake_reasonable) {
		this.calory_intake_reasonable = calory_intake_reasonable;
	}
	public int getCalory_level() {
		return calory_level;
	}
	public void setCalory_level(int calory_level) {
		this.calory_level = calory_level;
	}
	public int getConsume_calory() {
		return consume_calory;
	}
	public void setConsume_calory(int consume_calory) {
		this.consume_calory = consume_calory;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDiet_ingredient_names() {
		return diet_ingredient_names;
	}
	public void setDiet_ingredient_names(String diet_ingredient_names) {
		this.diet_ingredient_names = diet_ingredient_names;
	}
	public int getDiet_rec_id() {
		return diet_rec_id;
	}
	public void setDiet_rec_id(int diet_rec_id) {
		this.diet_rec_id = diet_rec_id;
	}
	public MealInfo getDinner() {
		return dinner;
	}
	public void setDinner(MealInfo dinner) {
		this.dinner = dinner;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getKind_reminder() {
		return kind_reminder;
	}
	public void setKind_reminder(String kind_reminder) {
		this.kind_reminder = kind_reminder;
	}
	public MealInfo getLunch() {
		return lunch;
	}
	public void setLunch(MealInfo lunch) {
		this.lunch = lunch;
	}
	public int getReport_time() {
		return report_time;
	}
	public void setReport_time(int report_time) {
		this.report_time = report_time;
	}
	public int getStandard_calory() {
		return standard_calory;
	}
	public void setStandard_calory(int standard_calory) {
		this.standard_calory = standard_calory;
	}
	public int getStandard_record_flag() {
		return standard_record_flag;
	}
	public void setStandard_record_flag(int standard_record_flag) {
		this.standard_record_flag = standard_record_flag;
	}
	public boolean isThree_nutrition_reasonable() {
		return three_nutrition_reasonable;
	}
	public void setThree_nutrition_reasonable(boolean three_nutrition_reasonable) {
		this.three_nutrition_reasonable = three_nutrition_reasonable;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getVegetable_oil() {
		return vegetable_oil;
	}
	public void setVegetable_oil(int vegetable_oil) {
		this.vegetable_oil = vegetable_oil;
	}
	public String getBreakfast_summary() {
		return breakfast_summary;
	}
	public void setBreakfast_summary(String breakfast_summary) {
		this.breakfast_summary = breakfast_summary;
	}
	public String getDinner_summary() {
		return dinner_summary;
	}
	public void setDinner_summary(String dinner_summary) {
		this.dinner_summary = dinner_summary;
	}
	public String getLunch_summary() {
		return lunch_summary;
	}
	public void setLunch_summary(String lunch_summary) {
		this.lunch_summary = lunch_summary;
	}
	public String getSuggestion_left() {
		return suggestion_left;
	}
	public void setSuggestion_left(String suggestion_left) {
		this.suggestion_left = suggestion_left;
	}
	public String getSuggestion_right() {
		return suggestion_right;
	}
	public void setSuggestion_right(String suggestion_right) {
		this.suggestion_right = suggestion_right;
	}
	public String getSummary_left() {
		return summary_left;
	}
	public void setSummary_left(String summary_left) {
		this.summary_left = summary_left;
	}
	public String getSummary_right() {
		return summary_right;
	}
	public void setSummary_right(String summary_right) {
		this.summary_right = summary_right;
	}
	
	
	

}
