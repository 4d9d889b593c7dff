// Stand-in for the Weibo SDK: the app's handle on Weibo sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Declares only these five calls; the SDK's interface also has isWeiboAppInstalled.
 */
public interface IWeiboShareAPI {

	boolean registerApp();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

	boolean isWeiboAppSupportAPI();

	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);

	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener);
}
