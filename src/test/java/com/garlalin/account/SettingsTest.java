/*
 * Runs several account screens against an account from Account.signIn and the ServerStub's store.
 * It covers the relatives list with its form and relation picker, the joined projects list, and
 * the About screen's update check, driven by editing the version in the store's seed. It also
 * covers the home screen's saved ads and module config, feedback with an uploaded photo, and two
 * small picker screens. Child screens are built from the intent their parent started, and
 * Account.answer hands their result back. Server-driven state is polled with Account.await and
 * then compared with the store's lists, such as relatives and feedbacks.
 */
package com.garlalin.account;

import static com.garlalin.account.Account.answer;
import static com.garlalin.account.Account.await;
import static com.garlalin.account.Account.nextStarted;
import static com.garlalin.account.Account.open;
import static com.garlalin.account.ProfileTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.AboutActivity;
import com.garlalin.activity.FeedbackActivity;
import com.garlalin.activity.FolkInfoActivity;
import com.garlalin.activity.FolkRelationActivity;
import com.garlalin.activity.MyFolksActivity;
import com.garlalin.activity.MyProjectActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.tool.SelectHourMinActivity;
import com.garlalin.activity.tool.SingleChoiceActivity;
import com.garlalin.database.AdvertDBHelper;
import com.garlalin.database.CustomTypeDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Relatives, my projects, the update check with ads and module config, feedback and two pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
	 * Counts data rows without header and footer views. It returns 0 while no adapter is set, so
	 * polls can start before the list loads.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Saves the relative form and hands its result back to the list. */
	private static void save(MyFolksActivity folks, Intent started, FolkInfoActivity form) throws Exception {
		// The failure message carries the latest toast, which shows why the form refused to save.
		// The result is handed back only once the form has finished.
		form.findViewById(R.id.right_btn).performClick();
		assertTrue("form not saved: " + ShadowToast.getTextOfLatestToast(), await(form::isFinishing));
		answer(folks, started, form);
	}

	@Test
	public void relativesAreAddedEditedAndDeleted() throws Exception {
		Store.User u = Account.signIn(server);
		MyFolksActivity folks = Robolectric.buildActivity(MyFolksActivity.class).setup().get();
		ListView list = (ListView) folks.findViewById(R.id.folks_list);

		// Adding a relative opens the form for a new entry, and it shows the default relation.
		folks.findViewById(R.id.add_folks).performClick();
		Intent started = shadowOf(folks).getNextStartedActivity();
		FolkInfoActivity form = open(started, FolkInfoActivity.class);
		assertEquals("爸爸", ((TextView) form.findViewById(R.id.role_name)).getText().toString());
		form.findViewById(R.id.relations_layout).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		FolkRelationActivity relation = open(pick, FolkRelationActivity.class);
		ListView relations = (ListView) relation.findViewById(R.id.relation_list);
		assertEquals("妈妈", relations.getAdapter().getItem(1));
		// Position and id 1 pick the second relation; answer returns it to the form in place of
		// the default.
		relations.performItemClick(null, 1, 1);
		answer(form, pick, relation);
		((EditText) form.findViewById(R.id.mobile)).setText("13700137000");
		// Toggling the glucose switch turns its SMS reminder on, while the medicine reminder keeps
		// its default of off.
		form.findViewById(R.id.glucose_exception_togglebtn).performClick();
		save(folks, started, form);

		// The list refreshes from the server after the form's result, and the store then holds
		// exactly this relative.
		assertTrue(await(() -> rows(list) == 1));
		JsonObject kept = u.list("relatives").get(0).getAsJsonObject();
		assertEquals("妈妈", kept.get("role_name").getAsString());
		assertEquals("13700137000", kept.get("mobile_num").getAsString());
		assertTrue(kept.get("glucose_sms_reminder").getAsBoolean());
		assertFalse(kept.get("medicine_sms_reminder").getAsBoolean());

		// edit: the row opens the form with the relative
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Clicking the row starts the form for that relative, prefilled with its saved mobile.
		started = shadowOf(folks).getNextStartedActivity();
		form = open(started, FolkInfoActivity.class);
		assertEquals("13700137000", ((EditText) form.findViewById(R.id.mobile)).getText().toString());
		((EditText) form.findViewById(R.id.mobile)).setText("13700137001");
		form.findViewById(R.id.forget_medication_togglebtn).performClick();
		save(folks, started, form);
		assertTrue(await(() -> "13700137001".equals(u.list("relatives").get(0).getAsJsonObject().get("mobile_num").getAsString())));
		// There is still one entry, because saving an opened relative updates it instead of adding
		// another.
		assertEquals(1, u.list("relatives").size());
		assertTrue(u.list("relatives").get(0).getAsJsonObject().get("medicine_sms_reminder").getAsBoolean());

		// delete, after the confirmation
		assertTrue(await(() -> rows(list) == 1));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		started = shadowOf(folks).getNextStartedActivity();
		FolkInfoActivity last = open(started, FolkInfoActivity.class);
		last.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.ok).performClick();
		// Deleting needs the dialog's ok. The form then finishes, and its result makes the list
		// reload empty.
		assertTrue(await(last::isFinishing));
		answer(folks, started, last);
		assertTrue(await(() -> rows(list) == 0));
		assertEquals(0, u.list("relatives").size());
	}

	@Test
	public void myProjectsListTheJoinedProjectsAndOpenTheirPage() throws Exception {
		Account.signIn(server);
		MyProjectActivity projects = Robolectric.buildActivity(MyProjectActivity.class).setup().get();
		ListView list = (ListView) projects.findViewById(R.id.project_list);
		// One joined project is expected, and its row opens the project page in WebViewActivity.
		assertTrue(await(() -> rows(list) == 1));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent page = nextStarted(projects);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://work.health-app.example/projects/1", page.getStringExtra("url"));
	}

	@Test
	public void updateCheckAndTheHomeScreensAdsAndModuleConfig() throws Exception {
		Store.User u = Account.signIn(server);
		// The update check answers with the version in the store's seed, so editing it here
		// changes what the next check finds.
		JsonObject android = server.store().seed().getAsJsonObject("version").getAsJsonObject("android");
		android.addProperty("version", "2.12.0");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View tip = about.findViewById(R.id.new_version_tip);
		// A newer version shows the badge as soon as the screen opens, before any tap.
		assertTrue("no new-version badge", await(() -> tip.getVisibility() == View.VISIBLE));
		about.findViewById(R.id.check_for_updates).performClick();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// Compares the dialog's title with the app's software_update string.
		assertEquals(about.getString(R.string.software_update),
				((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.title)).getText().toString());

		// With the version lowered, the next check shows new_version_toast instead of a dialog and
		// hides the badge.
		android.addProperty("version", "2.11.7");
		ShadowDialog.getLatestDialog().dismiss();
		about.findViewById(R.id.check_for_updates).performClick();
		assertTrue(await(() -> about.getString(R.string.new_version_toast).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, tip.getVisibility());

		// the home screen keeps the ads and the module config of the server
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsonArray ads = server.store().seedArray("ads");
		// One ad row per seeded ad must be saved under the account's patient id, which is read as
		// an int.
		assertTrue("ads not kept", await(() -> AdvertDBHelper.queryUserInfos(main, Integer.parseInt(u.patientId)).size() == ads.size()));
		assertTrue(await(() -> CustomTypeDBHelper.getCustomTypeList(main).size() == server.store().seedArray("modules").size()));
		// The ad refresh records in the shared preferences the user id it ran for.
		assertEquals(u.userId, Account.prefs().getInt("ad_update_user_id", 0));
	}

	@Test
	public void anUpdateIsDownloaded() throws Exception {
		Account.signIn(server);
		server.store().seed().getAsJsonObject("version").getAsJsonObject("android").addProperty("version", "2.12.0");
		// a device with its storage mounted and free space on it
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100, 100, 100);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(await(() -> about.findViewById(R.id.new_version_tip).getVisibility() == View.VISIBLE));
		about.findViewById(R.id.check_for_updates).performClick();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// Confirming the dialog downloads the package and starts ACTION_VIEW on the saved file.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
		Intent install = Account.nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The saved file's bytes must match what the server serves for that version.
		assertEquals("stand-in package of version 2.12.0",
				new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void feedbackWithAPhotoIsSent() throws Exception {
		Store.User u = Account.signIn(server);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Sending with empty content only shows a toast and sends nothing.
		feedback.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView photos = (GridView) feedback.findViewById(R.id.feedback_photo);
		// The grid's last cell is the add-photo cell, at position count minus 1.
		int add = photos.getAdapter().getCount() - 1;
		photos.performItemClick(null, add, add);
		Intent pick = shadowOf(feedback).getNextStartedActivity();
		assertNotNull(pick);
		// The picked photo's path comes back in photo_path. The screen uploads it, and the store
		// keeps it as feedback/fb-1.
		shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		assertTrue("photo not uploaded", await(() -> server.store().file("feedback/fb-1") != null));
		// the screen takes the upload's answer: the photo's cell joins the grid
		assertTrue(await(() -> photos.getAdapter().getCount() == add + 2));

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("血糖图表希望能按周显示");
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText("wang@example.com");
		// The feedback goes out with the uploaded image's id, the typed contact as email and the
		// account's phone, and the screen finishes after sending.
		feedback.findViewById(R.id.right_btn).performClick();
		assertTrue(await(() -> u.list("feedbacks").size() == 1));
		JsonObject kept = u.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("血糖图表希望能按周显示", kept.get("content").getAsString());
		assertEquals("wang@example.com", kept.get("email").getAsString());
		assertEquals(Account.PHONE, kept.get("mobile_num").getAsString());
		assertEquals("fb-1", kept.getAsJsonArray("feedback_images").get(0).getAsString());
		assertTrue(await(feedback::isFinishing));
	}

	@Test
	public void hourMinuteAndSingleChoicePickersReturnWhatCallersRead() throws Exception {
		Account.signIn(server);
		// name passes through unchanged and value gives the starting time. The result echoes name,
		// so a caller can tell which field it asked for.
		Intent in = new Intent().putExtra("name", 3).putExtra("value", "07:05");
		SelectHourMinActivity time = Robolectric.buildActivity(SelectHourMinActivity.class, in).setup().get();
		choose((NumberPicker) time.findViewById(R.id.hour_picker), 21);
		choose((NumberPicker) time.findViewById(R.id.min_picker), 30);
		time.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
		// The two wheels come back formatted as HH:mm, so 21 and 30 give 21:30.
		assertEquals("21:30", shadowOf(time).getResultIntent().getStringExtra("value"));
		assertEquals(3, shadowOf(time).getResultIntent().getIntExtra("name", -1));

		SingleChoiceActivity single = Robolectric.buildActivity(SingleChoiceActivity.class,
				new Intent().putExtra("title", "用药频率")).setup().get();
		RadioButton two = (RadioButton) single.findViewById(R.id.frequency_two_rb);
		two.performClick();
		single.findViewById(R.id.right_btn).performClick();
		// The result's choices extra holds the chosen button's text, trimmed.
		assertEquals(two.getText().toString().trim(), shadowOf(single).getResultIntent().getStringExtra("choices"));
	}
}
