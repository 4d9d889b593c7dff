/*
 * Holds one community post: author name and avatar, text, timestamp, images, the viewer's like
 * state and three counters. Gson fills it from JSON, and Intents carry it as a Parcelable. The
 * parcel format includes a list and a boolean, so writeToParcel and the private constructor must
 * encode and decode those two fields the same way and keep all ten fields in one order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 社区动态，由 Gson 解析，经 Intent 以 Parcelable 传递
 */
public class CommunityArticle implements Parcelable {

	private int id;
	private String name;
	private String avatar_url;
	private String content;
	private long timestamp;
	private List<CommunityImage> images;
	private boolean liked;
	private int share_count;
	private int cached_votes_up;
	private int comments_count;

	public CommunityArticle() {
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

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public List<CommunityImage> getImages() {
		return images;
	}

	public void setImages(List<CommunityImage> images) {
		this.images = images;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public int getCached_votes_up() {
		return cached_votes_up;
	}

	public void setCached_votes_up(int cached_votes_up) {
		this.cached_votes_up = cached_votes_up;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(avatar_url);
		dest.writeString(content);
		dest.writeLong(timestamp);
		// writeList writes each element by its runtime type, so every image must be a value Parcel
		// can write; a null list is written as a marker and comes back as null.
		dest.writeList(images);
		// The boolean is written as 1 or 0, and the constructor treats any nonzero int as true.
		dest.writeInt(liked ? 1 : 0);
		dest.writeInt(share_count);
		dest.writeInt(cached_votes_up);
		dest.writeInt(comments_count);
	}

	/**
	 * readArrayList returns a raw ArrayList, which is why the unchecked assignment to
	 * List<CommunityImage> is suppressed.
	 */
	@SuppressWarnings("unchecked")
	private CommunityArticle(Parcel in) {
		id = in.readInt();
		name = in.readString();
		avatar_url = in.readString();
		content = in.readString();
		timestamp = in.readLong();
		// The class loader passed here is used to rebuild the list elements.
		images = in.readArrayList(CommunityArticle.class.getClassLoader());
		liked = in.readInt() != 0;
		share_count = in.readInt();
		cached_votes_up = in.readInt();
		comments_count = in.readInt();
	}

	public static final Parcelable.Creator<CommunityArticle> CREATOR = new Parcelable.Creator<CommunityArticle>() {
		@Override
		public CommunityArticle createFromParcel(Parcel in) {
			return new CommunityArticle(in);
		}

		@Override
		public CommunityArticle[] newArray(int size) {
			return new CommunityArticle[size];
		}
	};
}
