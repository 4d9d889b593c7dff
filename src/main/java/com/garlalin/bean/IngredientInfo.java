/*
 * Holds the full detail of one ingredient as Gson fills it. Grams and most nutrition amounts are
 * kept as strings exactly as sent, so any arithmetic needs parsing first, while gi and gl_100G are
 * doubles and a missing value for them reads as 0.0.
 */
package com.garlalin.bean;

/**
 * 食材详情，由 Gson 从 data 解析
 */
public class IngredientInfo {

	/**
	 * Primitive int, 0 when the key is missing.
	 */
	private int id;
	private String name;
	private String img;
	private String grams;
	private String kilocalorie_grams;
	private String kilocalorie;
	private double gi;
	/**
	 * Matches its key letter for letter, including the upper-case G, since Gson's default naming
	 * is case-sensitive.
	 */
	private double gl_100G;
	private String protein;
	private String fat;
	private String carbohydrate;
	private String insoluble_fibre;
	private String cholesterol;
	private String moisture;
	/**
	 * With Gson's default naming this field maps to the "is_collect" key.
	 */
	private boolean is_collect;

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

	public String getGrams() {
		return grams;
	}

	public void setGrams(String grams) {
		this.grams = grams;
	}

	public String getKilocalorie_grams() {
		return kilocalorie_grams;
	}

	public void setKilocalorie_grams(String kilocalorie_grams) {
		this.kilocalorie_grams = kilocalorie_grams;
	}

	public String getKilocalorie() {
		return kilocalorie;
	}

	public void setKilocalorie(String kilocalorie) {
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

	public String getProtein() {
		return protein;
	}

	public void setProtein(String protein) {
		this.protein = protein;
	}

	public String getFat() {
		return fat;
	}

	public void setFat(String fat) {
		this.fat = fat;
	}

	public String getCarbohydrate() {
		return carbohydrate;
	}

	public void setCarbohydrate(String carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public String getInsoluble_fibre() {
		return insoluble_fibre;
	}

	public void setInsoluble_fibre(String insoluble_fibre) {
		this.insoluble_fibre = insoluble_fibre;
	}

	public String getCholesterol() {
		return cholesterol;
	}

	public void setCholesterol(String cholesterol) {
		this.cholesterol = cholesterol;
	}

	public String getMoisture() {
		return moisture;
	}

	public void setMoisture(String moisture) {
		this.moisture = moisture;
	}

	/**
	 * The getter carries no get prefix; Gson reads the field directly, so the getter name does not
	 * affect parsing.
	 */
	public boolean is_collect() {
		return is_collect;
	}

	public void setIs_collect(boolean is_collect) {
		this.is_collect = is_collect;
	}
}
