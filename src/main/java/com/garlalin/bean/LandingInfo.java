/*
 * Bundles a recommends_url string with a BannerBean list and an ExpertInfo list. Accessors store
 * and return each value unchanged, so unset fields stay null.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class LandingInfo {
	private String recommends_url;

	private ArrayList<BannerBean> banners;
	private List<ExpertInfo> doctors;
	
	
	public String getRecommends_url() {
		return recommends_url;
	}

	public void setRecommends_url(String recommends_url) {
		this.recommends_url = recommends_url;
	}

	public ArrayList<BannerBean> getBanners() {
		return banners;
	}
	public void setBanners(ArrayList<BannerBean> banners) {
		this.banners = banners;
	}
	public List<ExpertInfo> getDoctors() {
		return doctors;
	}
	public void setDoctors(List<ExpertInfo> doctors) {
		this.doctors = doctors;
	}
}
