// Stand-in for the UnionPay billing SDK: there is no UnionPay payment screen on this host, so
// startPay only keeps the trade number and mode (getLastTradeNumber, getLastMode): no payment is
// made and no result comes back to the activity.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

	private static String lastTradeNumber;
	private static String lastMode;

	public static synchronized void startPay(Activity activity, String spId, String sysProvider, String tradeNumber,
			String mode) {
		lastTradeNumber = tradeNumber;
		lastMode = mode;
	}

	public static synchronized String getLastTradeNumber() {
		return lastTradeNumber;
	}

	public static synchronized String getLastMode() {
		return lastMode;
	}
}
