/*
 * Gathers the fields of one after-sale request, which Gson writes as JSON with field names as
 * keys; it is a plain bean with no Parcelable support.
 */
package com.garlalin.bean;

/**
 * 售后申请，由 Gson 序列化为请求体；return_type 0 退款、1 退货退款、2 换货；status 0 为查询能否申请，1 为提交申请
 */
public class OrderReturnInfo {

	private int order_id;
	private int goods_id;
	private String order_sn;
	private int return_type;
	/**
	 * By default Gson leaves null strings out of the JSON, so an unset reason or note is absent
	 * rather than empty.
	 */
	private String reason;
	private String note;
	/**
	 * The same object serves both steps, so set status before each send; an int left unset goes
	 * out as 0.
	 */
	private int status;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public int getReturn_type() {
		return return_type;
	}

	public void setReturn_type(int return_type) {
		this.return_type = return_type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
