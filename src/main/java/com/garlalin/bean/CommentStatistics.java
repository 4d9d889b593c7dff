/*
 * Summarises comments: counts of good, medium and bad ones, a total, a user count, a good-comment
 * rate, the latest good comment and a list of recent comments. Values are stored as given, and the
 * rate is not computed from the counts here. It travels between Android components as a
 * Parcelable, with the public Parcel constructor reading fields in the order writeToParcel writes
 * them.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentStatistics implements  Parcelable{
	private int good_num;
	private int medium_num;
	private int bad_num;
	private int total_num;
	private int user_num;
	private double good_comment_rate;
	private CommentInfo last_good_comment;
	private List<CommentInfo> last_comments;

	public int getGood_num() {
		return good_num;
	}

	public void setGood_num(int good_num) {
		this.good_num = good_num;
	}

	public int getMedium_num() {
		return medium_num;
	}

	public void setMedium_num(int medium_num) {
		this.medium_num = medium_num;
	}

	public int getBad_num() {
		return bad_num;
	}

	public void setBad_num(int bad_num) {
		this.bad_num = bad_num;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	public int getUser_num() {
		return user_num;
	}

	public void setUser_num(int user_num) {
		this.user_num = user_num;
	}

	public double getGood_comment_rate() {
		return good_comment_rate;
	}

	public void setGood_comment_rate(double good_comment_rate) {
		this.good_comment_rate = good_comment_rate;
	}

	public CommentInfo getLast_good_comment() {
		return last_good_comment;
	}

	public void setLast_good_comment(CommentInfo last_good_comment) {
		this.last_good_comment = last_good_comment;
	}

	public List<CommentInfo> getLast_comments() {
		return last_comments;
	}

	public void setLast_comments(List<CommentInfo> last_comments) {
		this.last_comments = last_comments;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(good_num);
		dest.writeInt(medium_num);
		dest.writeInt(bad_num);
		dest.writeInt(total_num);
		dest.writeInt(user_num);
		dest.writeDouble(good_comment_rate);
		// The single comment is written through its own Parcelable logic with a class marker, so
		// CommentInfo must implement Parcelable. A null value is written as null and reads back as
		// null.
		dest.writeParcelable(last_good_comment, flags);
		// writeList records each element together with its type, so the list may hold only values
		// a Parcel can write.
		dest.writeList(last_comments);
	}

	public static final Creator<CommentStatistics> CREATOR = new Creator<CommentStatistics>() {  
	    //执行此方法时，会将Parcel重新拆开成各个属性  
	    public CommentStatistics createFromParcel(Parcel source) {  
	      return new CommentStatistics(source);  
	    }  
	    //构建一个大小为size的CommentStatistics数组  
	    public CommentStatistics[] newArray(int size) {  
	      return new CommentStatistics[size];  
	    }  
	  };  

	public CommentStatistics(Parcel source){
		// 从Parcel中读取数据
		good_num = source.readInt();
		medium_num = source.readInt();
		bad_num = source.readInt();
		total_num = source.readInt();
		user_num = source.readInt();
		good_comment_rate = source.readDouble();
		// Passing this class's loader lets the unmarshalled CommentInfo objects be resolved.
		// readArrayList returns a new ArrayList, whatever List type was written.
		last_good_comment = source.readParcelable(CommentStatistics.class.getClassLoader());
		last_comments = source.readArrayList(CommentStatistics.class.getClassLoader());
	}
}
