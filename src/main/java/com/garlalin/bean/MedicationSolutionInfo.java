/*
 * Holds a medication plan and passes it between screens as a Parcelable; writeToParcel and the
 * private Parcel constructor handle id, name and details in that order.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 服药方案，由 Gson 从 data[] 解析，经 Bundle 以 Parcelable 传递
 */
public class MedicationSolutionInfo implements Parcelable {

	/**
	 * Boxed Integer, so a plan without an id stays null instead of 0.
	 */
	private Integer id;
	private String name;
	private List<SolutionDetailItem> details;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SolutionDetailItem> getDetails() {
		return details;
	}

	public void setDetails(List<SolutionDetailItem> details) {
		this.details = details;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue is used because id may be null; writeInt would fail when unboxing it.
		dest.writeValue(id);
		dest.writeString(name);
		// Each detail goes through Parcel.writeValue, so SolutionDetailItem must be a type Parcel
		// can write.
		dest.writeList(details);
	}

	public MedicationSolutionInfo() {
	}

	@SuppressWarnings("unchecked")
	private MedicationSolutionInfo(Parcel in) {
		id = (Integer) in.readValue(MedicationSolutionInfo.class.getClassLoader());
		name = in.readString();
		details = in.readArrayList(MedicationSolutionInfo.class.getClassLoader());
	}

	public static final Parcelable.Creator<MedicationSolutionInfo> CREATOR = new Parcelable.Creator<MedicationSolutionInfo>() {
		@Override
		public MedicationSolutionInfo createFromParcel(Parcel in) {
			return new MedicationSolutionInfo(in);
		}

		@Override
		public MedicationSolutionInfo[] newArray(int size) {
			return new MedicationSolutionInfo[size];
		}
	};
}
