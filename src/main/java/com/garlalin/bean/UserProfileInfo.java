/*
 * Plain holder for the signed-in user's profile, with no logic. Gson fills it from the server's
 * JSON by exact field name, and MyFragment reads nickname, point and avatar_url from the stored
 * copy.
 */
package com.garlalin.bean;

/**
 * 当前用户资料，由 Gson 解析并存入 UserDBHelper
 */
public class UserProfileInfo {

	/**
	 * user_id is numeric while patient_id is text; MyFragment looks profiles up by patient_id.
	 */
	private int user_id;
	private String patient_id;
	private String name;
	private String nickname;
	private String easemob_account;
	private String easemob_password;
	private String avatar_url;
	/**
	 * MyFragment shows point as the balance and passes it on to IntegralInformationActivity as the
	 * integral extra.
	 */
	private int point;
	private boolean is_unbindable;
	private String yyid;
	private String status;
	private String phone;
	private String mobile_num;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEasemob_account() {
		return easemob_account;
	}

	public void setEasemob_account(String easemob_account) {
		this.easemob_account = easemob_account;
	}

	public String getEasemob_password() {
		return easemob_password;
	}

	public void setEasemob_password(String easemob_password) {
		this.easemob_password = easemob_password;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * The getter's name, isIs_unbindable, comes from the field name. Gson reads and writes the
	 * field itself, so the getter's name does not affect parsing.
	 */
	public boolean isIs_unbindable() {
		return is_unbindable;
	}

	public void setIs_unbindable(boolean is_unbindable) {
		this.is_unbindable = is_unbindable;
	}

	public String getYyid() {
		return yyid;
	}

	public void setYyid(String yyid) {
		this.yyid = yyid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile_num() {
		return mobile_num;
	}

	public void setMobile_num(String mobile_num) {
		this.mobile_num = mobile_num;
	}
}
