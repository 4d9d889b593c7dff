/*
 * Follows a guest who signs in with WeChat. The guest session comes from the login screen's
 * just_look button. The WeChat round trip is acted out in three steps: BlankActivity is opened,
 * WXEntryActivity gets a successful SendAuth reply with a code the server knows, and the blank
 * screen is resumed. The test then expects the profile screen next, the guest's patient id and
 * token kept, and the server's user tied to the WeChat openid.
 */
package com.garlalin.account;

import android.content.Intent;

import com.garlalin.R;
import com.garlalin.activity.BlankActivity;
import com.garlalin.activity.InitUserInfoActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.garlalin.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.garlalin.account.Account.await;
import static com.garlalin.account.Account.clearStarted;
import static com.garlalin.account.Account.localUser;
import static com.garlalin.account.Account.nextStarted;
import static com.garlalin.account.Account.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A guest signs in with WeChat: the guest's own account takes the WeChat account on. */
@RunWith(RobolectricTestRunner.class)
public class GuestWeChatTest {

	private ServerStub server;

	@Before
	public void setUp() throws Exception {
		server = new ServerStub().start(0).pointApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void guestTurnsIntoTheWeChatAccount() throws Exception {
		LoginActivity look = Robolectric.buildActivity(LoginActivity.class).setup().get();
		look.findViewById(R.id.just_look).performClick();
		assertTrue(await(look::isFinishing));
		// The guest's id and token, kept to compare after the WeChat sign-in.
		String guest = prefs().getString("patient_id", "");
		String token = prefs().getString("token", "");
		assertEquals("instant_logged", localUser().getStatus());

		// the guest opens the login screen and takes the WeChat tile; WeChat answers with a code
		server.registerWeixinCode("auth-guest", "wx-guest", "微信小李");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Drops whatever the login screen started on creation, so nextStarted sees the screen the
		// tile opens.
		clearStarted(login);
		login.findViewById(R.id.line_wechat).performClick();
		Intent blank = nextStarted(login);
		assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
		ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class, blank).setup();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.code = "auth-guest";
		// Delivers WeChat's success reply carrying the code, as WeChat's app would.
		wx.onResp(resp);

		clearStarted(controller.get());
		// Paused and resumed as when WeChat hands control back; the next screen is expected only
		// after that.
		controller.pause().resume();
		Intent next = nextStarted(controller.get());
		assertNotNull("no screen after the WeChat sign-in", next);
		// no longer a guest: the account's profile is to fill in first
		assertEquals(InitUserInfoActivity.class.getName(), next.getComponent().getClassName());

		// the same account, now holding the WeChat account and no longer a guest
		assertEquals(guest, prefs().getString("patient_id", ""));
		assertEquals(token, prefs().getString("token", ""));
		Store.User u = server.store().userByPatientId(guest);
		// A lookup by openid finds the same user, so no second account was created.
		assertEquals(u, server.store().userByOpenid("wx-guest"));
		assertEquals("init", u.status);
		assertEquals("init", localUser().getStatus());
		assertEquals("微信小李", localUser().getNickname());
	}
}
