/*
 * Holds one medication alarm: which drug, how much of it, when it fires, how it repeats, and its
 * on/off and reminder states, with a getter and setter for each field. It implements Parcelable so
 * it can be passed between Android components. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, and CREATOR is the hook Android uses to rebuild
 * instances.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

//闹钟管理
public class AlarmManageInfo implements Parcelable {
    // 数据库ID
    private int id;
    // 药品的id
    private int alarmDrugID;
    // 药品名称
    private String alarmDrugName;
    //药品每次用量
    private int alarmDrugDosage;
    //药品用量单位
    private String alarmDrugUnit;
    //闹钟的启动状态
    private int alarmState;
    //闹钟提示的状态
    private int alarmSucceedState;
    //闹钟的时间:12:10
    private String alarmTime;
    //闹钟重复周期
    private int alarmRepeat;
    //连续用药开始的服药时间
    private String start_time;

    public int getAlarmDrugDosage() {
        return alarmDrugDosage;
    }

    public void setAlarmDrugDosage(int alarmDrugDosage) {
        this.alarmDrugDosage = alarmDrugDosage;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAlarmDrugUnit() {
        return alarmDrugUnit;
    }

    public void setAlarmDrugUnit(String alarmDrugUnit) {
        this.alarmDrugUnit = alarmDrugUnit;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmDrugID() {
        return alarmDrugID;
    }

    public void setAlarmDrugID(int alarmDrugID) {
        this.alarmDrugID = alarmDrugID;
    }

    public String getAlarmDrugName() {
        return alarmDrugName;
    }

    public void setAlarmDrugName(String alarmDrugName) {
        this.alarmDrugName = alarmDrugName;
    }

    public int getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(int alarmState) {
        this.alarmState = alarmState;
    }

    public int getAlarmSucceedState() {
        return alarmSucceedState;
    }

    public void setAlarmSucceedState(int alarmSucceedState) {
        this.alarmSucceedState = alarmSucceedState;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getAlarmRepeat() {
        return alarmRepeat;
    }

    public void setAlarmRepeat(int alarmRepeat) {
        this.alarmRepeat = alarmRepeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries id, drug ID, drug name, alarm state, reminder state, time and repeat,
        // in that order. Dosage, unit and start_time are not part of it, so an instance rebuilt by
        // CREATOR holds 0 and null for them.
        dest.writeInt(id);
        dest.writeInt(alarmDrugID);
        dest.writeString(alarmDrugName);
        dest.writeInt(alarmState);
        dest.writeInt(alarmSucceedState);
        dest.writeString(alarmTime);
        dest.writeInt(alarmRepeat);
    }

    /**
     * Lets Android rebuild instances from a parcel through the private constructor below, and size
     * arrays of them.
     */
    public static final Creator<AlarmManageInfo> CREATOR = new Creator<AlarmManageInfo>() {

        @Override
        public AlarmManageInfo[] newArray(int size) {
            return new AlarmManageInfo[size];

        }

        @Override
        public AlarmManageInfo createFromParcel(Parcel in) {
            return new AlarmManageInfo(in);
        }
    };

    /**
     * No-argument constructor for building an alarm through its setters; every int field starts at
     * 0 and every string at null.
     */
    public AlarmManageInfo() {
    }

    private AlarmManageInfo(Parcel source) {
        // Reads back in exactly the order writeToParcel wrote. Moving or adding a field on one
        // side without the other shifts every later read onto the wrong value.
        id = source.readInt();
        alarmDrugID = source.readInt();
        alarmDrugName = source.readString();
        alarmState = source.readInt();
        alarmSucceedState = source.readInt();
        alarmTime = source.readString();
        alarmRepeat  = source.readInt();
    }
}
