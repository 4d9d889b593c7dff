/*
 * Pairs an int drug id with a drug name in a mutable holder. The id is 0 and the name null until
 * set.
 */
package com.garlalin.bean;

/**
 * 用药提醒里的药品（AlarmManageDB 按药品名分组）
 */
public class RemindContentInfo {

	private int drug_id;
	private String drug_name;

	public int getDrug_id() {
		return drug_id;
	}

	public void setDrug_id(int drug_id) {
		this.drug_id = drug_id;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}
}
