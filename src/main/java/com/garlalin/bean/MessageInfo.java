/*
 * Holds one chat message: sender, receiver, send time and an ordered list of body parts.
 */
package com.garlalin.bean;

import java.util.List;

/**
 * 聊天消息，由 Gson 从最近消息列表解析，timestamp 为秒
 */
public class MessageInfo {

	private String from;
	private String to;
	/**
	 * Multiply by 1000 before handing it to java.util.Date or other millisecond time APIs.
	 */
	private long timestamp;
	private List<MessageBodyInfo> bodies;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public List<MessageBodyInfo> getBodies() {
		return bodies;
	}

	public void setBodies(List<MessageBodyInfo> bodies) {
		this.bodies = bodies;
	}
}
