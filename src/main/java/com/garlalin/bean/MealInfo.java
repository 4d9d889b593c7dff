/*
 * Carries the analysis of one meal: its energy, its three macronutrient amounts against min/max
 * standards, per-group energies against group standards, integer levels for each, and free-text
 * diagnoses, reasons, tips and harm notes. Nothing here calculates or cross-checks. Every setter
 * stores its argument as given and every getter returns the stored value, so consistency between,
 * say, protein and protein_level rests entirely on the caller. The only constructor takes the
 * MEALS tag, so each instance starts labelled with a meal (possibly null) and every other field at
 * its Java default.
 */
package com.garlalin.bean;

public class MealInfo {
	
	/**
	 * Tags which meal of the day an instance describes. The constants are declared BREAKFAST,
	 * LUNCH, DINNER, so ordinal() gives 0, 1, 2 and values() follows that order; reordering them
	 * changes both.
	 */
	public static enum MEALS{
		BREAKFAST,LUNCH,DINNER
	}

	/**
	 * 这餐总热量
	 */
	private int calory;
	/**
	 * 这餐热量级别
	 */
	private int calory_level;
	/**
	 * 3大营养素是否合理
	 */
	private boolean three_nutrition_reasonable;
	/**
	 * 这餐膳食结构要点
	 */
	private String tips;
	/**
	 * Per-group tip texts that sit beside the meal-wide tips above. The same four groups (gushu,
	 * shuguo, roudannai, youzhi) recur in the dangerous, calory, standard and level sets below, so
	 * adding a group means adding a field and its accessors to each set.
	 */
	private String gushu_tips;
	private String shuguo_tips;
	private String roudannai_tips;
	private String youzhi_tips;
	/**
	 * 这餐总体上的危害
	 */
	private String dangerous;
	/**
	 * Per-group harm texts for the same four groups. Like every String here they stay null until
	 * set, so readers must handle null rather than expect an empty string.
	 */
	private String gushu_dangerous;
	private String shuguo_dangerous;
	private String roudannai_dangerous;
	private String youzhi_dangerous;
	
	/**
	 * Calorie, protein, fat and carbohydrate each get the same four texts: a diagnosis, the harm,
	 * the reasons and the tips. Keep these quartets parallel when adding a nutrient.
	 */
	private String calory_diagnosis;
	private String calory_dangerous;
	private String calory_reasons;
	private String calory_tips;
	
	private String protein_diagnosis;
	private String protein_dangerous;
	private String protein_reasons;
	private String protein_tips;
	
	private String fat_diagnosis;
	private String fat_dangerous;
	private String fat_reasons;
	private String fat_tips;
	
	private String carbohydrate_diagnosis;
	private String carbohydrate_dangerous;
	private String carbohydrate_reasons;
	private String carbohydrate_tips;
	
	/**
	 * A single structure-level verdict text; unlike the nutrient blocks it has no matching harm,
	 * reasons or tips field.
	 */
	private String diet_structure_diagnosis;
	
	
	/**
	 * Energy contributed by each group, as whole numbers. The explicit 0 matches the int default,
	 * so a group with no food reads 0. Nothing forces these four to add up to calory.
	 */
	private int gushu_calory = 0;
	private int shuguo_calory = 0;
	private int roudannai_calory = 0;
	private int youzhi_calory = 0;
	/**
	 * 
	 *     record:　
		1： 有记录
	    0： 未记录
	 */
	private int record;
	
	/**
	 * Lower bounds of the standard range for each macronutrient. The class never checks that a min
	 * is not above its max, or that the actual amount lies between them.
	 */
	private double standard_protein_min;
	private double standard_fat_min;
	private double standard_carbohydrate_min;
	
	/**
	 * Upper bounds, paired with the mins above by nutrient name.
	 */
	private double standard_protein_max;
	private double standard_fat_max;
	private double standard_carbohydrate_max;
	
