/*
 * Tests chat with a bound doctor against a stub server and the chat client's manager. The chat
 * opens from the doctor's profile, a sent text and a doctor's reply both show in order, and no
 * unread count builds up while the chat is open. Once the chat is destroyed, a new reply counts as
 * unread until the chat is opened again. A second test drops the chat connection before any screen
 * exists and checks the stored connection value and state.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.DoctorProfileActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat with my doctor: opened from the doctor's profile, a text sent and a doctor's reply show. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void sentTextAndDoctorsReplyShowAndTheReplyCountsUnreadWhileTheChatIsClosed() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, 1, RuntimeEnvironment.getApplication());
			DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class).putExtra("expert", doctor))
					.setup().get();
			// The chat is started from the profile through background work, so the loop below
			// waits for it.
			profile.findViewById(R.id.graphic_consultation).performClick();
			Intent open = null;
			// This waits up to 100 × 50 ms, about 5 s, running the main looper each time so posted
			// tasks can start the chat.
			for (int i = 0; i < 100 && open == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				open = shadowOf(profile).getNextStartedActivity();
			}
			assertNotNull("the profile opens the chat", open);
			assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

			// The controller is kept so the chat's lifecycle can be driven to destroy later.
			ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
			((EditText) chat.get().findViewById(R.id.chat_input)).setText("医生您好，我最近血糖偏高");
			chat.get().findViewById(R.id.chat_send).performClick();
			// Running the looper lets the send's posted UI update reach the list before it is
			// read.
			ShadowLooper.idleMainLooper();
			assertEquals(list("医生您好，我最近血糖偏高"), shown(chat.get()));

			MyDoctorsTest.reply("doctor_1", "请把最近一周的血糖记录发给我");
			assertEquals(list("医生您好，我最近血糖偏高", "请把最近一周的血糖记录发给我"), shown(chat.get()));
			// The reply arrived while the chat was open, so it counts as read.
			assertEquals(0, EMChatManager.getInstance().getConversation("doctor_1").getUnreadMsgCount());

			// The chat goes through pause, stop and destroy, so the next reply finds no open
			// screen.
			chat.pause().stop().destroy();
			MyDoctorsTest.reply("doctor_1", "记得按时服药");
			assertEquals(1, EMChatManager.getInstance().getConversation("doctor_1").getUnreadMsgCount());
			// The total across all conversations must be 1, so the reply counted once.
			assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());

			ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, open).setup();
			// A fresh chat built from the same intent shows the full history in order, and opening
			// it clears the unread count.
			assertEquals(list("医生您好，我最近血糖偏高", "请把最近一周的血糖记录发给我", "记得按时服药"), shown(again.get()));
			assertEquals(0, EMChatManager.getInstance().getConversation("doctor_1").getUnreadMsgCount());
			again.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	@Test
	public void theChatConnectingAndDroppingBeforeAnyScreenOpensLeavesTheAppRunning() {
		// Login and disconnect run with no activity created, to show the app keeps running in that
		// case.
		EMChatManager.getInstance().login("patient_1", "secret", null);
		EMChatManager.getInstance().disconnect(-1001);
		ShadowLooper.idleMainLooper();
		// The value under the key onnection must be 2 after the drop.
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", 0).getInt("onnection", 0));
		assertEquals(false, EMChatManager.getInstance().isConnected());
	}

	/** The texts the conversation list shows, in order. */
	private static List<String> shown(ChatActivity chat) {
		ListView view = (ListView) chat.findViewById(R.id.chat_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			android.view.View row = view.getAdapter().getView(i, null, view);
			// A row counts as sent when its right-hand layout is visible. Its text is then read
			// from right_text, otherwise from left_text.
			boolean sent = row.findViewById(R.id.right_layout).getVisibility() == android.view.View.VISIBLE;
			texts.add(((TextView) row.findViewById(sent ? R.id.right_text : R.id.left_text)).getText().toString());
		}
		return texts;
	}

	private static List<String> list(String... texts) {
		// A fixed-size list view of the arguments, compared by equals against the texts shown.
		return java.util.Arrays.asList(texts);
	}
}
