/*
 * Plain mutable data holder: ten private fields, each with a getter and setter pair that stores
 * and returns the value unchanged, with no validation or derived values. Reference fields start as
 * null and the int and long fields as zero until a setter runs.
 */
package com.garlalin.bean;

public class UserMsgSm {
    private int id;
    private String name;
    private String easemob_account;
    private String gender;
    private String lastmessage;
    private String avatar_url;
    /**
     * Both counters are plain ints: setUnread and setFail accept any value, negatives included,
     * and nothing keeps them in step with lastmessage.
     */
    private int unread;
    private int fail;
    /**
     * The only long field, so it can hold values beyond the int range; the class gives it no unit.
     */
    private long last_time;
    private String msg_type;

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

    public String getEasemob_account() {
        return easemob_account;
    }

    public void setEasemob_account(String easemob_account) {
        this.easemob_account = easemob_account;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }
}
