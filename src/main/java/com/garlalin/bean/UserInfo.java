/*
 * Plain holder that can also travel inside an Intent: writeToParcel and the private Parcel
 * constructor handle the same five fields in the same order, and CREATOR relies on that order to
 * rebuild the object.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录请求体与登录结果：请求 {user_name, verify} 由 Gson 序列化，结果 {user_id, patient_id, token} 由 Gson 解析
 */
public class UserInfo implements Parcelable {

	private String user_name;
	private String verify;
	private String token;
	private int user_id;
	private String patient_id;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire order: three strings, then user_id as an int, then patient_id.
		// Changing it here without changing the reader below swaps values silently, for example
		// token would be read into verify.
		dest.writeString(user_name);
		dest.writeString(verify);
		dest.writeString(token);
		dest.writeInt(user_id);
		dest.writeString(patient_id);
	}

	public UserInfo() {
	}

	/**
	 * Reads the values back in the write order; null strings written above come back as null.
	 */
	private UserInfo(Parcel in) {
		user_name = in.readString();
		verify = in.readString();
		token = in.readString();
		user_id = in.readInt();
		patient_id = in.readString();
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
