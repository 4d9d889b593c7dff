/*
 * Checks the free consultation flow. The first screen refuses a case with no photo and under ten
 * characters. A longer case goes to the confirm screen, which loads the cost in points. Submitting
 * it opens the chat with the case text, charges the user's points and records an order. A second
 * test starts on the confirm screen with the chat logged out and shows that the chat still opens
 * with the case.
 */
package com.garlalin.doctor;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.FreeConsultingActivity;
import com.garlalin.activity.FreeConsultingNextActivity;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A free consultation started on its own first screen (its photo picker has no starter): the case, the points, the chat with the case. */
@RunWith(RobolectricTestRunner.class)
public class FreeConsultingTest {

	@Test
	public void theCaseNeedsTenCharactersAndGoesWithThePointsToTheChat() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			SignedIn me = new SignedIn(server, "real_binded");
			FreeConsultingActivity form = Robolectric.buildActivity(FreeConsultingActivity.class).setup().get();
			((EditText) form.findViewById(R.id.consult_content)).setText("血糖偏高");
			while (shadowOf(app).getNextStartedActivity() != null);
			// "血糖偏高" has 4 characters and no photo is attached, so the toast refuses it and
			// nothing is started.
			form.findViewById(R.id.right_btn).performClick();
			assertEquals("请至少上传一张病历或填写10字以上病历描述", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(form).getNextStartedActivity());

			((EditText) form.findViewById(R.id.consult_content)).setText("餐后两小时血糖一直偏高");
			// "餐后两小时血糖一直偏高" has 11 characters, at least ten, so the form passes the text on as the
			// "content" extra.
			form.findViewById(R.id.right_btn).performClick();
			Intent next = shadowOf(form).getNextStartedActivity();
			assertEquals(FreeConsultingNextActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("餐后两小时血糖一直偏高", next.getStringExtra("content"));

			FreeConsultingNextActivity confirm = Robolectric.buildActivity(FreeConsultingNextActivity.class, next)
					.setup().get();
			TextView points = (TextView) confirm.findViewById(R.id.consult_point);
			SignedIn.waitFor("the points show", () -> "50积分".equals(points.getText().toString()));
			// The chat login comes after the points show and before the submit, so the submit
			// finds a chat session.
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);
			confirm.findViewById(R.id.btn_submit).performClick();
			// peek leaves the intent in place, so getNextStartedActivity below still returns it.
			SignedIn.waitFor("the chat opens", () -> shadowOf(confirm).peekNextStartedActivity() != null);
			Intent chat = shadowOf(confirm).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("餐后两小时血糖一直偏高", chat.getStringExtra("content"));
			// The point balance and the im_orders list on the server's user record show that the
			// submit charged points and recorded an order.
			assertEquals(70, me.user.point);
			assertFalse(me.user.list("im_orders").isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void withNoChatSessionTheCaseStillGoesToTheChatAfterLogin() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Application app = RuntimeEnvironment.getApplication();
			new SignedIn(server, "real_binded");
			// With no chat session, the submit has to log in before the chat opens.
			EMChatManager.getInstance().logout();
			FreeConsultingNextActivity confirm = Robolectric.buildActivity(FreeConsultingNextActivity.class,
					new Intent(app, FreeConsultingNextActivity.class).putExtra("content", "餐后两小时血糖一直偏高"))
					.setup().get();
			TextView points = (TextView) confirm.findViewById(R.id.consult_point);
			SignedIn.waitFor("the points show", () -> "50积分".equals(points.getText().toString()));
			while (shadowOf(app).getNextStartedActivity() != null);
			confirm.findViewById(R.id.btn_submit).performClick();
			// This test waits on the application's record of started activities, where the chat
			// intent appears once the login has completed.
			SignedIn.waitFor("the chat opens", () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent chat = shadowOf(app).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals("餐后两小时血糖一直偏高", chat.getStringExtra("content"));
		} finally {
			server.stop();
		}
	}
}
