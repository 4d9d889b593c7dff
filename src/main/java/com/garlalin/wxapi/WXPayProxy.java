/*
 * Builds one WeChat PayReq per transaction and sends it: init reads the transaction into a
 * request, and startPay registers the app id and hands that request to WeChat. A single shared
 * instance keeps the last context and the last request, so init must come before startPay, and a
 * second init replaces the first request.
 */
package com.garlalin.wxapi;

import android.content.Context;

import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstSysConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a WeChat payment for a TransactionInfo. The transaction's tradeId is the certificate
 * that the order server signed: a JSON object with WeChat's app pay fields appid, partnerid,
 * prepayid, package, noncestr, timestamp and sign. A tradeId that is not such JSON is taken as
 * the prepay id alone. The result comes back to the WeChat pay entry activity, not here.
 */
public class WXPayProxy {

	private static WXPayProxy instance;

	private Context context;
	private PayReq request;

	private WXPayProxy(Context context) {
		this.context = context;
	}

	/**
	 * The one proxy, now bound to context.
	 */
	public static synchronized WXPayProxy getInstance(Context context) {
		// Every call rebinds the context, so startPay uses the one from the latest getInstance.
		if (instance == null) {
			instance = new WXPayProxy(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Builds the pay request from the transaction; the order number goes along as extData.
	 */
	public void init(TransactionInfo transaction) {
		PayReq req = new PayReq();
		req.appId = ConstSysConfig.APP_ID;
		String certificate = transaction.getTradeId();
		JSONObject json = null;
		if (certificate != null) {
			// A null or non-JSON tradeId leaves json null and falls through to the prepay-id-only
			// branch below.
			try {
				json = new JSONObject(certificate);
			} catch (JSONException e) {
				json = null;
			}
		}
		if (json != null) {
			// Missing fields come out null, with two exceptions: appid falls back to the
			// configured id, and package defaults to the fixed value also used in the else branch.
			req.appId = json.optString("appid", req.appId);
			req.partnerId = json.optString("partnerid", null);
			req.prepayId = json.optString("prepayid", null);
			req.packageValue = json.optString("package", "Sign=WXPay");
			req.nonceStr = json.optString("noncestr", null);
			req.timeStamp = json.optString("timestamp", null);
			req.sign = json.optString("sign", null);
		} else {
			req.prepayId = certificate;
			req.packageValue = "Sign=WXPay";
		}
		req.extData = transaction.getOrder_sn();
		request = req;
	}

	/**
	 * Hands the request built by init to WeChat. Returns whether WeChat took it; false also when
	 * init was not called.
	 */
	public boolean startPay() {
		if (request == null) {
			return false;
		}
		// The app id is the one the certificate named, if any, both for registering and for
		// sending.
		IWXAPI api = WXAPIFactory.createWXAPI(context, request.appId, false);
		api.registerApp(request.appId);
		return api.sendReq(request);
	}
}
