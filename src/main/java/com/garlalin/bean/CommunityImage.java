/*
 * Holds the original and thumbnail URLs of one community image. It prints itself as JSON through
 * Gson and can be passed between Android components through Parcelable.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

public class CommunityImage implements Parcelable {

	private String originurl;
	private String thumburl;

	public String getOriginurl() {
		return originurl;
	}

	public void setOriginurl(String originurl) {
		this.originurl = originurl;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	@Override
	public String toString() {
		// Returns JSON of both fields, e.g. {"originurl":"a","thumburl":"b"}; by default Gson
		// leaves null fields out.
		Gson gson = new Gson();
		return gson.toJson(this, CommunityImage.class);
	}

	public CommunityImage() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(originurl);
		dest.writeString(thumburl);
	}

	public static final Parcelable.Creator<CommunityImage> CREATOR = new Parcelable.Creator() {

		@Override
		public CommunityImage createFromParcel(Parcel source) {
			return new CommunityImage(source);
		}

		@Override
		public CommunityImage[] newArray(int size) {
			return new CommunityImage[size];
		}

	};

	public CommunityImage(Parcel in) {
		originurl = in.readString();
		thumburl = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if ((o != null)) {
			CommunityImage temp = (CommunityImage) o;
			// Two images are equal when both URLs match. TextUtils.equals treats two nulls as
			// equal, so two images with no URLs compare equal, while a null argument gives false.
			if (TextUtils.equals(temp.getOriginurl(), originurl) && TextUtils.equals(temp.getThumburl(), thumburl)) {
				res = true;
			}
		}
		return res;
	}
}
