/*
 * Holds one sleep breathing record: averages, a single-use duration, a comment, start and end
 * times and a source code. It can travel through an Android Parcel. writeToParcel and the Parcel
 * constructor both follow declaration order: one int, four floats, a string, two longs and a final
 * int. Unlike the other parcelable beans here, its Parcel constructor is public, so it can be
 * called directly with a Parcel positioned at such a record.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 睡眠呼吸记录
 */
public class SleepBreathRecord implements Parcelable {
    private int id;//主键
    private float ahi_avg;//平均呼吸不正常程度
    private float p_avg;//平均呼吸机压力
    private float leak_avg;//平均漏气量
    /**
     * Held as a float, so fractions of a second survive the parcel.
     */
    private float single_use_time;//上一次单次使用时长（秒）
    private String comment;//字符

    private long start_time;//开始时间
    private long end_time;//结束时间
    /**
     * An int code, and nothing in this class checks that it stays 0 or 1.
     */
    private int source;//数据来源  0:user   1：app


    /**
     * Leaves all numbers at zero and the comment null until the setters run.
     */
    public SleepBreathRecord(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAhi_avg() {
        return ahi_avg;
    }

    public void setAhi_avg(float ahi_avg) {
        this.ahi_avg = ahi_avg;
    }

    public float getP_avg() {
        return p_avg;
    }

    public void setP_avg(float p_avg) {
        this.p_avg = p_avg;
    }

    public float getLeak_avg() {
        return leak_avg;
    }

    public void setLeak_avg(float leak_avg) {
        this.leak_avg = leak_avg;
    }

    public float getSingle_use_time() {
        return single_use_time;
    }

    public void setSingle_use_time(float single_use_time) {
        this.single_use_time = single_use_time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Returns the same object as the public CREATOR field.
     */
    public static Parcelable.Creator<SleepBreathRecord> getCREATOR() {
        return CREATOR;
    }

    public static final Parcelable.Creator<SleepBreathRecord> CREATOR = new Parcelable.Creator<SleepBreathRecord>() {
        public SleepBreathRecord createFromParcel(Parcel in) {
            return new SleepBreathRecord(in);
        }

        public SleepBreathRecord[] newArray(int size) {
            return new SleepBreathRecord[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. For example, the four floats are ahi_avg, p_avg,
     * leak_avg and single_use_time, and swapping two of them on one side swaps their values
     * silently, since they share a type.
     */
    public SleepBreathRecord(Parcel in) {
        this.id = in.readInt();
        this.ahi_avg = in.readFloat();
        this.p_avg = in.readFloat();
        this.leak_avg = in.readFloat();
        this.single_use_time = in.readFloat();
        this.comment = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.source = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeFloat(this.ahi_avg);
        dest.writeFloat(this.p_avg);
        dest.writeFloat(this.leak_avg);
        dest.writeFloat(this.single_use_time);
        // A null comment is written as a null string and read back as null.
        dest.writeString(this.comment);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeInt(this.source);
    }
}
