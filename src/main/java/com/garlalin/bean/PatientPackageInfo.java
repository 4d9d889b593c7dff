/*
 * Groups a user profile (myself), a clinic and a list of ExpertInfo doctors into one mutable
 * holder. Nothing is parsed or checked, so any field may be null.
 */
package com.garlalin.bean;

import java.util.List;

public class PatientPackageInfo {

	private UserProfileInfo myself;
	private ClinicInfo clinic;
	private List<ExpertInfo> doctors;
	public UserProfileInfo getMyself() {
		return myself;
	}
	public void setMyself(UserProfileInfo myself) {
		this.myself = myself;
	}
	public ClinicInfo getClinic() {
		return clinic;
	}
	public void setClinic(ClinicInfo clinic) {
		this.clinic = clinic;
	}
	public List<ExpertInfo> getDoctors() {
		return doctors;
	}
	public void setDoctors(List<ExpertInfo> doctors) {
		this.doctors = doctors;
	}
}
