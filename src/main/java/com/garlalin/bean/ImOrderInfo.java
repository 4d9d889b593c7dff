/*
 * Describes one order entry: an id, an is_consulting flag, avatar and account strings, a name, a
 * last message and two long timestamps. The entry is parceled for passing between components.
 * writeToParcel and the private Parcel constructor cover every field except lastmessage, so a copy
 * rebuilt from a Parcel has lastmessage null.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImOrderInfo implements Parcelable {
	
	private int id;
	private boolean is_consulting;
	private String avatar_url;
	private String easemob_account; 
	private String name;
	private MessageInfo lastmessage;
	private long create_at;
	private long will_end_at;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getEasemob_account() {
		return easemob_account;
	}
	public void setEasemob_account(String easemob_account) {
		this.easemob_account = easemob_account;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public boolean isIs_consulting() {
		return is_consulting;
	}
	public void setIs_consulting(boolean is_consulting) {
		this.is_consulting = is_consulting;
	}

	public MessageInfo getLastmessage() {
		return lastmessage;
	}
	public void setLastmessage(MessageInfo lastmessage) {
		this.lastmessage = lastmessage;
	}

	public long getCreate_at() {
		return create_at;
	}
	public void setCreate_at(long create_at) {
		this.create_at = create_at;
	}
	public long getWill_end_at() {
		return will_end_at;
	}
	public void setWill_end_at(long will_end_at) {
		this.will_end_at = will_end_at;
	}
	/**
	 * Static accessor for the same CREATOR object. Calling it first initializes the class, so it
	 * never sees CREATOR unset.
	 */
	public static Parcelable.Creator<ImOrderInfo> getCreator() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean travels as an int, 1 for true and 0 for false, because the constructor tests
		// for exactly 1. The write order (id, flag, avatar_url, easemob_account, create_at,
		// will_end_at, name) differs from the declaration order and must match the constructor's
		// reads.
		dest.writeInt(this.id);
        dest.writeInt(this.is_consulting ? 1 : 0);
        dest.writeString(this.avatar_url);
        dest.writeString(this.easemob_account);
        dest.writeLong(this.create_at);
        dest.writeLong(this.will_end_at);
        dest.writeString(this.name);
	}
	
	public static final Creator<ImOrderInfo> CREATOR = new Creator<ImOrderInfo>() {
		@Override
        public ImOrderInfo createFromParcel(Parcel in) {
			return new ImOrderInfo(in);
        }
        @Override
        public ImOrderInfo[] newArray(int size) {
            return new ImOrderInfo[size];
        }
    };
    
    private ImOrderInfo(Parcel in) {
    	this.id = in.readInt(); 
    	this.is_consulting = in.readInt() == 1;
    	this.avatar_url = in.readString();
    	this.easemob_account = in.readString();
    	this.create_at = in.readLong();
    	this.will_end_at = in.readLong();
    	this.name = in.readString();
    }
}
