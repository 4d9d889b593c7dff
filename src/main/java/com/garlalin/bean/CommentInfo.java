/*
 * Represents one review of an ordered item and is used in both directions: Gson builds it from a
 * JSON list, or the app fills it and serialises it for submission. It also travels inside parcels,
 * where writeToParcel and the private constructor must walk all fourteen fields in the same order.
 * comment_rank is a short in memory but an int in the parcel, and is_anonymous is an int flag
 * rather than a boolean.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价：由 Gson 从 data[] 解析（列表），或填好后 toJson 提交；经 Parcel 随 CommentStatistics 传递
 */
public class CommentInfo implements Parcelable {

	private int id_value;
	private int order_id;
	private int user_id;
	private String user_name;
	private String content;
	private int comment_type;
	private short comment_rank;
	private String comment_images;
	/**
	 * Stored as an int rather than a boolean, so it is written to JSON and to the parcel as a
	 * number.
	 */
	private int is_anonymous;
	private long add_time;
	private String reply;
	private long reply_time;
	private String goods_name;
	private String goods_thumb;

	/**
	 * Empty constructor for Gson and for building a review to submit through setters.
	 */
	public CommentInfo() {
	}

	public int getId_value() {
		return id_value;
	}

	public void setId_value(int id_value) {
		this.id_value = id_value;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getComment_type() {
		return comment_type;
	}

	public void setComment_type(int comment_type) {
		this.comment_type = comment_type;
	}

	public short getComment_rank() {
		return comment_rank;
	}

	public void setComment_rank(short comment_rank) {
		this.comment_rank = comment_rank;
	}

	public String getComment_images() {
		return comment_images;
	}

	public void setComment_images(String comment_images) {
		this.comment_images = comment_images;
	}

	public int getIs_anonymous() {
		return is_anonymous;
	}

	public void setIs_anonymous(int is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public long getReply_time() {
		return reply_time;
	}

	public void setReply_time(long reply_time) {
		this.reply_time = reply_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id_value);
		dest.writeInt(order_id);
		dest.writeInt(user_id);
		dest.writeString(user_name);
		dest.writeString(content);
		dest.writeInt(comment_type);
		// The rank is widened to int here and narrowed back with a cast in the constructor, so
		// both sides must agree on int; for example, rank 5 is written as int 5 and read back as
		// (short) 5.
		dest.writeInt(comment_rank);
		dest.writeString(comment_images);
		dest.writeInt(is_anonymous);
		// add_time and reply_time are longs and must use writeLong and readLong in matching
		// positions; reading either as an int would shift every later field.
		dest.writeLong(add_time);
		dest.writeString(reply);
		dest.writeLong(reply_time);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
	}

	private CommentInfo(Parcel in) {
		id_value = in.readInt();
		order_id = in.readInt();
		user_id = in.readInt();
		user_name = in.readString();
		content = in.readString();
		comment_type = in.readInt();
		comment_rank = (short) in.readInt();
		comment_images = in.readString();
		is_anonymous = in.readInt();
		add_time = in.readLong();
		reply = in.readString();
		reply_time = in.readLong();
		goods_name = in.readString();
		goods_thumb = in.readString();
	}

	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
		@Override
		public CommentInfo createFromParcel(Parcel in) {
			return new CommentInfo(in);
		}

		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};
}
