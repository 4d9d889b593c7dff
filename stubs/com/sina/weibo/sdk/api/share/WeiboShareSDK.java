// Stand-in for the Weibo SDK: makes the IWeiboShareAPI handle. There is no Weibo client and no
// network on this host: the handle answers that no client supports sharing, keeps each share
// request (getSentRequests) and lets none succeed: a direct send returns false, a send with web
// sign-in fails through the listener's onWeiboException, and no answer is found in an Intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {

	private static final List<SendMessageToWeiboRequest> sentRequests = new ArrayList<SendMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// The context and app key are ignored, and every handle adds to the one shared list of
		// kept requests.
		return new StandInWeiboShareAPI();
	}

	/** The share requests handed to sendRequest, oldest first. */
	public static synchronized List<SendMessageToWeiboRequest> getSentRequests() {
		return new ArrayList<SendMessageToWeiboRequest>(sentRequests);
	}

	private static synchronized void keep(SendMessageToWeiboRequest request) {
		sentRequests.add(request);
	}

	private static class StandInWeiboShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			return false;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
			keep(request);
			return false;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			keep(request);
			if (listener != null) {
				listener.onWeiboException(new WeiboException("no network: Weibo can't be reached"));
			}
			return false;
		}
	}
}
