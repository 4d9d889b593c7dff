// Stand-in for the easemob chat SDK: chat settings; the file storage address is the folder of chat
// files under the app's files dir (there is no chat file server).
package com.easemob.chat;

import com.easemob.util.PathUtil;

public class EMChatConfig {

	private static final EMChatConfig instance = new EMChatConfig();

	public static EMChatConfig getInstance() {
		return instance;
	}

	public String getStorageUrl() {
		return PathUtil.getInstance().getImagePath().getParentFile().toURI().toString();
	}
}
