/*
 * Describes one glucose monitor: its id and type, identifying and display strings for the device,
 * a unit, the latest reading as a GlucoseInfo and whether the device is bound. Every accessor
 * copies the value straight in or out with no checks or defaults, so any String or last_record
 * stays null and device_binded stays false until set. monitor_id and monitor_type are stored as
 * given and never checked against the device fields.
 */
package com.garlalin.bean;

public class GlucoseMonitorInfo {

    private int monitor_id;
    private String monitor_type;
    private String device_name;
    private String device_sn;
    private String device_img_url;
    private String unit;
    private GlucoseInfo last_record;
    private boolean device_binded;
    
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

	public String getDevice_img_url() {
		return device_img_url;
	}

	public void setDevice_img_url(String device_img_url) {
		this.device_img_url = device_img_url;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isDevice_binded() {
		return device_binded;
	}

	public void setDevice_binded(boolean device_binded) {
		this.device_binded = device_binded;
	}

	public GlucoseInfo getLast_record() {
		return last_record;
	}

	public void setLast_record(GlucoseInfo last_record) {
		this.last_record = last_record;
	}

}
