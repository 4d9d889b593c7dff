/*
 * Describes one share request: a type code, a title, a description, a link, remote and local image
 * paths, a model string, and a Drawable. writeToParcel and the private Parcel constructor move the
 * first seven fields in one fixed order, and CREATOR rebuilds the object from that data.
 */
package com.garlalin.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容，经 Intent 以 Parcelable 传递给 ShareActivity；type 0 为链接分享，1 为本地图片分享
 * drawable 是 ShareActivity 加载的网络图片，不随 Parcel 传递
 */
public class ShareMessage implements Parcelable {

	/**
	 * Any int is accepted; this class does not restrict type to the codes its readers handle.
	 */
	private int type;
	private String title;
	private String desc;
	private String link;
	private String img_url;
	private String img_local_url;
	private String model;
	/**
	 * The Parcel constructor never assigns this field, so a rebuilt message has a null drawable
	 * until setDrawable runs. Drawable is not Parcelable and could not be written with the other
	 * fields.
	 */
	private Drawable drawable;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_local_url() {
		return img_local_url;
	}

	public void setImg_local_url(String img_local_url) {
		this.img_local_url = img_local_url;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seven values go out in declaration order, with drawable skipped. The reader must mirror
		// this order, because six strings in a row would absorb a shift without any error.
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(link);
		dest.writeString(img_url);
		dest.writeString(img_local_url);
		dest.writeString(model);
	}

	public ShareMessage() {
	}

	private ShareMessage(Parcel in) {
		// Reads type first, then the six strings in write order; any string that was null when
		// written comes back as null.
		type = in.readInt();
		title = in.readString();
		desc = in.readString();
		link = in.readString();
		img_url = in.readString();
		img_local_url = in.readString();
		model = in.readString();
	}

	public static final Parcelable.Creator<ShareMessage> CREATOR = new Parcelable.Creator<ShareMessage>() {
		@Override
		public ShareMessage createFromParcel(Parcel in) {
			return new ShareMessage(in);
		}

		@Override
		public ShareMessage[] newArray(int size) {
			return new ShareMessage[size];
		}
	};
}
