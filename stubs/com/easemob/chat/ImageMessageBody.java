// Stand-in for the easemob chat SDK: an image message's body: the local file of a sent image, or the
// remote and thumbnail addresses (and share secret) of a received one.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private String localUrl;
	private String remoteUrl;
	private String thumbnailUrl;
	private String secret;

	public ImageMessageBody(File localFile) {
		if (localFile != null) {
			localUrl = localFile.getAbsolutePath();
		}
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
