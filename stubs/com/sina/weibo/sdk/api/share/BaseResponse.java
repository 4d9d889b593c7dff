// Stand-in for the Weibo SDK: how a share ended (errCode 0 done, 1 cancelled, 2 failed) and why.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	public String transaction;
}
