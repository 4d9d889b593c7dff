/*
 * Describes one service card with its remaining and total use counts and its charge and expiry
 * times. Gson parses it, and screens pass it to each other as a Parcelable. The Parcel round trip
 * depends on writeToParcel and the private constructor handling the eight fields in one order: id,
 * name, type, title, left_count, all_count, charged_at, expired_at.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务卡（图文 ImCard / 电话 PhoneCard），由 Gson 解析，经 Intent 以 Parcelable 传递
 */
public class CardInfo implements Parcelable {

	private int id;
	private String name;
	private String type;
	private String title;
	/**
	 * left_count and all_count are stored as given; nothing here keeps left_count at or below
	 * all_count.
	 */
	private int left_count;
	private int all_count;
	private String charged_at;
	private String expired_at;

	public CardInfo() {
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLeft_count() {
		return left_count;
	}

	public void setLeft_count(int left_count) {
		this.left_count = left_count;
	}

	public int getAll_count() {
		return all_count;
	}

	public void setAll_count(int all_count) {
		this.all_count = all_count;
	}

	public String getCharged_at() {
		return charged_at;
	}

	public void setCharged_at(String charged_at) {
		this.charged_at = charged_at;
	}

	public String getExpired_at() {
		return expired_at;
	}

	public void setExpired_at(String expired_at) {
		this.expired_at = expired_at;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints and strings are interleaved, so the constructor must read each one with the
		// matching type in the same position, or every later field is misread.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeInt(left_count);
		dest.writeInt(all_count);
		dest.writeString(charged_at);
		dest.writeString(expired_at);
	}

	private CardInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		type = in.readString();
		title = in.readString();
		left_count = in.readInt();
		all_count = in.readInt();
		charged_at = in.readString();
		expired_at = in.readString();
	}

	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
		@Override
		public CardInfo createFromParcel(Parcel in) {
			return new CardInfo(in);
		}

		@Override
		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};
}
