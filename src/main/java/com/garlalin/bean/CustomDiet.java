/*
 * Describes one user-entered food with its amount, unit and nutrient values; it is built with
 * setters and turned into JSON by Gson.
 */
package com.garlalin.bean;

/**
 * 自定义食物，toJson 后作为 custom_diet 参数上传
 */
public class CustomDiet {

	private int user_id;
	private String food_name;
	/**
	 * The amount and nutrient fields are boxed Integers, so an unset value stays null instead of
	 * 0, and default Gson leaves null fields out of the JSON. The primitive user_id is always
	 * written, as 0 if it was never set.
	 */
	private Integer food_num;
	private String food_unit;
	private Integer food_calory;
	private Integer food_protein;
	private Integer food_fat;
	private Integer food_carbohydrate;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public Integer getFood_num() {
		return food_num;
	}

	public void setFood_num(Integer food_num) {
		this.food_num = food_num;
	}

	public String getFood_unit() {
		return food_unit;
	}

	public void setFood_unit(String food_unit) {
		this.food_unit = food_unit;
	}

	public Integer getFood_calory() {
		return food_calory;
	}

	public void setFood_calory(Integer food_calory) {
		this.food_calory = food_calory;
	}

	public Integer getFood_protein() {
		return food_protein;
	}

	public void setFood_protein(Integer food_protein) {
		this.food_protein = food_protein;
	}

	public Integer getFood_fat() {
		return food_fat;
	}

	public void setFood_fat(Integer food_fat) {
		this.food_fat = food_fat;
	}

	public Integer getFood_carbohydrate() {
		return food_carbohydrate;
	}

	public void setFood_carbohydrate(Integer food_carbohydrate) {
		this.food_carbohydrate = food_carbohydrate;
	}
}
