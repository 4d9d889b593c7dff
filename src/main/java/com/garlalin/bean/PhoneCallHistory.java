/*
 * Holds one call request's creation time and status, each read by Gson from the same-named key; a
 * missing key leaves 0 or null.
 */
package com.garlalin.bean;

/**
 * 电话咨询记录，由 Gson 从 doctors/{id}/callhistories 的 data[] 解析，PhoneHistoryAdapter 显示
 */
public class PhoneCallHistory {

	/**
	 * 申请时间，时间戳（秒）
	 */
	private long created_at;
	/**
	 * 这次申请的状态，与 doctors/{id}/call 的 call_status 同一套取值（applying、idle、confirmed），
	 * 结束的为 finish
	 */
	private String call_status;

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getCall_status() {
		return call_status;
	}

	public void setCall_status(String call_status) {
		this.call_status = call_status;
	}
}
