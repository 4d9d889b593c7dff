/*
 * Holds one choice of a question (a name, a summary and a selected flag) and carries it between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must handle
 * the three fields in the same order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个问题包含多个选项，可以是单选题，也可以是多选题
 * 
 */
public class MultiChoiceInfo implements Parcelable,Cloneable{
	private String choice_name;
	private String choice_summary;
	private boolean choice_status;

	public String getChoice_name() {
		return choice_name;
	}

	public void setChoice_name(String choice_name) {
		this.choice_name = choice_name;
	}

	public boolean isChoice_status() {
		return choice_status;
	}
	public String getChoice_summary() {
		return choice_summary;
	}

	public void setChoice_summary(String choice_summary) {
		this.choice_summary = choice_summary;
	}

	public void setChoice_status(boolean choice_status) {
		this.choice_status = choice_status;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.choice_name);
		dest.writeString(this.choice_summary);
		// The flag is written as a single byte, 1 for true and 0 for false. The reader treats any
		// non-zero byte as true.
		dest.writeByte((byte) (choice_status ? 1 : 0));
	}

	public static final Parcelable.Creator<MultiChoiceInfo> CREATOR = new Parcelable.Creator<MultiChoiceInfo>() {
		@Override
		public MultiChoiceInfo createFromParcel(Parcel in) {
			return new MultiChoiceInfo(in);
		}

		@Override
		public MultiChoiceInfo[] newArray(int size) {
			return new MultiChoiceInfo[size];
		}
	};

	/**
	 * Reads the name, then the summary, then the status, in the order writeToParcel writes them.
	 * Reordering either side would shift every value into the wrong field.
	 */
	private MultiChoiceInfo(Parcel in) {
		choice_name=in.readString();
		choice_summary=in.readString();
		choice_status = in.readByte() != 0;
	}

	  public MultiChoiceInfo(){}

}
