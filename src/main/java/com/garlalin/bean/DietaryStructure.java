/*
 * Describes one meal slot of a recommendation. It holds ids, the time slot, calories, a heat
 * result, four food-group amounts, a diet type, a structure string, and the DietingMeals that
 * contains the slot's recipe instances. The static to2List groups a recipe list into
 * TwoRecipesInstances pairs.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class DietaryStructure {

	private int id; // 饮食推荐id
	private int recipes_id; // 食谱id
	private String time_slot; // 时间 breakfast
	private int calory; // 热量
	private double gongre; // 供热计算结果
	private double gushu; // 谷薯
	private double roudannai; // 肉蛋奶
	private double shucai; // 蔬菜
	private double shuiguo; // 水果
	private int diet_type; // 食谱类型
	private String structure;
	private DietingMeals dietary_meals;

	public DietingMeals getDietary_meals() {
		return dietary_meals;
	}

	public void setDietary_meals(DietingMeals dietary_meals) {
		this.dietary_meals = dietary_meals;
	}

	public int getCalory() {
		return calory;
	}

	public void setCalory(int calory) {
		this.calory = calory;
	}

	public double getGongre() {
		return gongre;
	}

	public void setGongre(double gongre) {
		this.gongre = gongre;
	}

	public double getGushu() {
		return gushu;
	}

	public void setGushu(double gushu) {
		this.gushu = gushu;
	}

	public double getRoudannai() {
		return roudannai;
	}

	public void setRoudannai(double roudannai) {
		this.roudannai = roudannai;
	}

	public double getShucai() {
		return shucai;
	}

	public void setShucai(double shucai) {
		this.shucai = shucai;
	}

	public double getShuiguo() {
		return shuiguo;
	}

	public void setShuiguo(double shuiguo) {
		this.shuiguo = shuiguo;
	}

	/**
	 * This int overload widens its argument into the same double field, so setRoudannai(3) stores
	 * 3.0.
	 */
	public void setRoudannai(int roudannai) {
		this.roudannai = roudannai;
	}

	public String getTime_slot() {
		return time_slot;
	}

	public void setTime_slot(String time_slot) {
		this.time_slot = time_slot;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecipes_id() {
		return recipes_id;
	}

	public void setRecipes_id(int recipes_id) {
		this.recipes_id = recipes_id;
	}

	public int getDiet_type() {
		return diet_type;
	}

	public void setDiet_type(int diet_type) {
		this.diet_type = diet_type;
	}

	/**
	 * This int overload of setShuiguo widens its argument into the double field, in the same way
	 * as setRoudannai(int).
	 */
	public void setShuiguo(int shuiguo) {
		this.shuiguo = shuiguo;
	}

	/**
	 * @description 把食物两个一组分组, 最后一组可能只有一个
	 */
	public static ArrayList<TwoRecipesInstances> to2List(
			List<RecipesInstances> arry) {
		// Null or empty input returns null rather than an empty list.
		ArrayList<TwoRecipesInstances> list = null;
		if (arry != null && arry.size() > 0) {
			list = new ArrayList<TwoRecipesInstances>();
			TwoRecipesInstances obj = null;
			int size = arry.size();
			for (int i = 0; i < size; i++) {
				// An even index adds the previous pair to the list and starts a new one; an odd
				// index fills the second slot of the current pair. For five items this gives pairs
				// (0,1) and (2,3), plus a final pair holding only item 4, whose food2 stays unset.
				switch (i % 2) {
				case 0:
					if (obj != null) {
						list.add(obj);
					}
					obj = new TwoRecipesInstances();
					obj.setFood1(arry.get(i));
					break;
				case 1:
					obj.setFood2(arry.get(i));
					break;

				default:
					break;
				}
			}

			// The last pair is never added inside the loop, so it is added here. When the size is
			// odd, this is the pair with a single item.
			if (obj != null) {
				list.add(obj);
			}

		}
		return list;
	}

}
