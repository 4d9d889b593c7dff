// Stand-in for the Alipay billing SDK: there is no Alipay on this host, so pay answers unpaid: a
// result whose resultStatus is 6001 (cancelled), in the "resultStatus={..};memo={..};result={..}"
// form the app parses. The order info is kept (getLastOrderInfo). Only a test's own call,
// setNextResultForTest, gives the next pay another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID_RESULT = "resultStatus={6001};memo={支付未完成};result={}";

	private static String nextResult;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			String result = nextResult != null ? nextResult : UNPAID_RESULT;
			nextResult = null;
			return result;
		}
	}

	/** For tests: the answer of the next pay call only. */
	public static synchronized void setNextResultForTest(String result) {
		nextResult = result;
	}

	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}
}
