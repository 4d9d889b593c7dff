/*
 * A notification record: notify and target types, a target id, the actor's name and thumbnail,
 * created and read times, a comment and an image. It is Parcelable and writes and reads its nine
 * fields in one fixed order. toString renders the object as JSON through Gson.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class DynamicMessage implements Parcelable{
	
	private String notify_type;
	private String target_type;
	private int target_id;
	private String actor_name;
	private String actor_thumburl;
	private long created_at;
	/**
	 * created_at and read_at are longs, so they can hold values beyond the int range.
	 */
	private long read_at;
	private String comment;
	private String image;
	
	
	
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNotify_type() {
		return notify_type;
	}

	public void setNotify_type(String notify_type) {
		this.notify_type = notify_type;
	}

	public String getTarget_type() {
		return target_type;
	}

	public void setTarget_type(String target_type) {
		this.target_type = target_type;
	}

	public int getTarget_id() {
		return target_id;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public String getActor_name() {
		return actor_name;
	}

	public void setActor_name(String actor_name) {
		this.actor_name = actor_name;
	}

	public String getActor_thumburl() {
		return actor_thumburl;
	}

	public void setActor_thumburl(String actor_thumburl) {
		this.actor_thumburl = actor_thumburl;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public long getRead_at() {
		return read_at;
	}

	public void setRead_at(long read_at) {
		this.read_at = read_at;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	

	
	
	/**
	 * Builds a new Gson on every call. The JSON keys are the declared field names, so renaming a
	 * field changes the output.
	 */
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this, DynamicMessage.class);
	}

	public static final Parcelable.Creator<DynamicMessage> CREATOR = new Parcelable.Creator() {
        public DynamicMessage createFromParcel(Parcel in) {
        	
            return new DynamicMessage(in);
        }
        
        public DynamicMessage[] newArray(int size) {
            return new DynamicMessage[size];
        }
    };

	public DynamicMessage() {

	}

    /**
     * Must read in exactly the order writeToParcel writes: string, string, int, string, string,
     * long, long, string, string. A new field has to be added at the same position in both
     * methods.
     */
    public DynamicMessage(Parcel in) {
        notify_type = in.readString();
        target_type = in.readString();
        target_id = in.readInt();
        actor_name = in.readString();
        actor_thumburl = in.readString();
        created_at = in.readLong();
        read_at =in.readLong();
        comment = in.readString();
        image = in.readString();
    }
	
	
	

	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel writes a null string as a null marker, and the reading constructor gets null back for
	 * it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notify_type);
		dest.writeString(target_type);
		dest.writeInt(target_id);
		dest.writeString(actor_name);
		dest.writeString(actor_thumburl);
		dest.writeLong(created_at);
		dest.writeLong(read_at);
		dest.writeString(comment);
		dest.writeString(image);
	}
	
}
