/*
 * Checks the user's doctors on the first tab and on the all-messages screen. A doctor's reply,
 * delivered through EMChatManager, sets the row's last message and unread badge, the tab badge and
 * the new-message count, and opening the row starts the chat and clears the stored unread count.
 * For default_binded users, the tab's landing request is counted in the server log captured from
 * System.out. The product page's customer-service button is also checked. main and reply are
 * shared with KeepInStepTest.
 */
package com.garlalin.doctor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.MyConsultingActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My doctors on the first tab and in "all messages": last messages and unread counts from the chat. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {

	@Test
	public void aDoctorsReplyShowsOnTheTabAndItsRowAndOpeningTheChatClearsIt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			MainActivity main = main(app);
			LinearLayout doctors = (LinearLayout) main.findViewById(R.id.home_doctor_layout);
			// Both doctor rows are awaited because the list is filled from the server after the
			// screen is set up.
			SignedIn.waitFor("my doctors show", () -> row(doctors, "李华") != null && row(doctors, "赵敏") != null);
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);

			reply("doctor_1", "请按时测血糖");
			View li = row(doctors, "李华");
			// The reply fills in the row's last message and an unread count of 1, while 赵敏's row
			// keeps its badge hidden.
			assertEquals("请按时测血糖", text(li, R.id.tex_talk));
			assertEquals("1", text(li, R.id.unread_msg_number));
			assertEquals(View.GONE, row(doctors, "赵敏").findViewById(R.id.unread_msg_number).getVisibility());
			// texts collects only visible TextViews, so finding "1" means the tab's unread badge
			// is showing.
			assertTrue(texts(main.findViewById(R.id.frame_tabs)).contains("1"));
			assertEquals("1", ((TextView) main.findViewById(R.id.new_msg_num)).getText().toString());

			while (shadowOf(app).getNextStartedActivity() != null);
			li.performClick();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(1, ((ExpertInfo) open.getParcelableExtra("expert")).getId());
			// The stored unread count is read back after the click, so opening the chat must reset
			// it to 0.
			assertEquals(0, ExpertDBHelper.getExpert(me.user.patientId, 1, app).getUnread());
		} finally {
			server.stop();
		}
	}

	@Test
	public void allMessagesListsMyDoctorsWithTheirLastMessageAndOpensTheChat() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			MainActivity main = main(app);
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);
			reply("doctor_2", "下周复诊");

			while (shadowOf(app).getNextStartedActivity() != null);
			main.findViewById(R.id.look_all_doctor_layout).performClick();
			Intent all = shadowOf(app).getNextStartedActivity();
			assertEquals(MyConsultingActivity.class.getName(), all.getComponent().getClassName());
			MyConsultingActivity consulting = Robolectric.buildActivity(MyConsultingActivity.class, all).setup().get();
			ListView list = (ListView) consulting.findViewById(R.id.listview);
			// Three rows are expected: the two doctors and the customer service, not counting
			// header and footer views.
			SignedIn.waitFor("my doctors and the customer service are listed", () -> list.getAdapter().getCount()
					- list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
			// Stays -1 until 赵敏's row is found; the index counts from the header offset, so it can
			// be passed straight to performItemClick.
			int zhao = -1;
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				// Passing a null convertView makes the adapter build a fresh row for each
				// position.
				View row = list.getAdapter().getView(i, null, list);
				if (text(row, R.id.tex_name).startsWith("赵敏")) {
					zhao = i;
					assertEquals("下周复诊", text(row, R.id.tex_talk));
					assertEquals("1", text(row, R.id.unread_msg_number));
				}
			}
			assertTrue("赵敏 is listed", zhao >= 0);

			while (shadowOf(app).getNextStartedActivity() != null);
			list.performItemClick(null, zhao, 0);
			Intent chat = shadowOf(app).getNextStartedActivity();
			assertNotNull("the chat opens", chat);
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals(2, ((ExpertInfo) chat.getParcelableExtra("expert")).getId());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDefaultBoundUsersTabListsTheDoctorsAndStopsAsking() throws Exception {
		// log(true) makes the server print its requests to System.out, which is redirected below
		// so the landing requests can be counted.
		ServerStub server = new ServerStub().start(0).pointApp().log(true);
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		// Autoflush is on, so each printed request shows in the buffer right away.
		System.setOut(new java.io.PrintStream(log, true));
		try {
			new SignedIn(server, "default_binded");
			LinearLayout doctors = (LinearLayout) main(RuntimeEnvironment.getApplication()).findViewById(R.id.home_doctor_layout);
			SignedIn.waitFor("my doctors show", () -> row(doctors, "李华") != null && row(doctors, "赵敏") != null);
			// the tab asks on resume and once more when the packed info is back, then no more
			SignedIn.waitFor("the tab has asked twice", () -> log.toString().split("landing_with_doctors", -1).length == 3);
			// About 2 s of idling gives any further request time to arrive; the count must still
			// be 3.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(3, log.toString().split("landing_with_doctors", -1).length);
		} finally {
			// System.out is restored before the server stops, so later tests print normally even
			// if an assert failed.
			System.setOut(out);
			server.stop();
		}
	}

	@Test
	public void withNoBannersTheTabStopsAsking() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp().log(true);
		// An empty banner list is seeded, and the tab must still stop after its two requests.
		server.store().seed().add("doctor_banners", new com.google.gson.JsonArray());
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(log, true));
		try {
			new SignedIn(server, "default_binded");
			LinearLayout doctors = (LinearLayout) main(RuntimeEnvironment.getApplication()).findViewById(R.id.home_doctor_layout);
			SignedIn.waitFor("my doctors show", () -> row(doctors, "李华") != null);
			SignedIn.waitFor("the tab has asked twice", () -> log.toString().split("landing_with_doctors", -1).length == 3);
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(3, log.toString().split("landing_with_doctors", -1).length);
		} finally {
			System.setOut(out);
			server.stop();
		}
	}

	@Test
	public void theProductPagesCustomerServiceButtonOpensItsChat() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			android.app.Application app = RuntimeEnvironment.getApplication();
			new SignedIn(server, "default_binded");
			com.garlalin.activity.ProductDetailsActivity page = Robolectric.buildActivity(
					com.garlalin.activity.ProductDetailsActivity.class,
					new Intent(app, com.garlalin.activity.ProductDetailsActivity.class).putExtra("goods_id", 1)).setup().get();
			SignedIn.waitFor("the product shows", () -> page.getProduct() != null);
			while (shadowOf(app).getNextStartedActivity() != null);
			page.findViewById(R.id.customer_service).performClick();
			SignedIn.waitFor("the chat opens", () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent chat = shadowOf(app).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			// The customer-service chat opens with expert id 4.
			assertEquals(4, ((ExpertInfo) chat.getParcelableExtra("expert")).getId());
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds the main screen on tab 0 with isLogin set, which loads and shows the user's doctors.
	 */
	static MainActivity main(Context app) {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("init_tag", 0).putExtra("isLogin", true)).setup().get();
	}

	/** A doctor's reply delivered into the chat stand-in. */
	static void reply(String from, String text) throws InterruptedException {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		// The current time is set as the message time so the reply counts as the latest.
		message.setMsgTime(System.currentTimeMillis());
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(message);
		// The short sleep makes successive replies get later timestamps, and idling the main
		// looper runs the UI updates before the caller asserts.
		Thread.sleep(5);
		ShadowLooper.idleMainLooper();
	}

	/** The row of the doctor list whose name starts with name. */
	private static View row(LinearLayout doctors, String name) {
		// Children without a tex_name view are skipped; null is returned when no row's name starts
		// with name.
		for (int i = 0; i < doctors.getChildCount(); i++) {
			View row = doctors.getChildAt(i);
			if (row.findViewById(R.id.tex_name) != null && text(row, R.id.tex_name).startsWith(name)) {
				return row;
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the texts of all visible TextViews under view, depth first.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view is skipped with its whole subtree, so hidden badges are never
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
