/*
 * Wraps a glucose record and a hypertension monitor record side by side. toList flattens them into
 * MonitorInfo entries so both kinds can be handled as one list.
 */
package com.garlalin.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class MonitorUnitInfo {
	private GlucoseMonitorInfo glucose;
	private BloodPressureMonitorInfo hypertension;
	
	public GlucoseMonitorInfo getGlucose() {
		return glucose;
	}
	public void setGlucose(GlucoseMonitorInfo glucose) {
		this.glucose = glucose;
	}
	public BloodPressureMonitorInfo getHypertension() {
		return hypertension;
	}
	public void setHypertension(BloodPressureMonitorInfo hypertension) {
		this.hypertension = hypertension;
	}
	/**
	 * 转list
	 * @return
	 */
	public List<MonitorInfo> toList(){
		// Always returns a new, non-null list holding zero, one or two entries, with glucose first
		// when both exist. Each entry's type is set to the literal glucose or hypertension.
		// device_class_id and added are not copied, so they stay 0 and false.
		List<MonitorInfo> data=new ArrayList<MonitorInfo>();
		if(glucose!=null){
			MonitorInfo info=new MonitorInfo();
			info.setMonitor_id(glucose.getMonitor_id());
			info.setMonitor_type("glucose");
			info.setDevice_name(glucose.getDevice_name());
			info.setDevice_sn(glucose.getDevice_sn());
			info.setDevice_img_url(glucose.getDevice_img_url());
			info.setDevice_binded(glucose.isDevice_binded());
			info.setUnit(glucose.getUnit());
			
			// The last record is turned back into JSON text with HTML escaping off, so characters
			// such as < and & stay literal instead of becoming unicode escapes. With no record,
			// last_record stays null, unlike the empty string that the JSON constructor uses.
			if(glucose.getLast_record()!=null){
				GsonBuilder gb = new GsonBuilder();
				gb.disableHtmlEscaping();
				Gson gson = gb.create();
				String jsonstr = gson.toJson(glucose.getLast_record());
				info.setLast_record(jsonstr);
			}

			data.add(info);
		}
		if(hypertension!=null){
			MonitorInfo info=new MonitorInfo();
			info.setMonitor_id(hypertension.getMonitor_id());
			info.setMonitor_type("hypertension");
			info.setDevice_name(hypertension.getDevice_name());
			info.setDevice_sn(hypertension.getDevice_sn());
			info.setDevice_img_url(hypertension.getDevice_img_url());
			info.setDevice_binded(hypertension.isDevice_binded());
			info.setUnit(hypertension.getUnit());
			
			if(hypertension.getLast_record()!=null){
				GsonBuilder gb = new GsonBuilder();
				gb.disableHtmlEscaping();
				Gson gson = gb.create();
				String jsonstr = gson.toJson(hypertension.getLast_record());
				info.setLast_record(jsonstr);
			}

			data.add(info);
		}
		return data;
	}
	
}
