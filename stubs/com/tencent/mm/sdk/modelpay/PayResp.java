// Stand-in for the WeChat SDK: WeChat's answer to a pay request (its code in BaseResp.errCode).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
