/*
 * Describes one monitoring device entry: id, type, name, serial, image URL, unit, bound and added
 * flags, class id, and the latest reading as JSON text. An instance is built either empty, to be
 * filled through setters, or from a JSONObjectProxy. tolist turns a JSONArrayPoxy into a list of
 * these, one per readable element, while MonitorUnitInfo.toList fills instances through the
 * setters instead.
 */
package com.garlalin.bean;

import com.garlalin.log.Log;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

public class MonitorInfo {
	private int monitor_id;
	private String monitor_type;
	private String device_name;
	private String device_sn;
	private String device_img_url;
	private String unit;
	private String last_record;
	private boolean device_binded;
	//私有
	private boolean added; 
	private int device_class_id;
	
	public MonitorInfo(){
		
	}
	
	/**
	 * A null argument leaves every field at its default: 0, false, and null strings, including
	 * last_record.
	 */
	public MonitorInfo(JSONObjectProxy jsonobj){
		if(jsonobj!=null){
			// A missing monitor_id becomes 0. The lookup runs twice, once for the test and once
			// for the value; device_class_id below is read the same way.
			this.monitor_id=jsonobj.getIntOrNull("monitor_id")==null?0:jsonobj.getIntOrNull("monitor_id");
			// The type is read from the key device_type, not monitor_type, so JSON that carries
			// only a monitor_type key leaves this field null.
			this.monitor_type=jsonobj.getStringOrNull("device_type");
			this.device_class_id=jsonobj.getIntOrNull("device_class_id")==null?0:jsonobj.getIntOrNull("device_class_id");
			this.device_name=jsonobj.getStringOrNull("device_name");
			this.device_sn=jsonobj.getStringOrNull("device_sn");
			this.device_img_url=jsonobj.getStringOrNull("device_img_url");
			this.unit=jsonobj.getStringOrNull("unit");
			this.device_binded=jsonobj.getBooleanOrNull("device_binded");
			// The nested last_record object is kept as its JSON text, and becomes an empty string
			// when absent. Instances built here from a non-null object therefore never have a null
			// last_record, while ones from the no-argument constructor do.
			if(jsonobj.getJSONObjectOrNull("last_record")!=null){
				this.last_record=jsonobj.getJSONObjectOrNull("last_record").toString();
			}else{
				this.last_record="";
			}
			this.added=jsonobj.getBooleanOrNull("added");
			
		}
	}
	public int getMonitor_id() {
		return monitor_id;
	}
	public void setMonitor_id(int monitor_id) {
		this.monitor_id = monitor_id;
	}
	public String getMonitor_type() {
		return monitor_type;
	}
	public void setMonitor_type(String monitor_type) {
		this.monitor_type = monitor_type;
	}
	public boolean isDevice_binded() {
		return device_binded;
	}
	public void setDevice_binded(boolean device_binded) {
		this.device_binded = device_binded;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_sn() {
		return device_sn;
	}
	public void setDevice_sn(String device_sn) {
		this.device_sn = device_sn;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getLast_record() {
		return last_record;
	}
	public void setLast_record(String last_record) {
		this.last_record = last_record;
	}
	public String getDevice_img_url() {
		return device_img_url;
	}
	public void setDevice_img_url(String device_img_url) {
		this.device_img_url = device_img_url;
	}
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	public int getDevice_class_id() {
		return device_class_id;
	}
	public void setDevice_class_id(int device_class_id) {
		this.device_class_id = device_class_id;
	}
	/**
	 * 把jsonarray转list<MonitorInfo>
	 * @param array
	 * @return
	 */
	public static ArrayList<MonitorInfo> tolist(JSONArrayPoxy array){
		// Returns null, not an empty list, for a null or empty array. An element that throws
		// JSONException is skipped and logged only when Log.E is on, so the result can be shorter
		// than the array or even empty. For example, three elements with the second one unreadable
		// give a two-item list.
		ArrayList<MonitorInfo> list=null;
		if(array!=null&&array.length()>0){
			list=new ArrayList<MonitorInfo>();
			for(int i=0;i<array.length();i++){
				try {
					MonitorInfo info=new MonitorInfo(array.getJSONObject(i));
					list.add(info);
				} catch (JSONException e) {
					if (Log.E) {
						Log.e("", e.toString());
					}
				}
			}
		}
		return list;
	}
	
	
	
}
