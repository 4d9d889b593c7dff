/*
 * Describes one case image, pairing server data (finish flag, thumbnail URL and full URL) with
 * local paths for thumbnail, compressed and middle-size copies. generatePath needs indentifier to
 * be set first; it then derives all three local paths from it and the patient ID, using the
 * folders from LoadCaseImageTask. The object passes between Android components through Parcelable,
 * writing and reading nine fields in the same order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlalin.task.LoadCaseImageTask;

/**
 * 病例图片
 *
 */
public class CaseImgInfo implements Parcelable {
	//私有参数
	private int id;
	private String patient_id;
	private String indentifier;	//图片唯一标识
	//缩略图和原图本地路径
	private String local_file;
	private String local_thumb;
	private String local_middle;
	
	//服务端返回的参数
	private boolean is_finish;
	private String thumb_url;
	private String full_url;
	
	public CaseImgInfo() {
		super();
	}
	
	public String getLocal_file() {
		return local_file;
	}
	public void setLocal_file(String file) {
		this.local_file = file;
	}
	
	public String getLocal_thumb() {
		return local_thumb;
	}
	public void setLocal_thumb(String local_thumb) {
		this.local_thumb = local_thumb;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getFull_url() {
		return full_url;
	}

	public void setFull_url(String full_url) {
		this.full_url = full_url;
	}

	public String getIndentifier() {
		return indentifier;
	}
	public void setIndentifier(String indentifier) {
		this.indentifier = indentifier;
	}

	public boolean isIs_finish() {
		return is_finish;
	}

	public void setIs_finish(boolean is_finish) {
		this.is_finish = is_finish;
	}

	public String getLocal_middle() {
		return local_middle;
	}

	public void setLocal_middle(String local_middle) {
		this.local_middle = local_middle;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	/**
	 * Always sets patient_id, but fills the three local paths only when indentifier is non-null;
	 * otherwise they keep their earlier values. Each name is a prefix plus the identifier with its
	 * last extension replaced by .img. For example, abc.jpg gives thumb_abc.img, compress_abc.img
	 * and middle_abc.img.
	 */
	public void generatePath(String p_id){
		this.patient_id = p_id;
		if(indentifier!=null){
			//设置缩略图的路径
			String thumb_name = "thumb_"+indentifier;
			int idx = thumb_name.lastIndexOf(".");
			// The prefix holds no dot, so idx is either -1 or at least the prefix length, e.g. 9
			// for thumb_abc.jpg. At -1 there is no extension, and .img is simply appended.
			if(idx>0){
				String name = thumb_name.substring(0,idx);
				thumb_name = name+".img";
			}else{
				thumb_name=thumb_name+".img";
			}
			local_thumb = LoadCaseImageTask.getThumbPath(p_id)+"/"+thumb_name;
			//设置原图的路径
			String compress_name = "compress_"+indentifier;
			idx = compress_name.lastIndexOf(".");
			if(idx>0){
				String name = compress_name.substring(0,idx);
				compress_name = name+".img";
			}else{
				compress_name=compress_name+".img";
			}
			local_file = LoadCaseImageTask.getCompressPath(p_id)+"/"+compress_name;
			//设置中等图片的路径
			String middle_name = "middle_"+indentifier;
			idx = middle_name.lastIndexOf(".");
			if(idx>0){
				String name = middle_name.substring(0,idx);
				middle_name = name+".img";
			}else{
				middle_name=middle_name+".img";
			}
			// The middle-size file goes into the compressed-image folder alongside local_file, so
			// only the prefix keeps the two names apart.
			local_middle = LoadCaseImageTask.getCompressPath(p_id)+"/"+middle_name;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(patient_id);
		dest.writeString(indentifier);
		dest.writeString(local_file);
		dest.writeString(local_thumb);
		dest.writeString(local_middle);
		// The finish flag travels as one byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte((byte) (is_finish ? 1 : 0));
		dest.writeString(thumb_url);
		dest.writeString(full_url);
	}
	public static final Creator<CaseImgInfo> CREATOR = new Creator<CaseImgInfo>() {
		@Override
		public CaseImgInfo[] newArray(int size) {
			return new CaseImgInfo[size];

		}
		@Override
		public CaseImgInfo createFromParcel(Parcel in) {
			return new CaseImgInfo(in);
		}
	};
	private CaseImgInfo(Parcel source) {
		id = source.readInt();
		patient_id = source.readString();
		indentifier = source.readString();
		local_file = source.readString();
		local_thumb = source.readString();
		local_middle = source.readString();
		is_finish = source.readByte() != 0;
		thumb_url = source.readString();
		full_url = source.readString();
	}
}
