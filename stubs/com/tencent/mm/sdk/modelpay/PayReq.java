// Stand-in for the WeChat SDK: a WeChat pay request (what the order server signed). Handed to
// IWXAPI.sendReq it is only kept: no payment is made.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
