/*
 * Holds the analysis of a glucose reading and carries it between screens as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order
 * with matching types, since the parcel stores no field names; CREATOR is the entry point Android
 * uses to rebuild it.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 血糖记录的分析结果，由 Gson 从 data 解析，经 Intent 以 Parcelable 传递
 */
public class GlucoseTipMessage implements Parcelable {

	private double value;
	private int level;
	private long timestamp;
	private String title;
	private int point;
	private String suggestion;
	private String introduction;
	private List<RecommendArticle> recommend_writings;

	/**
	 * Public no-argument constructor, needed because declaring the private Parcel constructor
	 * removes the default one.
	 */
	public GlucoseTipMessage() {
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public List<RecommendArticle> getRecommend_writings() {
		return recommend_writings;
	}

	public void setRecommend_writings(List<RecommendArticle> recommend_writings) {
		this.recommend_writings = recommend_writings;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(value);
		dest.writeInt(level);
		dest.writeLong(timestamp);
		dest.writeString(title);
		dest.writeInt(point);
		dest.writeString(suggestion);
		dest.writeString(introduction);
		// writeList stores each article through Parcel.writeValue, so every element must be a type
		// Parcel can write; a null list is written so that it reads back as null.
		dest.writeList(recommend_writings);
	}

	@SuppressWarnings("unchecked")
	private GlucoseTipMessage(Parcel in) {
		value = in.readDouble();
		level = in.readInt();
		timestamp = in.readLong();
		title = in.readString();
		point = in.readInt();
		suggestion = in.readString();
		introduction = in.readString();
		// Read with this class's loader so article objects can be re-created; it must stay the
		// last read to match writeToParcel.
		recommend_writings = in.readArrayList(GlucoseTipMessage.class.getClassLoader());
	}

	public static final Parcelable.Creator<GlucoseTipMessage> CREATOR = new Parcelable.Creator<GlucoseTipMessage>() {
		@Override
		public GlucoseTipMessage createFromParcel(Parcel in) {
			return new GlucoseTipMessage(in);
		}

		@Override
		public GlucoseTipMessage[] newArray(int size) {
			return new GlucoseTipMessage[size];
		}
	};
}
