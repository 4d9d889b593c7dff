/*
 * Holds one expert's profile, prices, service switches and chat state as a plain bean that can be
 * passed between Android components through a Parcel. The getters and setters only read and write
 * fields. canService scans services_status to answer whether a given service is switched on.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, must handle the same
 * fields in the same order, because a Parcel carries values by position and not by name. Only some
 * of the fields take part in that round trip; the others come back at their Java defaults.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExpertInfo implements Parcelable {
	/**
	 * These are service keys a caller can pass to canService. canService compares them with
	 * equals, so their spelling and case must match what ServiceInfo.getService() returns.
	 */
	public static final String PHONE_SERVICE = "phone";
	public static final String BOOKING_SERVICE = "booking";
	public static final String IM_SERVICE = "im";

	private int db_id;

	private int id;

	private String easemob_account;

	private String name;

	private String role;

	private String title;

	private String hospital;

	private String department;

	private String speciality;

	private String signature;

	private String level;

	private String avatar_url;

	private int im_count;

	private int phone_count;

	private double im_price;

	private double phone_price;

	private int may_bind;

	private String description;

	private int likes_count;

	private boolean has_liked;

	private int unread;

	private int fail;

	private String lastmessage;

	private long last_time;

	private String service_level;

	private String level_enum;

	private String service_level_enum;
	private String ci_memo;
	private String ci_memo_change_log;

	private String service_type;

	/**
	 * canService reads these per-service switches. The list is sent with Parcel.writeList, so its
	 * elements must be of a type writeList can write.
	 */
	private List<ServiceInfo> services_status;

	/**
	 * writeToParcel never writes this field or the five declared after it, from will_end_at
	 * through created_at. A copy rebuilt by CREATOR therefore has null here and in
	 * average_reply_time, and 0 in will_end_at, consulting_count, im_market_price and created_at.
	 */
	private ArrayList<CallInfomation> call_informations;

	private long will_end_at;

	private String average_reply_time;

	private int consulting_count;

	private double im_market_price;

	private long created_at;

	public double getIm_market_price() {
		return im_market_price;
	}

	public void setIm_market_price(double im_market_price) {
		this.im_market_price = im_market_price;
	}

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

	public String getAverage_reply_time() {
		return average_reply_time;
	}

	public void setAverage_reply_time(String average_reply_time) {
		this.average_reply_time = average_reply_time;
	}

	public int getConsulting_count() {
		return consulting_count;
	}

	public void setConsulting_count(int consulting_count) {
		this.consulting_count = consulting_count;
	}

	public ArrayList<CallInfomation> getCall_informations() {
		return call_informations;
	}

	public void setCall_informations(ArrayList<CallInfomation> call_informations) {
		this.call_informations = call_informations;
	}

	public String getCi_memo() {
		return ci_memo;
	}

	public void setCi_memo(String ci_memo) {
		this.ci_memo = ci_memo;
	}

	public String getCi_memo_change_log() {
		return ci_memo_change_log;
	}

	public void setCi_memo_change_log(String ci_memo_change_log) {
		this.ci_memo_change_log = ci_memo_change_log;
	}

	/**
	 * Static accessor that returns the same CREATOR instance the Parcelable framework uses.
	 */
	public static Parcelable.Creator<ExpertInfo> getCreator() {
		return CREATOR;
	}

	public int getId() {
		return id;
	}

	/**
	 * Leaves every field at its Java default (0, false or null). This is the constructor for
	 * building the bean through setters; the Parcel constructor is private and only CREATOR uses
	 * it.
	 */
	public ExpertInfo() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public int getIm_count() {
		return im_count;
	}

	public void setIm_count(int im_count) {
		this.im_count = im_count;
	}

	public int getPhone_count() {
		return phone_count;
	}

	public void setPhone_count(int phone_count) {
		this.phone_count = phone_count;
	}

	public double getIm_price() {
		return im_price;
	}

	public void setIm_price(double im_price) {
		this.im_price = im_price;
	}

	public double getPhone_price() {
		return phone_price;
	}

	public void setPhone_price(double phone_price) {
		this.phone_price = phone_price;
	}

	public int getDb_id() {
		return db_id;
	}

	public void setDb_id(int db_id) {
		this.db_id = db_id;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getMay_bind() {
		return may_bind;
	}

	public void setMay_bind(int may_bind) {
		this.may_bind = may_bind;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLikes_count() {
		return likes_count;
	}

	public void setLikes_count(int likes_count) {
		this.likes_count = likes_count;
	}

	public boolean isHas_liked() {
		return has_liked;
	}

	public void setHas_liked(boolean has_liked) {
		this.has_liked = has_liked;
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

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public long getLast_time() {
		return last_time;
	}

	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}

	public String getService_level() {
		return service_level;
	}

	public void setService_level(String service_level) {
		this.service_level = service_level;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel_enum() {
		return level_enum;
	}

	public void setLevel_enum(String level_enum) {
		this.level_enum = level_enum;
	}

	public String getService_level_enum() {
		return service_level_enum;
	}

	public void setService_level_enum(String service_level_enum) {
		this.service_level_enum = service_level_enum;
	}

	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public List<ServiceInfo> getServices_status() {
		return services_status;
	}

	public void setServices_status(List<ServiceInfo> services_status) {
		this.services_status = services_status;
	}

	/**
	 * 判断专家是否开启某一服务
	 * 
	 * @param service_type
	 *            服务类型:booking、phone、im
	 * @return 第一个匹配服务的开启状态,无匹配时为false
	 */
	public boolean canService(String service_type) {
		// A null key, a null list or an empty list all answer false before any entry is examined.
		if (service_type == null || services_status == null
				|| services_status.isEmpty()) {
			return false;
		}
		// Only the first entry whose service equals the key counts. If the list holds phone
		// disabled followed by phone enabled, canService("phone") returns false. equals is called
		// on the key, so an entry with a null service simply does not match.
		for (ServiceInfo info : services_status) {
			if (service_type.equals(info.getService())) {
				return info.isEnable();
			}
		}
		// No entry carries this key, so the service is reported as off.
		return false;
	}

	/**
	 * The Parcelable contract requires this object. createFromParcel hands the whole Parcel to the
	 * private constructor, which reads the fields in writeToParcel's order.
	 */
	public static final Parcelable.Creator<ExpertInfo> CREATOR = new Parcelable.Creator<ExpertInfo>() {
		@Override
		public ExpertInfo createFromParcel(Parcel in) {
			return new ExpertInfo(in);
		}

		@Override
		public ExpertInfo[] newArray(int size) {
			// Returns an array of the requested size filled with nulls, for the framework to
			// populate.
			return new ExpertInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are among the written values.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the Parcel layout. Any field added, removed or moved here
		// must change at the same position in ExpertInfo(Parcel); otherwise every later read picks
		// up the wrong value or type.
		dest.writeInt(db_id);
		dest.writeInt(id);
		dest.writeString(easemob_account);
		dest.writeString(name);
		dest.writeString(role);
		dest.writeString(title);
		dest.writeString(hospital);
		dest.writeString(department);
		dest.writeString(speciality);
		dest.writeString(signature);
		dest.writeString(level);
		dest.writeString(avatar_url);
		dest.writeInt(im_count);
		dest.writeInt(phone_count);
		dest.writeDouble(im_price);
		dest.writeDouble(phone_price);
		dest.writeInt(may_bind);
		dest.writeString(description);
		dest.writeInt(likes_count);
		// The boolean is sent as an int, 1 for true and 0 for false. The reader treats any nonzero
		// value as true.
		dest.writeInt(has_liked ? 1 : 0);
		dest.writeInt(unread);
		dest.writeInt(fail);
		dest.writeString(lastmessage);
		dest.writeLong(last_time);
		dest.writeString(service_level);
		dest.writeString(level_enum);
		dest.writeString(service_level_enum);
		dest.writeString(ci_memo);
		dest.writeString(ci_memo_change_log);
		dest.writeString(service_type);
		// The list is written last, so any new scalar field should be inserted before this write
		// in both methods.
		dest.writeList(services_status);
	}

	private ExpertInfo(Parcel in) {
		// Reads mirror writeToParcel one for one in type and order. Reading a string where an int
		// was written shifts every field that follows.
		this.db_id = in.readInt();
		this.id = in.readInt();
		this.easemob_account = in.readString();
		this.name = in.readString();
		this.role = in.readString();
		this.title = in.readString();
		this.hospital = in.readString();
		this.department = in.readString();
		this.speciality = in.readString();
		this.signature = in.readString();
		this.level = in.readString();
		this.avatar_url = in.readString();
		this.im_count = in.readInt();
		this.phone_count = in.readInt();
		this.im_price = in.readDouble();
		this.phone_price = in.readDouble();
		this.may_bind = in.readInt();
		this.description = in.readString();
		this.likes_count = in.readInt();
		this.has_liked = in.readInt() == 0 ? false : true;
		this.unread = in.readInt();
		this.fail = in.readInt();
		this.lastmessage = in.readString();
		this.last_time = in.readLong();
		this.service_level = in.readString();
		this.level_enum = in.readString();
		this.service_level_enum = in.readString();
		this.ci_memo = in.readString();
		this.ci_memo_change_log = in.readString();
		this.service_type = in.readString();
		// The list comes back as an ArrayList rebuilt from what writeList wrote. ExpertInfo's
		// class loader is supplied so that the application's own element classes can be resolved.
		this.services_status = in.readArrayList(ExpertInfo.class
				.getClassLoader());
	}
}
