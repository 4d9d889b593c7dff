/*
 * Holds a short summary of an ingredient or recipe and passes it between screens as a Parcelable.
 * writeToParcel and the private Parcel constructor walk the nine fields in one order, so a new
 * field must be added at the same place in both.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 食材/食谱概要（type 0 食材，1 食谱），由 Gson 从 data[] 解析，经 Intent 以 Parcelable 传递
 */
public class IngredientSumInfo implements Parcelable {

	private int id;
	private String name;
	private String img;
	private int type;
	private String unit;
	private int weight;
	private int kilocalorie;
	private int d_sg;
	/**
	 * The only long field; it must be written with writeLong and read with readLong, or the value
	 * is misread.
	 */
	private long collect_time;

	/**
	 * Public no-argument constructor, needed because the private Parcel constructor removes the
	 * default one.
	 */
	public IngredientSumInfo() {
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getKilocalorie() {
		return kilocalorie;
	}

	public void setKilocalorie(int kilocalorie) {
		this.kilocalorie = kilocalorie;
	}

	public int getD_sg() {
		return d_sg;
	}

	public void setD_sg(int d_sg) {
		this.d_sg = d_sg;
	}

	public long getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(long collect_time) {
		this.collect_time = collect_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(img);
		dest.writeInt(type);
		dest.writeString(unit);
		dest.writeInt(weight);
		dest.writeInt(kilocalorie);
		dest.writeInt(d_sg);
		// Written last, so it must also be read last.
		dest.writeLong(collect_time);
	}

	private IngredientSumInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		img = in.readString();
		type = in.readInt();
		unit = in.readString();
		weight = in.readInt();
		kilocalorie = in.readInt();
		d_sg = in.readInt();
		collect_time = in.readLong();
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild instances from a
	 * parcel.
	 */
	public static final Parcelable.Creator<IngredientSumInfo> CREATOR = new Parcelable.Creator<IngredientSumInfo>() {
		@Override
		public IngredientSumInfo createFromParcel(Parcel in) {
			return new IngredientSumInfo(in);
		}

		@Override
		public IngredientSumInfo[] newArray(int size) {
			return new IngredientSumInfo[size];
		}
	};
}
