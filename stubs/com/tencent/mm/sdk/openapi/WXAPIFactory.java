// Stand-in for the WeChat SDK: makes the IWXAPI handle. There is no WeChat on this host: the handle
// answers that WeChat is not installed, keeps each request it is given (getSentRequests) and
// returns false for it, and finds in an Intent only a pay answer (one that payAnswer(code) made, as
// WeChat would open the pay entry screen), handed to onResp as a PayResp; no sign-in, share or
// payment succeeds by itself. When a test puts a WeChat package (com.tencent.mm) on the device, sendReq
// returns true (the request was handed on), so WeChat's answer can then be handed to the app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
	private static final String PAY_ERR_CODE = "pay_err_code";

	/** The Intent with which WeChat would open the pay entry screen: 0 paid, -1 failed, -2 cancelled. */
	public static Intent payAnswer(int errCode) {
		return new Intent().putExtra(PAY_ERR_CODE, errCode);
	}

	/**
	 * checkSignature is ignored, so no WeChat signature is ever checked.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context, appId);
	}

	/** The requests handed to sendReq, oldest first. */
	public static synchronized List<BaseReq> getSentRequests() {
		return new ArrayList<BaseReq>(sentRequests);
	}

	private static class StandInWXAPI implements IWXAPI {

		private final Context context;
		private String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always false, even when sendReq finds the com.tencent.mm package; the SDK checks for
			// the installed package here.
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				sentRequests.add(req);
			}
			try {
				return context != null && context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent != null && intent.hasExtra(PAY_ERR_CODE)) {
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(PAY_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
			return false;
		}
	}
}
