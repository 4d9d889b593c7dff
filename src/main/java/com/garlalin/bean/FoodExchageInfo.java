/*
 * Describes one food exchange between a sponsor food and a passive food, each with an id, name,
 * image, weight and unit. It also holds a user id, a kilocalorie value and a creation time. The
 * bean is filled through setters and can be passed through a Parcel. writeToParcel writes all
 * fourteen fields, and CREATOR rebuilds an instance with the no-argument constructor and the same
 * setters in the same order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目名称：DocDoctor 类名称：FoodExchageInfo 类描述：食物交换信息
 * 
 */
public class FoodExchageInfo implements Parcelable {
	private int id;
	private int user_id;
	private int kilocalorie;
	private int sponsor_id;//食物id
	private String sponsor_name;
	private String sponsor_img;
	private int sponsor_weight;
	private String sponsor_unit;
	/**
	 * The passive group mirrors the sponsor group field for field, and both methods write and read
	 * the two groups in the same order.
	 */
	private int passive_id;
	private String passive_name;
	private String passive_img;
	private int passive_weight;
	private String passive_unit; 
	/**
	 * create_time is written last with writeLong and read last with readLong. Its position must
	 * stay the same in both methods unless both change together.
	 */
	private long create_time;
	  
	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getKilocalorie() {
		return kilocalorie;
	}

	public void setKilocalorie(int kilocalorie) {
		this.kilocalorie = kilocalorie;
	}

	public int getSponsor_id() {
		return sponsor_id;
	}

	public void setSponsor_id(int sponsor_id) {
		this.sponsor_id = sponsor_id;
	}

	public String getSponsor_name() {
		return sponsor_name;
	}

	public void setSponsor_name(String sponsor_name) {
		this.sponsor_name = sponsor_name;
	}

	public String getSponsor_img() {
		return sponsor_img;
	}

	public void setSponsor_img(String sponsor_img) {
		this.sponsor_img = sponsor_img;
	}

	public int getSponsor_weight() {
		return sponsor_weight;
	}

	public void setSponsor_weight(int sponsor_weight) {
		this.sponsor_weight = sponsor_weight;
	}

	public String getSponsor_unit() {
		return sponsor_unit;
	}

	public void setSponsor_unit(String sponsor_unit) {
		this.sponsor_unit = sponsor_unit;
	}

	public int getPassive_id() {
		return passive_id;
	}

	public void setPassive_id(int passive_id) {
		this.passive_id = passive_id;
	}

	public String getPassive_name() {
		return passive_name;
	}

	public void setPassive_name(String passive_name) {
		this.passive_name = passive_name;
	}

	public String getPassive_img() {
		return passive_img;
	}

	public void setPassive_img(String passive_img) {
		this.passive_img = passive_img;
	}

	public int getPassive_weight() {
		return passive_weight;
	}

	public void setPassive_weight(int passive_weight) {
		this.passive_weight = passive_weight;
	}

	public String getPassive_unit() {
		return passive_unit;
	}

	public void setPassive_unit(String passive_unit) {
		this.passive_unit = passive_unit;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
	    // The order of these writes defines the Parcel layout. The ints, strings and the long must
	    // appear in exactly the sequence createFromParcel reads them. A Parcel has no field names,
	    // so a mismatch shifts every later value without any error.
	    parcel.writeInt(id);
	    parcel.writeInt(user_id);
	    parcel.writeInt(kilocalorie);
	    parcel.writeInt(sponsor_id);
	    parcel.writeString(sponsor_name);
	    parcel.writeString(sponsor_img);
	    parcel.writeInt(sponsor_weight);
	    parcel.writeString(sponsor_unit);
	    parcel.writeInt(passive_id);
	    parcel.writeString(passive_name);
	    parcel.writeString(passive_img);
	    parcel.writeInt(passive_weight);
	    parcel.writeString(passive_unit);
	    parcel.writeLong(create_time);
    }
    /**
     * The framework uses this object to rebuild instances and arrays. It reads through the public
     * setters rather than a private constructor, so any side effect added to a setter will also
     * run while unparceling.
     */
    public static Parcelable.Creator<FoodExchageInfo> CREATOR = new Parcelable.Creator<FoodExchageInfo>(){
	@Override
	public FoodExchageInfo createFromParcel(Parcel parcel) {
	    FoodExchageInfo data = new FoodExchageInfo();
	    data.setId(parcel.readInt());
	    data.setUser_id(parcel.readInt());
	    data.setKilocalorie(parcel.readInt());
	    data.setSponsor_id(parcel.readInt());
	    data.setSponsor_name(parcel.readString());
	    data.setSponsor_img(parcel.readString());
	    data.setSponsor_weight(parcel.readInt());
	    data.setSponsor_unit(parcel.readString());
	    data.setPassive_id(parcel.readInt());
	    data.setPassive_name(parcel.readString());
	    data.setPassive_img(parcel.readString());
	    data.setPassive_weight(parcel.readInt());
	    data.setPassive_unit(parcel.readString());    
	    data.setCreate_time(parcel.readLong());
	    return data;
	  }
	@Override
	public FoodExchageInfo[] newArray(int i) {
	    // Returns an array of the requested size filled with nulls, which the caller populates.
	    return new FoodExchageInfo[i];
	}

    };
}
