/*
 * Holds one tip for a user: the user id, a tip type and its content as strings, and the time it
 * was last changed as a long. There are only getters and setters, with no checks on the values.
 */
package com.garlalin.bean;

public class TipInfo {

    private String patient_id ;//用户id

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getTip_type() {
        return tip_type;
    }

    public void setTip_type(String tip_type) {
        this.tip_type = tip_type;
    }

    public String getTip_value() {
        return tip_value;
    }

    public void setTip_value(String tip_value) {
        this.tip_value = tip_value;
    }

    public long getTip_updated() {
        return tip_updated;
    }

    public void setTip_updated(long tip_updated) {
        this.tip_updated = tip_updated;
    }

    private String tip_type ;//tip类型
    private String tip_value ;//tip 内容
    private long tip_updated ;//修改时间

}
