/*
 * One part of a chat message, pairing a kind string with its text; a MessageInfo keeps a list of
 * these.
 */
package com.garlalin.bean;

/**
 * 消息体：type 为 txt、img、audio 等，msg 为文本内容
 */
public class MessageBodyInfo {

	private String type;
	private String msg;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
