/*
 * Holds one food entry of a diet record (ids, type codes, name and image strings, an int calorie
 * value, a double weight and a unit) and carries it between Android components as a Parcel.
 * writeToParcel and createFromParcel form a pair that must handle the fields in the same order.
 * getIngredients_unit supplies a default unit when none is stored.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlalin.tool.StringUtils;

public class FoodRecordDetail implements Parcelable {

    /**
     * Rebuilds an entry by reading in exactly the order writeToParcel writes: three ints, three
     * strings, two ints, a double, then a string. Adding, removing or reordering a field on one
     * side only shifts every later read onto the wrong value.
     */
    public static final Creator<FoodRecordDetail> CREATOR = new Creator<FoodRecordDetail>() {
        @Override
        public FoodRecordDetail createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor and then assigns the private fields
            // directly, which this nested class may do because it belongs to FoodRecordDetail.
            FoodRecordDetail data = new FoodRecordDetail();
            data.id = source.readInt();
            data.diet_type = source.readInt();
            data.ingredients_id = source.readInt();
            data.ingredients_name = source.readString();
            data.ingredients_img = source.readString();
            data.ingredients_thumb = source.readString();
            data.ingredients_type = source.readInt();
            data.ingredients_calory = source.readInt();
            data.ingredients_weight = source.readDouble();
            data.ingredients_unit = source.readString();
            return data;
        }

        @Override
        public FoodRecordDetail[] newArray(int size) {
            return new FoodRecordDetail[size];
        }
    };


    private int id;
    private int diet_type;
    private int ingredients_id;
    private String ingredients_name;
    private String ingredients_img;
    private String ingredients_thumb;
    private int ingredients_type;
    private int ingredients_calory;
    private double ingredients_weight;
    private String ingredients_unit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDiet_type() {
        return diet_type;
    }

    public void setDiet_type(int diet_type) {
        this.diet_type = diet_type;
    }

    public int getIngredients_id() {
        return ingredients_id;
    }

    public void setIngredients_id(int ingredients_id) {
        this.ingredients_id = ingredients_id;
    }

    public String getIngredients_name() {
        return ingredients_name;
    }

    public void setIngredients_name(String ingredients_name) {
        this.ingredients_name = ingredients_name;
    }

    public String getIngredients_img() {
        return ingredients_img;
    }

    public void setIngredients_img(String ingredients_img) {
        this.ingredients_img = ingredients_img;
    }

    public String getIngredients_thumb() {
        return ingredients_thumb;
    }

    public void setIngredients_thumb(String ingredients_thumb) {
        this.ingredients_thumb = ingredients_thumb;
    }

    public int getIngredients_type() {
        return ingredients_type;
    }

    public void setIngredients_type(int ingredients_type) {
        this.ingredients_type = ingredients_type;
    }

    public int getIngredients_calory() {
        return ingredients_calory;
    }

    public void setIngredients_calory(int ingredients_calory) {
        this.ingredients_calory = ingredients_calory;
    }

    public double getIngredients_weight() {
        return ingredients_weight;
    }

    public void setIngredients_weight(double ingredients_weight) {
        this.ingredients_weight = ingredients_weight;
    }

    public String getIngredients_unit() {
        // When StringUtils.isEmpty accepts the stored unit, "克" is returned in its place, so
        // callers always get a unit string; the field itself keeps whatever was set.
        return StringUtils.isEmpty(ingredients_unit) ? "克" : ingredients_unit;
    }

    public void setIngredients_unit(String ingredients_unit) {
        this.ingredients_unit = ingredients_unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw unit field, not the getter's result, so an empty unit stays empty across
        // a round trip and the "克" default is applied again on read.
        dest.writeInt(id);
        dest.writeInt(diet_type);
        dest.writeInt(ingredients_id);
        dest.writeString(ingredients_name);
        dest.writeString(ingredients_img);
        dest.writeString(ingredients_thumb);
        dest.writeInt(ingredients_type);
        dest.writeInt(ingredients_calory);
        dest.writeDouble(ingredients_weight);
        dest.writeString(ingredients_unit);
    }
}
