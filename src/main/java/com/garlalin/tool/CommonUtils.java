/*
 * Produces short conversation-list summaries from chat messages using the chat library's message
 * types.
 */
package com.garlalin.tool;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * 聊天消息相关的公共方法
 */
public class CommonUtils {

	/**
	 * 消息摘要，用于会话列表的最后一条消息：a text message gives its text, an image "[图片]";
	 * any other kind (e.g. a command message) gives "". A null message gives "".
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message == null || message.getType() == null) {
			return "";
		}
		// Only TXT and IMAGE produce text; every other type reaches default and returns "".
		switch (message.getType()) {
		case TXT:
			MessageBody body = message.getBody();
			// A TXT message whose body is not a TextMessageBody gives "" instead of failing on the
			// cast.
			if (body instanceof TextMessageBody) {
				String text = ((TextMessageBody) body).getMessage();
				return text == null ? "" : text;
			}
			return "";
		case IMAGE:
			return "[图片]";
		default:
			return "";
		}
	}
}
