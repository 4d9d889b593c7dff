/*
 * Holds a personal recipe summary: a weekly meal count plus two lists that share the
 * IngredientSumInfo element type, one for ingredients and one for dishes.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 个人食谱(我的食谱)
 */
public class SelfCateringInfo {

    private int dishes_num;//每周餐数
    private List<IngredientSumInfo> ingredients;//集合
    /**
     * This has the same element type as ingredients, so the two lists are told apart only by the
     * field that holds them.
     */
    private List<IngredientSumInfo> dishes;//项目集合

    public int getDishes_num() {
        return dishes_num;
    }

    public void setDishes_num(int dishes_num) {
        this.dishes_num = dishes_num;
    }

    public List<IngredientSumInfo> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<IngredientSumInfo> ingredients) {
        this.ingredients = ingredients;
    }

    public List<IngredientSumInfo> getDishes() {
        return dishes;
    }

    public void setDishes(List<IngredientSumInfo> dishes) {
        this.dishes = dishes;
    }
}
