/*
 * Holds one medication-taking record: the record, plan and medicine it refers to, the medicine's
 * category code and name, and the dose, frequency and unit as text. It implements Serializable so
 * instances can go through Java serialization, and its accessors store and return values
 * unchanged.
 */
package com.garlalin.bean;

import java.io.Serializable;

public class MedicationInfo implements Serializable{
	
	/**
	 * A fixed serial version keeps serialized instances readable while fields change compatibly.
	 * Changing this number makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 2793310132297180715L;
	/**
	 * 服药记录id
	 */
	private int id;
	/**
	 * Integer rather than int, so a record with no local id reads null instead of 0. Callers that
	 * unbox it must check for null first.
	 */
	private Integer localId;
	/**
	 * 服药计划id
	 */
	private int medicineSolutionId;
	/**
	 * 药品id
	 */
	private int medicineId;
	/**
	 * 5:中成药;0 :西药
	 */
	private int medicineCategoryId;
	/**
	 * 药品名
	 */
	private String medicineName;
	/**
	 * 服药剂量
	 */
	private String medicineDose;
	/**
	 * 服药频次 
	 */
	private String medicineFrequency;
	/**
	 * 服药剂量单位
	 */
	private String medicineUnit;
	
	
	
	public Integer getLocalId() {
		return localId;
	}
	public void setLocalId(Integer localId) {
		this.localId = localId;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMedicineSolutionId() {
		return medicineSolutionId;
	}
	public void setMedicineSolutionId(int medicineSolutionId) {
		this.medicineSolutionId = medicineSolutionId;
	}
	public int getMedicineId() {
		return medicineId;
	}
	public void setMedicineId(int medicineId) {
		this.medicineId = medicineId;
	}
	/**
	 * The category is a raw int code as documented on the field; the setter accepts values outside
	 * those codes as well.
	 */
	public int getMedicineCategoryId() {
		return medicineCategoryId;
	}
	public void setMedicineCategoryId(int medicineCategoryId) {
		this.medicineCategoryId = medicineCategoryId;
	}
	public String getMedicineName() {
		return medicineName;
	}
	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}
	public String getMedicineDose() {
		return medicineDose;
	}
	public void setMedicineDose(String medicineDose) {
		this.medicineDose = medicineDose;
	}
	public String getMedicineFrequency() {
		return medicineFrequency;
	}
	public void setMedicineFrequency(String medicineFrequency) {
		this.medicineFrequency = medicineFrequency;
	}
	public String getMedicineUnit() {
		return medicineUnit;
	}
	public void setMedicineUnit(String medicineUnit) {
		this.medicineUnit = medicineUnit;
	}
	
	


}
