// Stand-in for the easemob chat SDK: the folders of chat files, under the app's files dir
// (<files>/chat/image for images); they are made when asked for.
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		File dir = new File(new File(EMChat.getInstance().getAppContext().getFilesDir(), "chat"), "image");
		dir.mkdirs();
		return dir;
	}
}
