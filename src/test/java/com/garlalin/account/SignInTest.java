/*
 * Runs the sign-in screens under Robolectric against a local ServerStub, then checks what each
 * flow leaves behind in the stub's Store, the app's shared preferences and the local user
 * database. Each test gets its own server: setUp starts it and tearDown stops it, so accounts,
 * codes and tokens never carry from one test to the next. Background requests are waited on with
 * Account.await. Started screens are read with clearStarted and nextStarted, so a test empties the
 * queue before the step whose next screen it inspects. logInWithWeChat is static and takes the
 * server as a parameter, so it needs no SignInTest instance.
 */
package com.garlalin.account;

import static com.garlalin.account.Account.PHONE;
import static com.garlalin.account.Account.await;
import static com.garlalin.account.Account.clearStarted;
import static com.garlalin.account.Account.localUser;
import static com.garlalin.account.Account.nextStarted;
import static com.garlalin.account.Account.open;
import static com.garlalin.account.Account.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.garlalin.GarlalinApplication;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.AboutActivity;
import com.garlalin.activity.BindPhoneActivity;
import com.garlalin.activity.BlankActivity;
import com.garlalin.activity.InitUserInfoActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.SmsInputActivity;
import com.garlalin.bean.UserInfo;
import com.garlalin.database.UserDBHelper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Signing in with WeChat or a voice code, binding a phone and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * The per-test server; the tests and logInWithWeChat read accounts, codes and tokens from its
	 * store.
	 */
	private ServerStub server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. pointApp runs before any test builds an
		// activity, so every request the screens make reaches this server.
		server = new ServerStub().start(0).pointApp();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so the server does not outlive the test that started it.
		server.stop();
	}

	/**
	 * The login screen's WeChat tile opens BlankActivity; WeChat's answer reaches WXEntryActivity,
	 * and BlankActivity's next resume takes the code on: a new account whose profile is to fill.
	 */
	static InitUserInfoActivity logInWithWeChat(ServerStub server, String openid, String nickname) throws Exception {
		// The same string, auth-<openid>, goes into the WeChat response below, so the two must
		// match; for example, openid wx-openid-1 gives auth-wx-openid-1.
		server.registerWeixinCode("auth-" + openid, openid, nickname);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Emptying the queue here makes nextStarted return the intent from the tile's click rather
		// than one left from the screen's setup.
		clearStarted(login);
		login.findViewById(R.id.line_wechat).performClick();
		Intent blank = nextStarted(login);
		assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
		// BlankActivity is set up from the started intent so it is already resumed when the WeChat
		// answer arrives.
		ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class, blank).setup();

		// onResp is called directly with a successful answer: errCode 0 and the code registered
		// above.
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.code = "auth-" + openid;
		wx.onResp(resp);
		assertTrue(wx.isFinishing());

		// The queue is emptied again so that nextStarted sees only what the resume starts.
		clearStarted(controller.get());
		// Only this pause and resume, which come after the code was handed over, lead to the next
		// screen; if nothing is started, the assertion below fails.
		controller.pause().resume();
		Intent next = nextStarted(controller.get());
		assertNotNull("no screen after the WeChat login", next);
		assertEquals(InitUserInfoActivity.class.getName(), next.getComponent().getClassName());
		// open builds the profile screen from the intent, and the caller gets it back.
		return open(next, InitUserInfoActivity.class);
	}

	@Test
	public void weChatCodeLogsInANewAccountThatFillsItsProfileFirst() throws Exception {
		// The helper already asserts the screen sequence; the checks below cover what the login
		// stored.
		logInWithWeChat(server, "wx-openid-1", "微信小明");

		Store.User u = server.store().userByOpenid("wx-openid-1");
		assertNotNull(u);
		// The saved patient id and user id must belong to the account the stub created for this
		// openid; the defaults "" and 0 cannot match it.
		assertEquals(u.patientId, prefs().getString("patient_id", ""));
		assertEquals(u.userId, prefs().getInt("user_id", 0));
		// The saved token must be known to the store as a sign-in of this patient.
		assertNotNull(server.store().signedIn(u.patientId, prefs().getString("token", "")));
		assertEquals("微信小明", localUser().getNickname());
		// The local user keeps the WeChat nickname and the status init, which marks an account
		// whose profile is still to fill.
		assertEquals("init", localUser().getStatus());
	}

	@Test
	public void voiceCodeReplacesTheSmsCodeAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_input)).setText(PHONE);
		// Retry with PHONE entered asks the stub for an SMS code. The request does not finish
		// within the click, so await polls until the stub holds a code.
		login.findViewById(R.id.retry).performClick();
		assertTrue(await(() -> server.lastSmsCode(PHONE) != null));
		String sms = server.lastSmsCode(PHONE);

		// tell_validate opens a confirm dialog whose ok button asks for a voice code. The stub
		// keeps that code as the phone's latest, so the wait looks for a latest code that differs
		// from sms.
		login.findViewById(R.id.tell_validate).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.ok).performClick();
		assertTrue("no voice code made", await(() -> !sms.equals(server.lastSmsCode(PHONE))));
		String voice = server.lastSmsCode(PHONE);
		assertNotNull(voice);

		// Emptied so that only the successful login's intent is found later.
		clearStarted(login);
		((EditText) login.findViewById(R.id.login_msg)).setText(sms);
		// If the login button is disabled, the agreement box is ticked; if the button is already
		// enabled, the box is left as it is.
		if (!login.findViewById(R.id.login_btn).isEnabled()) {
			((CheckBox) login.findViewById(R.id.check_agreement)).setChecked(true);
		}
		login.findViewById(R.id.login_btn).performClick();
		// The old SMS code is refused once the voice code has replaced it, and the login screen
		// shows the wrong-code toast.
		assertTrue(await(() -> "请输入正确的验证码。".equals(ShadowToast.getTextOfLatestToast())));

		((EditText) login.findViewById(R.id.login_msg)).setText(voice);
		login.findViewById(R.id.login_btn).performClick();
		// Any screen started by the refused attempt would come out first here, so finding
		// MainActivity also shows that the refused attempt started nothing.
		Intent next = nextStarted(login);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The phone's account in the store is the one whose patient id the login saved.
		assertEquals(server.store().userByPhone(PHONE).patientId, prefs().getString("patient_id", ""));
	}

	@Test
	public void smsInputScreenTakesAVoiceCodeAndReturnsSignedIn() throws Exception {
		// The phone's first code is made directly in the store. The voice code must differ from
		// it, which is how the wait below tells the two apart.
		String first = server.store().sendCode(PHONE); // the caller asked for the code
		UserInfo info = new UserInfo();
		info.setUser_name(PHONE);
		SmsInputActivity sms = Robolectric.buildActivity(SmsInputActivity.class, new Intent().putExtra("info", info))
				.setup().get();
		// The screen receives the phone through the UserInfo in the info extra, and after setup
		// the phone is in prefs.
		assertEquals(PHONE, prefs().getString("phone_number", ""));

		// no_received_sms_code opens the same kind of confirm dialog as on the login screen; its
		// ok asks for a voice code.
		sms.findViewById(R.id.no_received_sms_code).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
		assertTrue("no voice code made", await(() -> !first.equals(server.lastSmsCode(PHONE))));
		((EditText) sms.findViewById(R.id.sms_input)).setText(server.lastSmsCode(PHONE));
		// next submits the latest code. The screen finishes only after the sign-in returns, so the
		// test waits for finishing.
		sms.findViewById(R.id.next).performClick();
		assertTrue(await(sms::isFinishing));

		// RESULT_OK tells the caller that the phone is now signed in.
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		Store.User u = server.store().userByPhone(PHONE);
		assertEquals(u.patientId, prefs().getString("patient_id", ""));
		assertNotNull(server.store().signedIn(u.patientId, prefs().getString("token", "")));
		// The local user must carry the nickname 老王, so the sign-in also stores the account's
		// profile locally.
		assertEquals("老王", localUser().getNickname());
	}

	@Test
	public void guestBindsANewPhoneWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// just_look signs in as a guest: the login screen finishes and the stub records an
		// instant_logged account under the saved patient id.
		login.findViewById(R.id.just_look).performClick();
		assertTrue(await(login::isFinishing));
		String guest = prefs().getString("patient_id", "");
		assertEquals("instant_logged", server.store().userByPatientId(guest).status);

		// A phone that another account holds is refused.
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.phone_input)).setText(PHONE);
		// Retry sends a code even for a phone that is taken; the refusal comes only when the code
		// is submitted.
		bind.findViewById(R.id.retry).performClick();
		assertTrue(await(() -> server.lastSmsCode(PHONE) != null));
		((EditText) bind.findViewById(R.id.sms_input)).setText(server.lastSmsCode(PHONE));
		bind.findViewById(R.id.next).performClick();
		assertTrue(await(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast())));
		// A refused bind keeps the screen open so another number can be entered.
		assertFalse(bind.isFinishing());

		// This number has no account yet. The same screen is reused, so the phone field is simply
		// overwritten.
		String phone = "13900139000";
		((EditText) bind.findViewById(R.id.phone_input)).setText(phone);
		bind.findViewById(R.id.retry).performClick();
		assertTrue(await(() -> server.lastSmsCode(phone) != null));
		((EditText) bind.findViewById(R.id.sms_input)).setText(server.lastSmsCode(phone));
		bind.findViewById(R.id.next).performClick();
		assertTrue(await(bind::isFinishing));

		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// Besides RESULT_OK, the result intent carries the status ok.
		assertEquals("ok", shadowOf(bind).getResultIntent().getStringExtra("status"));
		assertEquals(phone, prefs().getString("phone_number", ""));
		Store.User u = server.store().userByPatientId(guest);
		assertEquals(phone, u.mobileNum);
		// Binding gives the guest account the new phone and moves it from instant_logged to init.
		assertEquals("init", u.status);
		assertNull("the code is used up", server.lastSmsCode(phone));
	}

	@Test
	public void loggingOutClearsTheAccountAndLeadsToLogin() throws Exception {
		// Account.signIn puts a signed-in account in place, so there is a token, a user id and a
		// local user row for the logout to clear.
		Account.signIn(server);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Emptied so that the next started intent is the one the logout causes.
		clearStarted(about);

		// the chat server removes the account: the application's connection listener logs out
		EMChatManager.getInstance().disconnect(-1023);
		// Idling the main looper runs whatever the disconnect queued there; the checks below need
		// that to have happened.
		ShadowLooper.idleMainLooper();

		assertTrue(about.isFinishing());
		// Logout empties the token and sets user_id to 0. The default -1 proves the key was
		// written, not merely absent.
		assertEquals("", prefs().getString("token", ""));
		assertEquals(0, prefs().getInt("user_id", -1));
		// The local database no longer holds a user row for the account's patient id.
		assertNull(UserDBHelper.getUser(server.store().userByPhone(PHONE).patientId, RuntimeEnvironment.getApplication()));
		Intent main = nextStarted(about);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The logout extra is what the MainActivity built below receives.
		assertTrue(main.getBooleanExtra("logout", false));

		// Only create is run: MainActivity finishes itself there and starts LoginActivity.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).create().get();
		assertTrue(home.isFinishing());
		Intent next = nextStarted(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// the launcher started afresh from the home screen opens the login screen too
		home = Robolectric.buildActivity(MainActivity.class).create().get();
		// Without the logout extra, the signed-out state alone is enough for MainActivity to
		// finish and open the login screen.
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
