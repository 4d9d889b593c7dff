/*
 * Exercises the clinic chat list and the chat picture viewer. Incoming chat messages are injected
 * through EMChatManager, then the real screens are driven under Robolectric. reply builds and
 * delivers a received text message, and pull plays a drag gesture on the list. position and row
 * find a doctor in the adapter behind the list's header wrapper. Every test starts a ServerStub
 * and a signed-in user first, and stops the stub in finally.
 */
package com.garlalin.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.ShowChatGalleryActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.fragment.ClinicChatListFragment;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.view.FixedViewPager;
import com.garlalin.view.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the doctors of my clinic, and a chat's pictures full screen. */
@RunWith(RobolectricTestRunner.class)
public class ClinicChatTest {

	@Test
	public void clinicDoctorsShowTheirLastReplyAndUnreadAndOpenTheChat() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			// Two replies from the same doctor, so the row is expected to show the later one as
			// the last message and an unread count of 2.
			reply("doctor_1", me.user.easemobAccount, "血糖记录收到了");
			reply("doctor_1", me.user.easemobAccount, "明天上午来复诊");

			final FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new ClinicChatListFragment())
					.commit();
			// The commit only runs when the main looper is idled; after that the fragment is
			// attached and its list can be found.
			ShadowLooper.idleMainLooper();
			final ListView list = (ListView) host.findViewById(R.id.listview);
			assertNotNull(list);
			// Signs into the chat account before the pull that reads the doctors and their last
			// messages.
			EMChatManager.getInstance().login(me.user.easemobAccount, me.user.easemobPassword, null);

			// pull the list down: doctors and last messages come from the server and the chat
			pull(list);
			// row is null until the doctor is listed, so this wait covers both the server fetch
			// and the last-message text appearing.
			SignedIn.waitFor("doctor_1 shows the last reply", () -> "明天上午来复诊".equals(row(list, "doctor_1", R.id.tex_talk)));
			// row returns an empty string when the badge is hidden, so this also checks that the
			// badge is visible.
			assertEquals("2", row(list, "doctor_1", R.id.unread_msg_number));

			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
			// Pending start requests are drained first so the next one read is the chat. The click
			// position is the adapter index plus one for the header row; with doctor_1 at index 0
			// the click goes to position 1.
			list.performItemClick(null, position(list, "doctor_1") + 1, 0);
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("tapping the doctor opens the chat", open);
			assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("doctor_1", ((ExpertInfo) open.getParcelableExtra("expert")).getEasemob_account());
			// Opening the chat resets the doctor's stored unread count to 0.
			assertEquals(0, ExpertDBHelper.getExpert(me.user.patientId, "doctor_1", host).getUnread());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anImageInTheChatOpensFullScreen() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			SignedIn me = new SignedIn(server, "real_binded");
			File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glucose.png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				// Writes a real 40 by 30 PNG into the cache so the image body has a file; the
				// width 40 is what the viewer check looks for later.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The text reply comes first, which makes the image the second message, at index 1 in
			// the chat list.
			reply("doctor_1", me.user.easemobAccount, "请看这张化验单");
			EMMessage image = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
			image.setFrom("doctor_1");
			image.setTo(me.user.easemobAccount);
			image.setMsgTime(System.currentTimeMillis());
			image.addBody(new ImageMessageBody(picture));
			EMChatManager.getInstance().receiveMessage(image);
			ShadowLooper.idleMainLooper();

			// The doctor record is read from the local expert table for this patient and passed to
			// the chat as its expert extra.
			ExpertInfo doctor = ExpertDBHelper.getExpert(me.user.patientId, "doctor_1", RuntimeEnvironment.getApplication());
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("expert", doctor)
							.putExtra("chat_type", 1)).setup().get();
			ListView messages = (ListView) chat.findViewById(R.id.chat_list);
			// Two rows: the text reply and the image.
			assertEquals(2, messages.getAdapter().getCount());
			// getView builds the image row directly, so its left_image view can be clicked without
			// laying out the list.
			View row = messages.getAdapter().getView(1, null, messages);
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
			// Pending start requests are drained first so the next one read comes from this click.
			row.findViewById(R.id.left_image).performClick();
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("the picture opens", open);
			assertEquals(ShowChatGalleryActivity.class.getName(), open.getComponent().getClassName());

			ShowChatGalleryActivity gallery = Robolectric.buildActivity(ShowChatGalleryActivity.class, open).setup().get();
			final FixedViewPager pager = (FixedViewPager) gallery.findViewById(R.id.chat_image_gallery);
			assertEquals(1, pager.getAdapter().getCount());
			// Pages and their bitmaps appear asynchronously. The wait passes only when the first
			// page's PhotoView holds a BitmapDrawable 40 pixels wide, matching the file written
			// above.
			SignedIn.waitFor("the picture shows full size", () -> {
				View page = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
				PhotoView photo = page == null ? null : (PhotoView) page.findViewById(R.id.image);
				return photo != null && photo.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40;
			});
		} finally {
			server.stop();
		}
	}

	/** A doctor's text reply delivered to my chat account. */
	private static void reply(String from, String to, String text) throws InterruptedException {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.setTo(to);
		message.setMsgTime(System.currentTimeMillis());
		message.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().receiveMessage(message);
		// The short sleep keeps the timestamps of consecutive replies apart, so the later reply
		// has the later message time.
		Thread.sleep(5);
		ShadowLooper.idleMainLooper();
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// After a press at y=10, moves from y=60 to y=610 in 50 px steps: twelve moves, all
		// stamped with the same time. The release follows at the final y.
		for (int y = 60; y <= 610; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	private static android.widget.ListAdapter doctors(ListView list) {
		// Assumes the list wraps its adapter for a header; with a plain adapter this cast throws.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int position(ListView list, String account) {
		for (int i = 0; i < doctors(list).getCount(); i++) {
			if (account.equals(((ExpertInfo) doctors(list).getItem(i)).getEasemob_account())) {
				return i;
			}
		}
		// -1 means the doctor is not listed yet; row turns that into null.
		return -1;
	}

	/** The text the doctor's row shows in the view with this id, null while the doctor is not listed. */
	private static String row(ListView list, String account, int id) {
		int i = position(list, account);
		if (i < 0) {
			return null;
		}
		View view = doctors(list).getView(i, null, list);
		TextView text = (TextView) view.findViewById(id);
		// A hidden view reads as an empty string, so callers can tell "not listed" (null) from
		// "listed but nothing shown" ("").
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}
}
