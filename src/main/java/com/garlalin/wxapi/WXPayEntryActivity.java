/*
 * Receives WeChat's answer to a payment and shows nothing. A pay result's code is stored in the
 * static PayingActivity.WXPAY_FLAG for the payment screen to read, and the activity finishes on
 * any callback.
 */
package com.garlalin.wxapi;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.config.ConstSysConfig;

/**
 * Receives WeChat's pay result. It has no layout: the result code goes to
 * PayingActivity.WXPAY_FLAG, which the payment screen reads when it resumes.
 */
public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    @Override
    protected void setCurrentContentView() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Hands the launching intent to WeChat's API, which calls back onReq or onResp on this
        // handler.
        WXAPIFactory.createWXAPI(this, ConstSysConfig.APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    // -2:用户取消
    // -1:支付失败
    // 0:成功
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            PayingActivity.WXPAY_FLAG = resp.errCode;
        }
        finish();
    }
}
