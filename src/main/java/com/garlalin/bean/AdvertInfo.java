/*
 * Describes one splash advertisement as parsed by Gson, with its image, display timing, order and
 * detail target. Identity is defined by image_url alone through equals and hashCode, so collection
 * operations treat two adverts with the same image as the same entry. The two methods must stay in
 * agreement for hash-based collections to work.
 */
package com.garlalin.bean;

/**
 * 开屏广告，由 Gson 从 data[] 解析，缓存在 AdvertDBHelper
 */
public class AdvertInfo {

	private int id;
	private String image_url;
	private int duration;
	private int order;
	private String detail_url;
	private int cycle;
	private String type;
	private String patient_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	/**
	 * 同一图片地址即同一条广告（MainActivity 用 removeAll 找出已下线的广告）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AdvertInfo)) {
			return false;
		}
		AdvertInfo other = (AdvertInfo) o;
		// The comparison handles null: two adverts with null image_url are equal, and differences
		// in id, order, duration or any other field are ignored.
		return image_url == null ? other.image_url == null : image_url.equals(other.image_url);
	}

	@Override
	public int hashCode() {
		// The hash comes from the same single field as equals, so equal adverts always hash alike;
		// a null address hashes to 0.
		return image_url == null ? 0 : image_url.hashCode();
	}
}
