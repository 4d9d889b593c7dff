/*
 * Plain holder for one scale user; no conversions happen here, and callers handle the byte ranges.
 */
package com.garlalin.bean;

/**
 * 体脂秤用户资料，以 Gson 存在 SharedPreferences 的 WEIGHT_USER；数值按 byte 存，读时以 & 0xFF 还原
 */
public class WeightUser {

	private String name;
	private byte sex;
	private byte age;
	/**
	 * Java bytes are signed, so values above 127 are stored as negatives: a height of 170 becomes
	 * -86, which is what Gson writes, and -86 & 0xFF gives back 170. Values above 255 do not fit
	 * at all.
	 */
	private byte height;
	private byte weight;
	private byte athlete_level;
	private byte group;
	private String birthday;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public byte getAge() {
		return age;
	}

	public void setAge(byte age) {
		this.age = age;
	}

	public byte getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = height;
	}

	public byte getWeight() {
		return weight;
	}

	public void setWeight(byte weight) {
		this.weight = weight;
	}

	public byte getAthlete_level() {
		return athlete_level;
	}

	public void setAthlete_level(byte athlete_level) {
		this.athlete_level = athlete_level;
	}

	public byte getGroup() {
		return group;
	}

	public void setGroup(byte group) {
		this.group = group;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
