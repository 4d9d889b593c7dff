/*
 * Pairs two RecipesInstances objects as food1 and food2. Unlike RecipesInstances itself, the pair
 * does not implement Parcelable.
 */
package com.garlalin.bean;

public class TwoRecipesInstances {

    private RecipesInstances food1;
    private RecipesInstances food2;

    public RecipesInstances getFood1() {
        return food1;
    }

    public void setFood1(RecipesInstances food1) {
        this.food1 = food1;
    }


    public RecipesInstances getFood2() {
        return food2;
    }

    public void setFood2(RecipesInstances food2) {
        this.food2 = food2;
    }

}
