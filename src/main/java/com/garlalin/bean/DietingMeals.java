/*
 * A recommended meal: an id plus its list of RecipesInstances. It is Parcelable, so it can be
 * written to and read from an Android Parcel.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 推荐食谱
 */
public class DietingMeals implements Parcelable {
	private int id;
	private ArrayList<RecipesInstances> recipes_instances;//食物

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<RecipesInstances> getRecipes_instances() {
		return recipes_instances;
	}

	public void setRecipes_instances(
			ArrayList<RecipesInstances> recipes_instances) {
		this.recipes_instances = recipes_instances;
	}

	public DietingMeals() {

	}

	public static final Parcelable.Creator<DietingMeals> CREATOR = new Parcelable.Creator<DietingMeals>() {
		// Reads fields in the same order that writeToParcel writes them: the id first, then the
		// list. Changing one side without the other corrupts the read. List elements are loaded
		// with the RecipesInstances class loader.
		public DietingMeals createFromParcel(Parcel source) {
			DietingMeals array = new DietingMeals();
			array.setId(source.readInt());
			array.setRecipes_instances(source
					.readArrayList(RecipesInstances.class.getClassLoader()));
			return array;
		}

		public DietingMeals[] newArray(int size) {
			return new DietingMeals[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeList(recipes_instances);

	}
}
