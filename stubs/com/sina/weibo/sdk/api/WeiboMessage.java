// Stand-in for the Weibo SDK: a message to share, holding one shared object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
