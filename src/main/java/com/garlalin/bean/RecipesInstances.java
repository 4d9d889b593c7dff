/*
 * Describes one ingredient entry, with its ids, name, image and thumbnail strings, a type code and
 * a list of detail rows, and lets it be passed through an Android Parcel. writeToParcel writes
 * seven scalar values and then the list. CREATOR.createFromParcel reads them back in that exact
 * order through the setters, so adding or reordering a field means changing both sides together.
 * The detail rows are Parcelable themselves and travel inside the list.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecipesInstances implements Parcelable{
    private int id;
    
    
    

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int dietary_structure_id;

    public int getDietary_structure_id() {
        return dietary_structure_id;
    }

    public void setDietary_structure_id(int dietary_structure_id) {
        this.dietary_structure_id = dietary_structure_id;
    }
    
    private int ingredients_id;
    private String ingredients_name;
    private String ingredients_img;
    private String ingredients_thumb;
    private int ingredients_type;
    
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
    /**
     * May be null; writeList then writes a null marker and readArrayList returns null on the way
     * back.
     */
    private ArrayList<RecipesInstancesDetail> recipesInstancesDetail;

    public ArrayList<RecipesInstancesDetail> getRecipesInstancesDetail() {
        return recipesInstancesDetail;
    }

    public void setRecipesInstancesDetail(
            ArrayList<RecipesInstancesDetail> recipesInstancesDetail) {
        this.recipesInstancesDetail = recipesInstancesDetail;
    }

    /**
     * Builds an empty instance and fills it through the setters instead of using a Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RecipesInstances> CREATOR = new Creator<RecipesInstances>() {

        @Override
        public RecipesInstances createFromParcel(Parcel source) {
            RecipesInstances packed = new RecipesInstances();
            packed.setId(source.readInt());
            packed.setDietary_structure_id(source.readInt());
            packed.setIngredients_id(source.readInt());
            packed.setIngredients_name(source.readString());
            packed.setIngredients_img(source.readString());
            packed.setIngredients_thumb(source.readString());
            packed.setIngredients_type(source.readInt());
            // readArrayList returns a raw ArrayList, which is assigned here without a check. Each
            // element comes back as the Parcelable class recorded for it when it was written,
            // resolved with this class's loader.
            packed.setRecipesInstancesDetail(source.readArrayList(RecipesInstances.class.getClassLoader()));
            return packed;
        }

        @Override
        public RecipesInstances[] newArray(int size) {
            return new RecipesInstances[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(dietary_structure_id);
        dest.writeInt(ingredients_id);
        dest.writeString(ingredients_name);
        dest.writeString(ingredients_img);
        dest.writeString(ingredients_thumb);
        dest.writeInt(ingredients_type);
        // writeList writes each element with writeValue, which records the element's class name
        // along with its fields so the reader can find its CREATOR.
        dest.writeList(recipesInstancesDetail);
    }

    
}
