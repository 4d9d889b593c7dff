/*
 * Checks two profile flows against the server store and the locally kept user. In the first, a new
 * WeChat openid logs in through SignInTest and lands on InitUserInfoActivity. Its six rows are
 * filled: one typed in place and four through picker activities opened from the rows, each
 * picker's result handed back with Account.answer. In the second, nickname, name and avatar are
 * edited from PersonalProfileActivity, and each editor's result is followed back with polling
 * until the server store and the local user agree.
 */
package com.garlalin.account;

import static com.garlalin.account.Account.answer;
import static com.garlalin.account.Account.await;
import static com.garlalin.account.Account.localUser;
import static com.garlalin.account.Account.nextStarted;
import static com.garlalin.account.Account.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.InitUserInfoActivity;
import com.garlalin.activity.NameInputActivity;
import com.garlalin.activity.PersonalProfileActivity;
import com.garlalin.activity.UserInfoNameActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.activity.tool.SelectFloatActivity;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.activity.tool.SelectStringActivity;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** The initial profile after the first login (with the value pickers it opens) and editing my profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private ServerStub server;

	@Before
	public void setUp() throws Exception {
		server = new ServerStub().start(0).pointApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * NumberPicker.setValue does not call the OnValueChangeListener. The private setValueInternal
	 * with notify true does, so the picker screen sees the value as if the user had scrolled to
	 * it. Through reflection, this depends on that method's name and parameter types in the
	 * framework the tests run on.
	 */
	static void choose(NumberPicker picker, int value) throws Exception {
		Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		set.setAccessible(true);
		set.invoke(picker, value, true);
	}

	/** Taps the form's row and returns the picker it opens. */
	private static <T extends Activity> T pick(InitUserInfoActivity init, ListView list, int row, Class<T> type,
			Intent[] started) {
		// Builds the row's view through the adapter and clicks it, so the click handler the
		// adapter attaches is what runs.
		list.getAdapter().getView(row, null, list).performClick();
		// started works as an out parameter, because the caller needs the intent to hand the
		// picker's result back.
		started[0] = shadowOf(init).getNextStartedActivity();
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return open(started[0], type);
	}

	@Test
	public void firstLoginFillsTheInitialProfileThroughThePickers() throws Exception {
		InitUserInfoActivity init = SignInTest.logInWithWeChat(server, "wx-openid-2", "微信小红");
		ListView list = (ListView) init.findViewById(R.id.content_list);
		// Six rows are expected. The adapter is set only after the form data arrives, so both
		// checks are polled.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));

		// 姓名 is typed in its row
		((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.content_edit)).setText("李小红");
		Intent[] started = new Intent[1];
		// 性别: the string picker returns the option's title
		SelectStringActivity gender = pick(init, list, 1, SelectStringActivity.class, started);
		// The picker returns the option's title. The server store then holds that choice as
		// "female".
		choose((NumberPicker) gender.findViewById(R.id.number_picker), 1);
		gender.findViewById(R.id.right_btn).performClick();
		assertEquals("女", shadowOf(gender).getResultIntent().getStringExtra("value"));
		answer(init, started[0], gender);
		// 出生日期: the date picker returns yyyy-MM-dd
		SelectDateActivity birthday = pick(init, list, 2, SelectDateActivity.class, started);
		((DatePicker) birthday.findViewById(R.id.date_picker)).updateDate(1985, 4, 20);
		// DatePicker months start at 0, so updateDate(1985, 4, 20) means May and the picker
		// returns 1985-05-20.
		birthday.findViewById(R.id.right_btn).performClick();
		assertEquals("1985-05-20", shadowOf(birthday).getResultIntent().getStringExtra("value"));
		answer(init, started[0], birthday);
		// 身高: the integer picker, from 170
		SelectIntegerActivity height = pick(init, list, 3, SelectIntegerActivity.class, started);
		// The integer picker opens at 170; 165 is what the server must record as height.
		choose((NumberPicker) height.findViewById(R.id.number_picker), 165);
		height.findViewById(R.id.right_btn).performClick();
		answer(init, started[0], height);
		// 体重: the one-decimal picker, from 60.0
		SelectFloatActivity weight = pick(init, list, 4, SelectFloatActivity.class, started);
		// The one-decimal picker has two wheels: 55 on the whole part and 5 on the tenths give
		// 55.5.
		choose((NumberPicker) weight.findViewById(R.id.integer_picker), 55);
		choose((NumberPicker) weight.findViewById(R.id.float_picker), 5);
		weight.findViewById(R.id.right_btn).performClick();
		assertEquals(55.5, shadowOf(weight).getResultIntent().getDoubleExtra("value", 0), 1e-9);
		answer(init, started[0], weight);

		// Saving the form sends all answers and opens MainActivity.
		init.findViewById(R.id.start).performClick();
		Intent next = nextStarted(init);
		assertNotNull("no home screen after the profile", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Store.User u = server.store().userByOpenid("wx-openid-2");
		assertEquals("李小红", u.name);
		// Filling the form moves the account to default_binded, on the server and locally.
		assertEquals("default_binded", u.status);
		// The answers are kept under profiles.init. Gender is stored as a code, not as the title
		// the picker showed.
		JsonObject answers = u.object("profiles").getAsJsonObject("init");
		assertEquals("female", answers.get("gender").getAsString());
		assertEquals("1985-05-20", answers.get("birthday").getAsString());
		assertEquals(165, answers.get("height").getAsInt());
		assertEquals(55.5, answers.get("weight").getAsDouble(), 1e-9);
		assertEquals("default_binded", localUser().getStatus());
	}

	@Test
	public void editingNicknameNameAndAvatarReachesTheServerAndTheStoredProfile() throws Exception {
		Store.User u = Account.signIn(server);
		PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
		assertEquals("老王", ((TextView) profile.findViewById(R.id.nick_name)).getText().toString());

		// Each editor returns through answer(). The server edit is awaited, since it arrives after
		// the result is handled.
		profile.findViewById(R.id.nick_name_layout).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		UserInfoNameActivity nick = open(started, UserInfoNameActivity.class);
		((EditText) nick.findViewById(R.id.nick_name_input)).setText("王大叔");
		nick.findViewById(R.id.right_btn).performClick();
		answer(profile, started, nick);
		assertTrue(await(() -> "王大叔".equals(u.nickname)));

		profile.findViewById(R.id.name_layout).performClick();
		started = shadowOf(profile).getNextStartedActivity();
		NameInputActivity name = open(started, NameInputActivity.class);
		((EditText) name.findViewById(R.id.name_input)).setText("王建民");
		name.findViewById(R.id.right_btn).performClick();
		answer(profile, started, name);
		// The name change must reach both the server store and the local user, and the nickname
		// set earlier must still be there.
		assertTrue(await(() -> "王建民".equals(u.name) && "王建民".equals(localUser().getName())));
		assertEquals("王大叔", localUser().getNickname());
		assertEquals("王建民", ((TextView) profile.findViewById(R.id.name)).getText().toString());

		// avatar: a picked photo, the crop screen's bitmap, then the upload
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		// An 8×8 PNG in the cache dir serves as the picked photo, and the same bitmap comes back
		// from the crop screen.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.findViewById(R.id.personal_img_layout).performClick();
		started = shadowOf(profile).getNextStartedActivity();
		// The first result gives the photo path. The screen then starts the crop action, whose
		// "data" extra carries the cropped bitmap.
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// The upload is done when the server's avatar url is set and the local user holds the same
		// url.
		assertTrue("avatar not uploaded", await(() -> !u.avatarUrl.isEmpty() && u.avatarUrl.equals(localUser().getAvatar_url())));
		assertTrue(u.avatarUrl.endsWith(".png"));
	}
}
