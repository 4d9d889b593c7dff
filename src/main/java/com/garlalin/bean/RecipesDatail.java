/*
 * Holds one recipe's detail: its identity and image, its preparation text, its energy and nutrient
 * figures, and a list of ingredient entries. Each field has a getter and setter with no
 * computation between them. A numeric field is 0 when it is never set, so a missing nutrient reads
 * the same as a real zero. ingredients stays null, not empty, unless it is set.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 菜谱详情，由 Gson 从 dishes/getDishesDetail 的 data 解析；practice 为 HTML
 */
public class RecipesDatail {

	private int id;
	private String name;
	private String img;
	/**
	 * Stored as the raw string it was given; rendering or stripping the markup is left to the
	 * caller.
	 */
	private String practice;
	/**
	 * An int, so only whole numbers fit here, unlike the double nutrient fields that follow.
	 */
	private int kilocalorie;
	private double gi;
	private double gl_100G;
	private double protein;
	private double fat;
	private double carbohydrate;
	private double moisture;
	private double cholesterol;
	private double insoluble_fibre;
	/**
	 * The list is stored and returned by reference, so changes made through the list from
	 * getIngredients show up in this object.
	 */
	private List<IngredientSumInfo> ingredients;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPractice() {
		return practice;
	}

	public void setPractice(String practice) {
		this.practice = practice;
	}

	public int getKilocalorie() {
		return kilocalorie;
	}

	public void setKilocalorie(int kilocalorie) {
		this.kilocalorie = kilocalorie;
	}

	public double getGi() {
		return gi;
	}

	public void setGi(double gi) {
		this.gi = gi;
	}

	public double getGl_100G() {
		return gl_100G;
	}

	public void setGl_100G(double gl_100G) {
		this.gl_100G = gl_100G;
	}

	public double getProtein() {
		return protein;
	}

	public void setProtein(double protein) {
		this.protein = protein;
	}

	public double getFat() {
		return fat;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}

	public double getCarbohydrate() {
		return carbohydrate;
	}

	public void setCarbohydrate(double carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public double getMoisture() {
		return moisture;
	}

	public void setMoisture(double moisture) {
		this.moisture = moisture;
	}

	public double getCholesterol() {
		return cholesterol;
	}

	public void setCholesterol(double cholesterol) {
		this.cholesterol = cholesterol;
	}

	public double getInsoluble_fibre() {
		return insoluble_fibre;
	}

	public void setInsoluble_fibre(double insoluble_fibre) {
		this.insoluble_fibre = insoluble_fibre;
	}

	public List<IngredientSumInfo> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<IngredientSumInfo> ingredients) {
		this.ingredients = ingredients;
	}
}
