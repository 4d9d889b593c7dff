/*
 * Holds integer ids for copying a recipe into a diet record: a user id, a recipe id, and one
 * dietary meal id for each of six slots (breakfast, lunch, dinner, morning, afternoon and night).
 * It has no logic, and each getter or setter reads or writes one field directly. Because the
 * fields are primitive ints, any field left unset reads as 0.
 */
package com.garlalin.bean;

public class CopyToDietRecord {
	private int user_id;
	private int recipes_id;
	/**
	 * The six meal-slot ids are independent of each other; nothing here checks that they differ or
	 * are non-zero.
	 */
	private int breakfast_dietary_meal_id;
	private int lunch_dietary_meal_id;
	private int dinner_dietary_meal_id;
	private int morning_dietary_meal_id;
	private int afternoon_dietary_meal_id;
	private int night_dietary_meal_id;
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getRecipes_id() {
		return recipes_id;
	}
	public void setRecipes_id(int recipes_id) {
		this.recipes_id = recipes_id;
	}
	public int getBreakfast_dietary_meal_id() {
		return breakfast_dietary_meal_id;
	}
	public void setBreakfast_dietary_meal_id(int breakfast_dietary_meal_id) {
		this.breakfast_dietary_meal_id = breakfast_dietary_meal_id;
	}
	public int getLunch_dietary_meal_id() {
		return lunch_dietary_meal_id;
	}
	public void setLunch_dietary_meal_id(int lunch_dietary_meal_id) {
		this.lunch_dietary_meal_id = lunch_dietary_meal_id;
	}
	public int getDinner_dietary_meal_id() {
		return dinner_dietary_meal_id;
	}
	public void setDinner_dietary_meal_id(int dinner_dietary_meal_id) {
		this.dinner_dietary_meal_id = dinner_dietary_meal_id;
	}
	public int getMorning_dietary_meal_id() {
		return morning_dietary_meal_id;
	}
	public void setMorning_dietary_meal_id(int morning_dietary_meal_id) {
		this.morning_dietary_meal_id = morning_dietary_meal_id;
	}
	public int getAfternoon_dietary_meal_id() {
		return afternoon_dietary_meal_id;
	}
	public void setAfternoon_dietary_meal_id(int afternoon_dietary_meal_id) {
		this.afternoon_dietary_meal_id = afternoon_dietary_meal_id;
	}
	public int getNight_dietary_meal_id() {
		return night_dietary_meal_id;
	}
	public void setNight_dietary_meal_id(int night_dietary_meal_id) {
		this.night_dietary_meal_id = night_dietary_meal_id;
	}
	
	

}