	/**
	 * The meal's actual amounts. These are doubles, unlike the int calory, so fractional amounts
	 * survive here while energy is kept whole.
	 */
	private double protein;
	private double fat;
	private double carbohydrate;
	
	/**
	 * Levels are plain ints, not an enum, so the setters also accept values outside the +1/0/-1
	 * scheme noted beside each field.
	 */
	private int protein_level;//营养素水平+1：保持不变，相应反应这餐结构合理 0：少，高 -1：不足，超标
	private int fat_level;//营养素水平+1：保持不变，相应反应这餐结构合理 0：少，高 -1：不足，超标
	private int carbohydrate_level;//营养素水平+1：保持不变，相应反应这餐结构合理 0：少，高 -1：不足，超标
	
	/**
	 * Target value per group, meant to be set alongside the matching int *_calory field. It is a
	 * double where that field is an int, so any comparison between them mixes the two types.
	 */
	private double gushu_standard;
	private double shuguo_standard;
	private double roudannai_standard;
	private double youzhi_standard;
	
	/**
	 * Per-group levels; like the nutrient levels they are unconstrained ints.
	 */
	private int gushu_level;
	private int shuguo_level;
	private int roudannai_level;
	private int youzhi_level;
	
	/**
	 * Null only if null was passed to the constructor or the setter.
	 */
	private MEALS meal_flag;

