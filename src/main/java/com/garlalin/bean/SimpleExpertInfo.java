/*
 * Describes an expert in a chat list: ids, an account name, a display name and avatar, unread and
 * failed counts, several timestamps, the last message and a consulting flag. It can be passed
 * through an Android Parcel. writeToParcel writes twelve values, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order, so both must change
 * together. The public no-argument constructor builds instances field by field through the
 * setters.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleExpertInfo implements Parcelable {
    /**
     * Returns the same CREATOR instance as the public static field.
     */
    public static Parcelable.Creator<SimpleExpertInfo> getCreator() {
        return CREATOR;
    }

    public SimpleExpertInfo() {
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Kept separate from id; both are ints and both are parceled, with db_id going first.
     */
    private int db_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEasemob_account() {
        return easemob_account;
    }

    public void setEasemob_account(String easemob_account) {
        this.easemob_account = easemob_account;
    }

    private int id;
    private String easemob_account;
    private String name;
    private String avatar_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public MessageInfo getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(MessageInfo lastmessage) {
        this.lastmessage = lastmessage;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    private int unread;
    private int fail;
    private MessageInfo lastmessage;
    /**
     * created_at, will_end_at and last_time are longs that are written back to back, with
     * last_time first.
     */
    private long created_at;

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getWill_end_at() {
        return will_end_at;
    }

    public void setWill_end_at(long will_end_at) {
        this.will_end_at = will_end_at;
    }

    private long will_end_at;
    private long last_time;

    public String getMy_lastmessage() {
        return my_lastmessage;
    }

    public void setMy_lastmessage(String my_lastmessage) {
        this.my_lastmessage = my_lastmessage;
    }

    private String my_lastmessage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(db_id);
        dest.writeInt(id);

        dest.writeString(easemob_account);

        dest.writeString(name);

        dest.writeString(avatar_url);

        dest.writeInt(unread);
        dest.writeInt(fail);

        // The three longs go out as last_time, created_at, will_end_at, which is not their
        // declaration order, and the reader follows this order.
        dest.writeLong(last_time);
        dest.writeLong(created_at);
        dest.writeLong(will_end_at);
        dest.writeString(my_lastmessage);
        // The flag is written as 1 or 0.
        dest.writeInt(is_consulting ? 1 : 0);
    }

    public static final Parcelable.Creator<SimpleExpertInfo> CREATOR = new Parcelable.Creator<SimpleExpertInfo>() {
        public SimpleExpertInfo createFromParcel(Parcel in) {
            return new SimpleExpertInfo(in);
        }

        public SimpleExpertInfo[] newArray(int size) {
            return new SimpleExpertInfo[size];
        }
    };

    /**
     * Reads the twelve values in the order writeToParcel writes them; a mismatch shifts every
     * later value.
     */
    private SimpleExpertInfo(Parcel in) {
        db_id = in.readInt();
        id = in.readInt();
        easemob_account = in.readString();
        name = in.readString();
        avatar_url = in.readString();
        unread = in.readInt();
        fail = in.readInt();
        last_time = in.readLong();
        created_at = in.readLong();
        will_end_at = in.readLong();
        my_lastmessage = in.readString();
        // Only exactly 1 reads as true; any other int, such as 2 or a negative, gives false.
        is_consulting = in.readInt() == 1 ? true : false;
    }

    public boolean isIs_consulting() {
        return is_consulting;
    }

    public void setIs_consulting(boolean is_consulting) {
        this.is_consulting = is_consulting;
    }

    private boolean is_consulting;
}
