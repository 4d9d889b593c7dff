/*
 * Checks the share screen for one link message sent to each target in turn, using the test doubles
 * of the WeChat, Weibo and QQ SDKs. Their sent-request lists are read to see what left the app.
 * The server stub runs for the whole test, and each share screen is built fresh with `share()`. A
 * success answer fed back through WeChat's entry activity or the Weibo screen's `onResponse` must
 * add one record to the user's "shares" list. A failed QQ share must not add one. SMS is checked
 * through the started intent.
 */
package com.garlalin.community;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.GridView;

import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ShareMessage;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a link to Moments, Weibo, QQ and SMS; a share that went out is reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The share's link, which the report's `share_content` and each platform's request must echo
	 * back.
	 */
	private static final String LINK = "https://work.medapp.example/app_writings/201";

	/**
	 * Builds a fresh share screen for a type-0 message. `HAS_SMS` set to true asks for the SMS
	 * entry in the grid.
	 */
	private static ShareActivity share() {
		ShareMessage msg = new ShareMessage();
		msg.setType(0);
		msg.setTitle("认识糖化血红蛋白");
		msg.setDesc("三个月的平均血糖");
		msg.setLink(LINK);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("SHARE_MSG", msg).putExtra("HAS_SMS", true);
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/**
	 * Registers a package with Robolectric's package manager, so the share screen finds the WeChat
	 * and QQ apps installed.
	 */
	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/**
	 * Taps the grid cell at index `platform`, using the index as the item id too. Index 1 is
	 * Moments, 2 Weibo, 3 QQ and 4 SMS.
	 */
	private static void tap(ShareActivity a, int platform) {
		((GridView) a.findViewById(R.id.gridView)).performItemClick(null, platform, platform);
	}

	@Test
	public void shareToMomentsWeiboQqAndSms() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member m = new Member(server);
			install("com.tencent.mm");
			install("com.tencent.mobileqq");

			// Moments: the link goes to WeChat's timeline; WeChat's answer "sent" is reported
			ShareActivity moments = share();
			// Five cells appear with both apps installed and `HAS_SMS` set.
			assertEquals(5, ((GridView) moments.findViewById(R.id.gridView)).getAdapter().getCount());
			// The stub's request list keeps entries from earlier shares. Taking its size first
			// makes `get(sent)` the request made by this tap.
			int sent = WXAPIFactory.getSentRequests().size();
			tap(moments, 1);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("认识糖化血红蛋白", req.message.title);
			// WeChat answers through its entry activity. `errCode` 0 means sent, so the activity
			// reports the share and finishes, and the test waits for that before reading the
			// store.
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
			SendMessageToWX.Resp done = new SendMessageToWX.Resp();
			done.errCode = 0;
			wx.onResp(done);
			Member.await(wx::isFinishing);
			assertEquals(1, m.user.list("shares").size());
			JsonObject report = m.user.list("shares").get(0).getAsJsonObject();
			assertEquals("wechat", report.get("share_platform").getAsString());
			assertEquals(LINK, report.get("share_content").getAsString());
			// The report's `note` carries the message's description.
			assertEquals("三个月的平均血糖", report.get("note").getAsString());

			// Weibo: the request carries the link card; Weibo's answer "sent" is reported
			ShareActivity weibo = share();
			// The Weibo request list also keeps earlier entries, so the size taken before the tap
			// indexes the new request.
			int weiboSent = WeiboShareSDK.getSentRequests().size();
			tap(weibo, 2);
			SendMessageToWeiboRequest wreq = WeiboShareSDK.getSentRequests().get(weiboSent);
			WebpageObject card = (WebpageObject) wreq.message.mediaObject;
			assertEquals(LINK, card.actionUrl);
			assertEquals("认识糖化血红蛋白", card.title);
			BaseResponse ok = new BaseResponse();
			ok.errCode = 0;
			weibo.onResponse(ok);
			Member.await(weibo::isFinishing);
			assertEquals(2, m.user.list("shares").size());
			assertEquals("sina", m.user.list("shares").get(1).getAsJsonObject().get("share_platform").getAsString());

			// QQ: the link card goes to QQ, which can't answer here: nothing is reported
			ShareActivity qq = share();
			// The QQ bundle taken after the tap is the one this share produced.
			int bundles = Tencent.getSharedBundles().size();
			tap(qq, 3);
			Bundle b = Tencent.getSharedBundles().get(bundles);
			assertEquals(LINK, b.getString("targetUrl"));
			assertEquals(1, b.getInt("req_type"));
			// No QQ answer arrives here, and the screen shows a toast starting with the
			// `share_failed` text. The share count stays at two.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(qq.getString(R.string.share_failed)));
			assertEquals(2, m.user.list("shares").size());

			// SMS: the message app opens with title, description and link as the text
			ShareActivity sms = share();
			// Pending starts from building the screen are drained, so the next started activity
			// read is the one the SMS tap opens.
			while (shadowOf(sms).getNextStartedActivity() != null) {
			}
			tap(sms, 4);
			Intent text = shadowOf(sms).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, text.getAction());
			assertEquals("vnd.android-dir/mms-sms", text.getType());
			// Title, description and link are joined with no separator to make the SMS body. The
			// share screen finishes once the SMS app is started.
			assertEquals("认识糖化血红蛋白三个月的平均血糖" + LINK, text.getStringExtra("sms_body"));
			assertTrue(sms.isFinishing());
		} finally {
			server.stop();
		}
	}
}
