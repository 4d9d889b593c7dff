/*
 * Holds one recommended article as six strings: title, link, image, and the author's name, avatar
 * and hospital. It round-trips through an Android Parcel by writing the strings in declaration
 * order and reading them back in the same order. CREATOR is the factory Android calls to rebuild
 * an instance.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血糖分析推荐的文章，由 Gson 随 GlucoseTipMessage.recommend_writings 解析并一同以 Parcelable 传递
 */
public class RecommendArticle implements Parcelable {

	private String title;
	private String url;
	private String image_url;
	private String author_name;
	private String author_avatar;
	private String author_hospital;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getAuthor_avatar() {
		return author_avatar;
	}

	public void setAuthor_avatar(String author_avatar) {
		this.author_avatar = author_avatar;
	}

	public String getAuthor_hospital() {
		return author_hospital;
	}

	public void setAuthor_hospital(String author_hospital) {
		this.author_hospital = author_hospital;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All six values are strings, so a change of order here or in the reader would not fail.
		// It would silently put one value into another field, for example url into title.
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(image_url);
		dest.writeString(author_name);
		dest.writeString(author_avatar);
		dest.writeString(author_hospital);
	}

	public RecommendArticle() {
	}

	private RecommendArticle(Parcel in) {
		// Null strings survive the round trip as null, so a rebuilt article may still have null
		// fields.
		title = in.readString();
		url = in.readString();
		image_url = in.readString();
		author_name = in.readString();
		author_avatar = in.readString();
		author_hospital = in.readString();
	}

	public static final Parcelable.Creator<RecommendArticle> CREATOR = new Parcelable.Creator<RecommendArticle>() {
		@Override
		public RecommendArticle createFromParcel(Parcel in) {
			return new RecommendArticle(in);
		}

		@Override
		public RecommendArticle[] newArray(int size) {
			return new RecommendArticle[size];
		}
	};
}
