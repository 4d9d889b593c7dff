/*
 * Describes one sub-ingredient row of a recipe entry: ids, a weight, a unit, a name, an image and
 * a calorie value. It is Parcelable so it can travel inside a RecipesInstances list. writeToParcel
 * and CREATOR.createFromParcel share a fixed order that differs from the field declarations: id,
 * recipes_instances_id, sub_ingredients_id, weight, unit, name, image, calory. Both sides must
 * change together, because a Parcel holds no field names and a shift makes later values read as
 * the wrong type.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecipesInstancesDetail implements Parcelable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecipes_instances_id() {
        return recipes_instances_id;
    }

    public void setRecipes_instances_id(int recipes_instances_id) {
        this.recipes_instances_id = recipes_instances_id;
    }

    public int getSub_ingredients_id() {
        return sub_ingredients_id;
    }

    public void setSub_ingredients_id(int sub_ingredients_id) {
        this.sub_ingredients_id = sub_ingredients_id;
    }

    public String getSub_ingredients_img() {
        return sub_ingredients_img;
    }

    public void setSub_ingredients_img(String sub_ingredients_img) {
        this.sub_ingredients_img = sub_ingredients_img;
    }

    public String getSub_ingredients_unit() {
        return sub_ingredients_unit;
    }

    public void setSub_ingredients_unit(String sub_ingredients_unit) {
        this.sub_ingredients_unit = sub_ingredients_unit;
    }
    public int getSub_ingredients_calory() {
        return sub_ingredients_calory;
    }

    public void setSub_ingredients_calory(int sub_ingredients_calory) {
        this.sub_ingredients_calory = sub_ingredients_calory;
    }
    public String getSub_ingredients_name() {
        return sub_ingredients_name;
    }

    public void setSub_ingredients_name(String sub_ingredients_name) {
        this.sub_ingredients_name = sub_ingredients_name;
    }

    /**
     * Links this row to its parent entry's id.
     */
    private int recipes_instances_id;
    private int sub_ingredients_id;
    private String sub_ingredients_name;
    private String sub_ingredients_img;
    private String sub_ingredients_unit;
    private int sub_ingredients_calory;
    public double getSub_ingredients_weight() {
        return sub_ingredients_weight;
    }

    public void setSub_ingredients_weight(double sub_ingredients_weight) {
        this.sub_ingredients_weight = sub_ingredients_weight;
    }

    /**
     * Kept as a double, unlike the int fields, so it is written with writeDouble and takes eight
     * bytes in the parcel.
     */
    private double sub_ingredients_weight;
    public static final Parcelable.Creator<RecipesInstancesDetail> CREATOR = new Creator<RecipesInstancesDetail>() {

        @Override
        public RecipesInstancesDetail createFromParcel(Parcel source) {
            RecipesInstancesDetail packed = new RecipesInstancesDetail();
            packed.setId(source.readInt());
            packed.setRecipes_instances_id(source.readInt());
            packed.setSub_ingredients_id(source.readInt());
            // The weight comes fourth, right after the three ids, matching writeToParcel rather
            // than the field layout.
            packed.setSub_ingredients_weight(source.readDouble());
            packed.setSub_ingredients_unit(source.readString());
            packed.setSub_ingredients_name(source.readString());
            packed.setSub_ingredients_img(source.readString());
            packed.setSub_ingredients_calory(source.readInt());
            return packed;
        }

        @Override
        public RecipesInstancesDetail[] newArray(int size) {
            return new RecipesInstancesDetail[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(recipes_instances_id);
        dest.writeInt(sub_ingredients_id);
        dest.writeDouble(sub_ingredients_weight);
        dest.writeString(sub_ingredients_unit);
        dest.writeString(sub_ingredients_name);
        dest.writeString(sub_ingredients_img);
        // Goes through the getter but writes the same field value, and calory is the last value
        // read back.
        dest.writeInt(getSub_ingredients_calory());
    }

}
