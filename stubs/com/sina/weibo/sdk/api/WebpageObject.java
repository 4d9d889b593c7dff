// Stand-in for the Weibo SDK: a web page to share: its address and default text.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String actionUrl;
	public String defaultText;
}
