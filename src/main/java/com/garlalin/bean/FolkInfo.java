/*
 * Holds one family member linked to a patient: a role name, a phone number and two SMS reminder
 * switches. The object can be parceled, cloned and compared by value. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, carry the six fields in the same order.
 * equals and hashCode use the same six fields, so equal values hash alike in hash-based
 * collections. Both methods dereference role_name and mobile_num, so those two must be non-null
 * before either method is called.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 项目名称：DocDoctor 类名称：FolkInfo
 *
 */
/**
 * <p/>
 * data_structure 数据结构
 * <p/>
 * =====start data_structure=====
 * <p/>
 * folk 家人信息 |字段名称|字段说明|数据类型|取值描述| |---------
 * |:----------------:|:--------------:|:----------------:|-------------- |
 * |id|家人id|Integer|非空| |role_name|角色名称|String|非空| |mobile_num|手机号码|String|非空|
 * |glucose_sms_reminder|血糖短信提醒|Boolean|非空| |medicine_sms_reminder|服药短信提醒|Boolean|非空|
 * |patient_id|被关联的病人id|Integer|非空|
 * <p/>
 * =====end data_structure=====
 * <p/>
 */
public class FolkInfo implements Parcelable, Cloneable {

    /**
     * 家人id
     */
    private int id;
    /**
     * 角色名称
     */
    private String role_name;
    /**
     * 手机号码
     */
    private String mobile_num;
    /**
     * 血糖短信提醒
     */
    private boolean glucose_sms_reminder;
    /**
     * 服药短信提醒
     */
    private boolean medicine_sms_reminder;
    /**
     * 被关联的病人id
     */
    private int patient_id;

    /**
     * Leaves all fields at their defaults, so role_name and mobile_num stay null until set.
     * hashCode and equals cannot handle those nulls.
     */
    public FolkInfo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile_num() {
        return mobile_num;
    }

    public void setMobile_num(String mobile_num) {
        this.mobile_num = mobile_num;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public boolean isGlucose_sms_reminder() {
        return glucose_sms_reminder;
    }

    public void setGlucose_sms_reminder(boolean glucose_sms_reminder) {
        this.glucose_sms_reminder = glucose_sms_reminder;
    }

    public boolean isMedicine_sms_reminder() {
        return medicine_sms_reminder;
    }

    public void setMedicine_sms_reminder(boolean medicine_sms_reminder) {
        this.medicine_sms_reminder = medicine_sms_reminder;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout and must match FolkInfo(Parcel) exactly.
        // The two booleans are sent as 1 or 0.
        dest.writeInt(id);
        dest.writeString(role_name);
        dest.writeString(mobile_num);
        dest.writeInt(glucose_sms_reminder ? 1 : 0);
        dest.writeInt(medicine_sms_reminder ? 1 : 0);
        dest.writeInt(patient_id);
    }

    public static final Parcelable.Creator<FolkInfo> CREATOR = new Parcelable.Creator<FolkInfo>() {
        @Override
        public FolkInfo createFromParcel(Parcel in) {
            return new FolkInfo(in);
        }

        @Override
        public FolkInfo[] newArray(int size) {
            return new FolkInfo[size];
        }
    };

    private FolkInfo(Parcel in) {
        this.id = in.readInt();
        this.role_name = in.readString();
        this.mobile_num = in.readString();
        // Only exactly 1 reads as true, which matches the 1 written for true.
        this.glucose_sms_reminder = in.readInt() == 1;
        this.medicine_sms_reminder = in.readInt() == 1;
        this.patient_id = in.readInt();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy. Every field is a primitive or an immutable
        // String, so the copy shares nothing mutable with the original.
        return super.clone();
    }

    @Override
    public int hashCode() {
        // The hash is a 17/37 accumulation over all six fields, with each boolean counted as 1 or
        // 0. With id 1 the first step gives 37*17+1 = 630. Each later field multiplies the running
        // value by 37 before adding its own hash, and int overflow wraps.
        int result = 17;
        result = 37 * result + id;
        result = 37 * result + role_name.hashCode();
        result = 37 * result + mobile_num.hashCode();
        result = 37 * result
                + (glucose_sms_reminder ? 1 : 0);
        result = 37 * result
                + (medicine_sms_reminder ? 1 : 0);
        result = 37 * result + patient_id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // A null obj fails instanceof, so equals(null) returns false. The string fields are
        // compared by calling equals on the other object's values, which throws if either of them
        // is null.
        if (obj instanceof FolkInfo) {
            final FolkInfo other = (FolkInfo) obj;
            if (other.id == this.id
                    && other.role_name.equals(this.role_name)
                    && other.mobile_num.equals(this.mobile_num)
                    && other.glucose_sms_reminder == this.glucose_sms_reminder
                    && other.medicine_sms_reminder == this.medicine_sms_reminder
                    && other.patient_id == this.patient_id) {
                return true;
            }
        }
        return false;
    }
}