	/**
	 * The Javadoc above describes record as 1 or 0, but the setter accepts any int without
	 * checking.
	 */
	public int getRecord() {
		return record;
	}
	public void setRecord(int record) {
		this.record = record;
	}
	public int getCalory() {
		return calory;
	}
	public void setCalory(int calory) {
		this.calory = calory;
	}
	/**
	 * Stored independently of calory; changing the total does not recompute the level.
	 */
	public int getCalory_level() {
		return calory_level;
	}
	public void setCalory_level(int calory_level) {
		this.calory_level = calory_level;
	}
	/**
	 * The standard accessors take and return doubles unchanged, with no rounding, so values
	 * compare exactly as the caller set them.
	 */
	public double getStandard_protein_min() {
		return standard_protein_min;
	}
	public void setStandard_protein_min(double standard_protein_min) {
		this.standard_protein_min = standard_protein_min;
	}
	public double getStandard_fat_min() {
		return standard_fat_min;
	}
	public void setStandard_fat_min(double standard_fat_min) {
		this.standard_fat_min = standard_fat_min;
	}
	public double getStandard_carbohydrate_min() {
		return standard_carbohydrate_min;
	}
	public void setStandard_carbohydrate_min(double standard_carbohydrate_min) {
		this.standard_carbohydrate_min = standard_carbohydrate_min;
	}
	public double getStandard_protein_max() {
		return standard_protein_max;
	}
	public void setStandard_protein_max(double standard_protein_max) {
		this.standard_protein_max = standard_protein_max;
	}
	public double getStandard_fat_max() {
		return standard_fat_max;
	}
	public void setStandard_fat_max(double standard_fat_max) {
		this.standard_fat_max = standard_fat_max;
	}
	public double getStandard_carbohydrate_max() {
		return standard_carbohydrate_max;
	}
	public void setStandard_carbohydrate_max(double standard_carbohydrate_max) {
		this.standard_carbohydrate_max = standard_carbohydrate_max;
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
	public int getProtein_level() {
		return protein_level;
	}
	public void setProtein_level(int protein_level) {
		this.protein_level = protein_level;
	}
	public int getFat_level() {
		return fat_level;
	}
	public void setFat_level(int fat_level) {
		this.fat_level = fat_level;
	}
	public int getCarbohydrate_level() {
		return carbohydrate_level;
	}
	public void setCarbohydrate_level(int carbohydrate_level) {
		this.carbohydrate_level = carbohydrate_level;
	}
	public double getGushu_standard() {
		return gushu_standard;
	}
	public void setGushu_standard(double gushu_standard) {
		this.gushu_standard = gushu_standard;
	}
	public double getShuguo_standard() {
		return shuguo_standard;
	}
	public void setShuguo_standard(double shuguo_standard) {
		this.shuguo_standard = shuguo_standard;
	}
	public double getRoudannai_standard() {
		return roudannai_standard;
	}
	public void setRoudannai_standard(double roudannai_standard) {
		this.roudannai_standard = roudannai_standard;
	}
	public double getYouzhi_standard() {
		return youzhi_standard;
	}
	public void setYouzhi_standard(double youzhi_standard) {
		this.youzhi_standard = youzhi_standard;
	}
	public int getGushu_level() {
		return gushu_level;
	}
	public void setGushu_level(int gushu_level) {
		this.gushu_level = gushu_level;
	}
	public int getShuguo_level() {
		return shuguo_level;
	}
	public void setShuguo_level(int shuguo_level) {
		this.shuguo_level = shuguo_level;
	}
	public int getRoudannai_level() {
		return roudannai_level;
	}
	public void setRoudannai_level(int roudannai_level) {
		this.roudannai_level = roudannai_level;
	}
	public int getYouzhi_level() {
		return youzhi_level;
	}
	public void setYouzhi_level(int youzhi_level) {
		this.youzhi_level = youzhi_level;
	}
	public MEALS getMeal_flag() {
		return meal_flag;
	}
	public void setMeal_flag(MEALS meal_flag) {
		this.meal_flag = meal_flag;
	}

	/**
	 * The only constructor, so callers must always name the meal; there is no no-argument form.
	 */
	public MealInfo(MEALS meal_flag) {
		this.meal_flag = meal_flag;
	}

	/**
	 * Defaults to false, so a meal that was never assessed reads as not reasonable.
	 */
	public boolean isThree_nutrition_reasonable() {
		return three_nutrition_reasonable;
	}
	public void setThree_nutrition_reasonable(boolean three_nutrition_reasonable) {
		this.three_nutrition_reasonable = three_nutrition_reasonable;
	}
	public String getDangerous() {
		return dangerous;
	}
	public void setDangerous(String dangerous) {
		this.dangerous = dangerous;
	}
	public String getGushu_dangerous() {
		return gushu_dangerous;
	}
	public void setGushu_dangerous(String gushu_dangerous) {
		this.gushu_dangerous = gushu_dangerous;
	}
	public String getShuguo_dangerous() {
		return shuguo_dangerous;
	}
	public void setShuguo_dangerous(String shuguo_dangerous) {
		this.shuguo_dangerous = shuguo_dangerous;
	}
	public String getRoudannai_dangerous() {
		return roudannai_dangerous;
	}
	public void setRoudannai_dangerous(String roudannai_dangerous) {
		this.roudannai_dangerous = roudannai_dangerous;
	}
	public String getYouzhi_dangerous() {
		return youzhi_dangerous;
	}
	public void setYouzhi_dangerous(String youzhi_dangerous) {
		this.youzhi_dangerous = youzhi_dangerous;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getGushu_tips() {
		return gushu_tips;
	}
	public void setGushu_tips(String gushu_tips) {
		this.gushu_tips = gushu_tips;
	}
	public String getShuguo_tips() {
		return shuguo_tips;
	}
	public void setShuguo_tips(String shuguo_tips) {
		this.shuguo_tips = shuguo_tips;
	}
	public String getRoudannai_tips() {
		return roudannai_tips;
	}
	public void setRoudannai_tips(String roudannai_tips) {
		this.roudannai_tips = roudannai_tips;
	}
	public String getYouzhi_tips() {
		return youzhi_tips;
	}
	public void setYouzhi_tips(String youzhi_tips) {
		this.youzhi_tips = youzhi_tips;
	}
	public String getCalory_diagnosis() {
		return calory_diagnosis;
	}
	public void setCalory_diagnosis(String calory_diagnosis) {
		this.calory_diagnosis = calory_diagnosis;
	}
	public String getCalory_dangerous() {
		return calory_dangerous;
	}
	public void setCalory_dangerous(String calory_dangerous) {
		this.calory_dangerous = calory_dangerous;
	}
	public String getCalory_reasons() {
		return calory_reasons;
	}
	public void setCalory_reasons(String calory_reasons) {
		this.calory_reasons = calory_reasons;
	}
	public String getCalory_tips() {
		return calory_tips;
	}
	public void setCalory_tips(String calory_tips) {
		this.calory_tips = calory_tips;
	}
	public String getCarbohydrate_diagnosis() {
		return carbohydrate_diagnosis;
	}
	public void setCarbohydrate_diagnosis(String carbohydrate_diagnosis) {
		this.carbohydrate_diagnosis = carbohydrate_diagnosis;
	}
	public String getCarbohydrate_dangerous() {
		return carbohydrate_dangerous;
	}
	public void setCarbohydrate_dangerous(String carbohydrate_dangerous) {
		this.carbohydrate_dangerous = carbohydrate_dangerous;
	}
	public String getCarbohydrate_reasons() {
		return carbohydrate_reasons;
	}
	public void setCarbohydrate_reasons(String carbohydrate_reasons) {
		this.carbohydrate_reasons = carbohydrate_reasons;
	}
	public String getCarbohydrate_tips() {
		return carbohydrate_tips;
	}
	public void setCarbohydrate_tips(String carbohydrate_tips) {
		this.carbohydrate_tips = carbohydrate_tips;
	}
	public String getFat_diagnosis() {
		return fat_diagnosis;
	}
	public void setFat_diagnosis(String fat_diagnosis) {
		this.fat_diagnosis = fat_diagnosis;
	}
	public String getFat_dangerous() {
		return fat_dangerous;
	}
	public void setFat_dangerous(String fat_dangerous) {
		this.fat_dangerous = fat_dangerous;
	}
	public String getFat_reasons() {
		return fat_reasons;
	}
	public void setFat_reasons(String fat_reasons) {
		this.fat_reasons = fat_reasons;
	}
	public String getFat_tips() {
		return fat_tips;
	}
	public void setFat_tips(String fat_tips) {
		this.fat_tips = fat_tips;
	}
	public String getProtein_diagnosis() {
		return protein_diagnosis;
	}
	public void setProtein_diagnosis(String protein_diagnosis) {
		this.protein_diagnosis = protein_diagnosis;
	}
	public String getProtein_dangerous() {
		return protein_dangerous;
	}
	public void setProtein_dangerous(String protein_dangerous) {
		this.protein_dangerous = protein_dangerous;
	}
	public String getProtein_reasons() {
		return protein_reasons;
	}
	public void setProtein_reasons(String protein_reasons) {
		this.protein_reasons = protein_reasons;
	}
	public String getProtein_tips() {
		return protein_tips;
	}
	public void setProtein_tips(String protein_tips) {
		this.protein_tips = protein_tips;
	}
	/**
	 * The group energy setters do not touch calory, so the meal total must be set separately.
	 */
	public int getGushu_calory() {
		return gushu_calory;
	}
	public void setGushu_calory(int gushu_calory) {
		this.gushu_calory = gushu_calory;
	}
	public int getShuguo_calory() {
		return shuguo_calory;
	}
	public void setShuguo_calory(int shuguo_calory) {
		this.shuguo_calory = shuguo_calory;
	}
	public int getRoudannai_calory() {
		return roudannai_calory;
	}
	public void setRoudannai_calory(int roudannai_calory) {
		this.roudannai_calory = roudannai_calory;
	}
	public int getYouzhi_calory() {
		return youzhi_calory;
	}
	public void setYouzhi_calory(int youzhi_calory) {
		this.youzhi_calory = youzhi_calory;
	}
	public String getDiet_structure_diagnosis() {
		return diet_structure_diagnosis;
	}
	public void setDiet_structure_diagnosis(String diet_structure_diagnosis) {
		this.diet_structure_diagnosis = diet_structure_diagnosis;
	}
	
	
	
	
}
