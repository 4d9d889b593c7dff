// Stand-in for the Weibo SDK: an image to share, by its local file path.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {

	public String imagePath;
}
