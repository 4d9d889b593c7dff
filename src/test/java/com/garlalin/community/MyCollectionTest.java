/*
 * Checks the articles and live tabs of MyCollectionActivity against the stub server. Items are
 * collected through the collect endpoints first. Then the screen is opened, the tab clicked and
 * the list awaited, and its newest row is opened and removed through the long-press dialog. The
 * articles test writes the sign-in preferences and sends its own requests, while the lives test
 * uses Member for both.
 */
package com.garlalin.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garlalin.R;
import com.garlalin.activity.MyCollectionActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites: the articles and live rooms collected from their pages are listed, and one is removed. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

	/**
	 * Polls the same way as Member.await: up to 100 rounds of 50 ms, idling the looper each round,
	 * then asserts.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** What an article page does when the user collects it. */
	private static void collect(ServerStub server, Store.User user, String token, int articleId) throws Exception {
		// Posts the article id to the user's articles collection with the same auth headers Member
		// sends. Any status other than 200 fails the test before the screen is opened.
		HttpURLConnection c = (HttpURLConnection) new URL(
				server.getUrl() + "/api/v4/collect/" + user.userId + "/articles").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"id\":" + articleId + "}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void browseAndRemoveCollectedArticles() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = server.store().userByPhone("13800138000");
			String token = server.store().issueToken(user);
			// Writes the same preferences as Member but does not store the local user row.
			RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
					.putInt("user_id", user.userId).putString("patient_id", user.patientId)
					.putString("token", token).putString("phone_number", "13800138000").commit();
			// 202 is collected last, so newest first puts it at position 1.
			collect(server, user, token, 201);
			collect(server, user, token, 202);

			final MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
			// Tab buttons get plain numeric ids, and id 3 exists only once the screen has built
			// its tabs, hence the wait.
			await(() -> a.findViewById(3) != null);
			a.findViewById(3).performClick(); // the "文章" tab
			// The child index is one less than the tab's view id: tab 3 shows child 2, just as tab
			// 4 shows child 3 here and tab 2 shows child 1 in the goods test.
			final ListView list = (ListView) ((RelativeLayout) a.findViewById(R.id.content_layout)).getChildAt(2);
			// The cast requires the list to carry a header, which is also why getItem(1) below is
			// the first data row.
			await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
			// newest first
			assertEquals("运动与血糖", ((SubjectDetailListInfo) list.getAdapter().getItem(1)).getTitle());

			// Only the class of the started screen is checked here, not the url it carries.
			list.performItemClick(null, 1, 1);
			assertEquals(WebViewActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());

			// Long-pressing and then confirming removes 202, leaving 201 at position 1 and one
			// entry on the server.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getWindow().findViewById(R.id.ok).performClick();
			await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
			assertEquals("认识糖化血红蛋白", ((SubjectDetailListInfo) list.getAdapter().getItem(1)).getTitle());
			assertEquals(1, user.list("collect_articles").size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void browseAndRemoveCollectedLives() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member m = new Member(server);
			// collected from the live rooms' pages
			m.call("POST", "/api/v4/collect/" + m.user.userId + "/lives", "{\"id\":301}");
			m.call("POST", "/api/v4/collect/" + m.user.userId + "/lives", "{\"id\":302}");

			final MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
			Member.await(() -> a.findViewById(4) != null);
			a.findViewById(4).performClick(); // the "直播" tab
			final ListView list = (ListView) ((RelativeLayout) a.findViewById(R.id.content_layout)).getChildAt(3);
			Member.await(() -> Member.rows(list).getCount() == 2);
			// newest first
			KnowledgeLiveInfo newest = (KnowledgeLiveInfo) list.getAdapter().getItem(1);
			assertEquals("血糖仪使用讲解", newest.getTitle());

			list.performItemClick(null, 1, 1);
			Intent page = shadowOf(a).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			// The row opens the same room url that the knowledge tab's enter button opens for room
			// 302.
			assertEquals("https://work.medapp.example/live_rooms/302", page.getStringExtra("url"));

			list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
			Member.await(() -> Member.rows(list).getCount() == 1);
			assertEquals("糖友饮食答疑", ((KnowledgeLiveInfo) list.getAdapter().getItem(1)).getTitle());
			assertEquals(1, m.user.list("collect_lives").size());
			// The remaining server entry is 301, which shows the removed row was the newest, 302.
			assertEquals(301, m.user.list("collect_lives").get(0).getAsJsonObject().get("id").getAsInt());
		} finally {
			server.stop();
		}
	}
}
