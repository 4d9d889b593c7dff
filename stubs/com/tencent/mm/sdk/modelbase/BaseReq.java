// Stand-in for the WeChat SDK: the common part of a request to WeChat (its transaction id).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
