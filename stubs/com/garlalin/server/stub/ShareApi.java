// Stand-in for the app's backend server (test and start use only): the report of a finished share.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.garlalin.server.stub.Router.Failure;

/**
 * user/shareSuccessCallBack: ShareActivity (QQ, Weibo) and WXEntryActivity (WeChat) report a share
 * that went out, {user_id, patient_id, share_content, share_platform, note}. The signed-in user's
 * list "shares" keeps each report, newest last; the reply's data is how many shares the user made.
 */
public class ShareApi implements ServerStub.Api {

	@Override
	public void register(Router r, Store s) {
		r.user("POST", "user/shareSuccessCallBack", q -> {
			String platform = q.str("share_platform");
			if (platform == null || platform.isEmpty()) {
				throw new Failure(1, "缺少分享平台");
			}
			JsonObject share = Json.obj("share_content", q.str("share_content"), "share_platform", platform, "note",
					q.str("note"), "time", System.currentTimeMillis());
			JsonArray mine = q.user.list("shares");
			mine.add(share);
			return mine.size();
		});
	}
}
