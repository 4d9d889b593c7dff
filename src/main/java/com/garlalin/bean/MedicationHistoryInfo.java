/*
 * Holds one medication history entry: name, action and date as strings, plus a list of
 * SolutionDetailItem that Gson builds from the "details" array and leaves null when the key is
 * missing.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 用药历史记录，由 Gson 从 data[] 解析
 */
public class MedicationHistoryInfo {

	private String name;
	private String action;
	private String date;
	private List<SolutionDetailItem> details;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<SolutionDetailItem> getDetails() {
		return details;
	}

	public void setDetails(List<SolutionDetailItem> details) {
		this.details = details;
	}
}
