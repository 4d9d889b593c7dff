/*
 * Drives the SMS-code login screen end to end against a ServerStub built fresh for each test.
 * askCode fills the phone field, taps the retry button, then polls until the server holds a code
 * and the success toast shows; enterCodeAndLogin types a code and taps login. Each test then reads
 * the outcome in three places: the activity the screen started, the "androidClient" shared
 * preferences, and the user rows kept through UserDBHelper. The guest cases first enter through
 * the just-look button and then log in with the phone, so the phone's account replaces the guest.
 */
package com.garlalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.LoginActivity;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Logging in on LoginActivity with a phone number and the SMS code the server made. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The server's store already knows this phone; its patient id and nickname are what a
	 * successful login must leave in local storage.
	 */
	private static final String PHONE = "13800138000"; // the seeded account

	private ServerStub server;

	/**
	 * Each test gets its own ServerStub, and JUnit runs tearDown even after a failed assertion, so
	 * the stub is always stopped.
	 */
	@Before
	public void setUp() throws Exception {
		server = new ServerStub().start(0).pointApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls at most 100 times with a 50 ms sleep, about 5 seconds in all. After each sleep it runs
	 * the pending main-looper tasks, so callbacks posted from background work reach the UI. It
	 * returns quietly when time runs out, so callers assert the condition themselves afterwards.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Types the phone, asks for a code and waits until the server has made one. */
	private LoginActivity askCode(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_input)).setText(phone);
		login.findViewById(R.id.retry).performClick();
		// Both halves are needed, because the code can exist on the server before the screen has
		// shown its toast.
		await(() -> server.lastSmsCode(phone) != null && "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// This fails when the wait above timed out without the success toast.
		assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
		return login;
	}

	private void enterCodeAndLogin(LoginActivity login, String code) {
		((EditText) login.findViewById(R.id.login_msg)).setText(code);
		CheckBox agreement = (CheckBox) login.findViewById(R.id.check_agreement);
		// The agreement box is ticked only while the login button is disabled; an enabled button
		// is clicked as it is.
		if (!login.findViewById(R.id.login_btn).isEnabled()) {
			agreement.setChecked(true);
		}
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void smsCodeLogsInAndLandsOnMainWithProfileStored() throws Exception {
		LoginActivity login = askCode(PHONE);
		String code = server.lastSmsCode(PHONE);
		enterCodeAndLogin(login, code);
		// peek leaves the intent queued for the getNextStartedActivity call below, which consumes
		// it.
		await(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("no screen opened after login", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogin", false));
		assertTrue(login.isFinishing());

		// Mode 0 is Context.MODE_PRIVATE. Every test that checks what login stored reads this same
		// file name.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", 0);
		String patientId = prefs.getString("patient_id", "");
		assertEquals(server.store().userByPhone(PHONE).patientId, patientId);
		assertFalse(prefs.getString("token", "").isEmpty());
		assertEquals(PHONE, prefs.getString("phone_number", ""));
		UserProfileInfo user = UserDBHelper.getUser(patientId, login);
		assertNotNull(user);
		assertEquals("老王", user.getNickname());
		// A successful login consumes the code, so the server no longer reports one for the phone.
		assertNull("the code is used up", server.lastSmsCode(PHONE));

		// The main screen stays up for the stored user: it doesn't send them back to log in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// MainActivity is started with the login's own intent, including isLogin=true. It may
		// start nothing at all, or anything other than LoginActivity.
		Intent fromMain = shadowOf(main).getNextStartedActivity();
		assertTrue(fromMain == null || !LoginActivity.class.getName().equals(fromMain.getComponent().getClassName()));
		assertFalse(main.isFinishing());
	}

	@Test
	public void wrongCodeShowsTheMessageAndStaysOnLogin() throws Exception {
		LoginActivity login = askCode(PHONE);
		String code = server.lastSmsCode(PHONE);
		// This always differs from the real code: if the server made 000000 the test sends 111111,
		// otherwise it sends 000000.
		String wrong = code.equals("000000") ? "111111" : "000000";
		enterCodeAndLogin(login, wrong);
		await(() -> "请输入正确的验证码。".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("请输入正确的验证码。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", 0);
		// A rejected code stores no patient id, so the default empty string comes back.
		assertEquals("", prefs.getString("patient_id", ""));
		// A failed attempt leaves the code unconsumed.
		assertEquals("the right code still works", code, server.lastSmsCode(PHONE));
	}

	@Test
	public void guestLooksInAndLaterLogsInWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The just-look button creates a guest account without a phone, and the screen finishes
		// once the guest is set up.
		login.findViewById(R.id.just_look).performClick();
		await(login::isFinishing);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("no screen opened for the guest", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", 0);
		String guestId = prefs.getString("patient_id", "");
		// The guest's status must agree between the server store and the local database.
		assertEquals("instant_logged", server.store().userByPatientId(guestId).status);
		assertEquals("instant_logged", UserDBHelper.getUser(guestId, login).getStatus());

		// The guest logs in with the seeded phone: the login screen takes the guest path
		// (myself/mobile_num_authenticate) and the phone's own account replaces the guest.
		LoginActivity again = askCode(PHONE);
		enterCodeAndLogin(again, server.lastSmsCode(PHONE));
		String owner = server.store().userByPhone(PHONE).patientId;
		// The lambda reads again on each poll. The second login screen finishes only after the
		// account switch completes.
		await(() -> again.isFinishing());
		assertTrue("the login screen stays open", again.isFinishing());
		assertEquals(owner, prefs.getString("patient_id", ""));
		assertNotNull(UserDBHelper.getUser(owner, again));
		// After the switch, only the phone owner's profile survives locally.
		assertNull("the guest's profile is wiped", UserDBHelper.getUser(guestId, again));
	}

	@Test
	public void guestWhoseChatIsNotConnectedLogsInWithTheSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.just_look).performClick();
		await(login::isFinishing);
		// Logs the chat SDK out after the guest login, so the phone login must complete without a
		// connected chat session.
		EMChatManager.getInstance().logout();

		LoginActivity again = askCode(PHONE);
		enterCodeAndLogin(again, server.lastSmsCode(PHONE));
		await(() -> again.isFinishing());
		assertTrue("the login screen stays open", again.isFinishing());
		assertEquals(server.store().userByPhone(PHONE).patientId,
				RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", 0).getString("patient_id", ""));
	}
}
