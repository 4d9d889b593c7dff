/*
 * Drives the "my posts" screens under Robolectric against a local server stub, with posts created
 * through `Member.call`. Each test starts its own stub and stops it in `finally`, so no state
 * leaks between tests. Screens are built with `Robolectric.buildActivity`, and a started activity
 * is followed by building it from the intent read off its starter's shadow. The tests never sleep
 * for a set time; they poll with `await` until the adapter count or a toast reaches the expected
 * value.
 */
package com.garlalin.community;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.DynamicDetailActivity;
import com.garlalin.activity.community.DynamicMessageActivity;
import com.garlalin.activity.community.MyDynamicActivity;
import com.garlalin.adapter.CommunityDynamicAdapter;
import com.garlalin.bean.DynamicMessage;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.garlalin.view.xlistview.XListView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.garlalin.community.Member.await;
import static com.garlalin.community.Member.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My posts: the notifications of others' likes and comments, and the list after a delete. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	/**
	 * Posts a new post as the member and returns the `data.id` from the server's JSON reply. The
	 * text is spliced into the JSON body unescaped, so it must hold no quote or backslash.
	 */
	private static int publish(Member me, String text) throws Exception {
		return JsonParser.parseString(me.call("POST", "/api/v4/tweets", "{\"content\":\"" + text + "\"}"))
				.getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
	}

	@Test
	public void notificationsOfOthersLikesAndComments() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			int id = publish(me, "晚饭后散步半小时");
			// A second user with its own token plays "the others" whose likes and comments produce
			// the notifications.
			Store.User other = server.store().newUser("default_binded");
			String token = server.store().issueToken(other);
			// Each pair is an action path suffix and an optional JSON body. The like sends no body
			// of its own, and the comment carries its text. Sending them in this order makes the
			// comment the newest notification.
			for (String[] req : new String[][] { { "toggle_like", null }, { "comment", "{\"comment\":\"加油\"}" } }) {
				HttpURLConnection c = (HttpURLConnection) new URL(
						server.getUrl() + "/api/v4/tweets/" + id + "/" + req[0]).openConnection();
				c.setRequestMethod("POST");
				// These headers authenticate as the other user, so the like and comment count as
				// someone else's on my post.
				c.setRequestProperty("X-Patient-Id", other.patientId);
				c.setRequestProperty("X-Patient-Token", token);
				c.setRequestProperty("Content-Type", "application/json");
				c.setDoOutput(true);
				// A null body becomes `{}`, because `setDoOutput(true)` means a body is always
				// written.
				c.getOutputStream().write((req[1] == null ? "{}" : req[1]).getBytes("UTF-8"));
				assertEquals(200, c.getResponseCode());
			}

			MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
			mine.findViewById(R.id.right_btn).performClick();
			// The right button on my posts only starts an activity. The test checks its target,
			// then builds that screen from the same intent.
			Intent next = shadowOf(mine).getNextStartedActivity();
			assertEquals(DynamicMessageActivity.class.getName(), next.getComponent().getClassName());
			DynamicMessageActivity messages = Robolectric.buildActivity(DynamicMessageActivity.class, next).setup()
					.get();
			final ListView list = (ListView) messages.findViewById(R.id.listview_dynamic);
			// The notification list loads asynchronously, so the test waits for both rows. Newest
			// first puts the comment at row 0 and the like at row 1.
			await(() -> rows(list).getCount() == 2);
			DynamicMessage newest = (DynamicMessage) rows(list).getItem(0);
			assertEquals("comment", newest.getNotify_type());
			assertEquals("加油", newest.getComment());
			assertEquals(id, newest.getTarget_id());
			assertEquals("like", ((DynamicMessage) rows(list).getItem(1)).getNotify_type());
		} finally {
			server.stop();
		}
	}

	/** The list reloads from the server when the detail screen reports a delete (cache mode 1). */
	@Test
	public void myListAfterADeleteShowsWhatIsLeft() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			publish(me, "第一条");
			publish(me, "第二条");
			MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
			final ListView list = (ListView) mine.findViewById(R.id.listview_dynamic);
			final CommunityDynamicAdapter posts = (CommunityDynamicAdapter) rows(list);
			// Both posts must have loaded before the click, or position 1 would not hold a post
			// yet.
			await(() -> posts.getCount() == 2);

			// List position 1 has to open the post "第二条", because only "第一条" is left once the
			// delete has gone through.
			list.performItemClick(null, 1, 1);
			Intent toDetail = shadowOf(mine).getNextStartedActivity();
			DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, toDetail).setup().get();
			detail.findViewById(R.id.right_btn).performClick();
			// The right button opens a popup window, and its `item_popupwindows_Photo` entry leads
			// to a confirm dialog whose OK button performs the delete. The detail screen then
			// finishes with a result.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.item_popupwindows_Photo).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
			await(detail::isFinishing);

			// The detail screen's result intent is handed back to my posts as a RESULT_OK answer
			// to the same start. That result is what makes the list reload and drop to one row.
			shadowOf(mine).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
			await(() -> posts.getCount() == 1);
			assertEquals("第一条", posts.getPositionItem(0).getContent());
		} finally {
			server.stop();
		}
	}

	/** A pull to refresh after my only post was deleted elsewhere empties the list. */
	@Test
	public void refreshAfterTheOnlyPostIsGoneShowsNone() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			int id = publish(me, "唯一的一条");
			MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
			final CommunityDynamicAdapter posts = (CommunityDynamicAdapter) rows(
					(ListView) mine.findViewById(R.id.listview_dynamic));
			await(() -> posts.getCount() == 1);

			// The delete goes straight to the server, so the screen has no signal of it until the
			// refresh.
			me.call("DELETE", "/api/v4/tweets/" + id, null);
			// `onRefresh()` is called directly, standing in for the pull gesture.
			mine.onRefresh();
			await(() -> posts.getCount() == 0);
		} finally {
			server.stop();
		}
	}

	/** A load-more that fails on the network loads the same page when tried again. */
	@Test
	public void loadMoreAfterANetworkFailureLoadsTheNextPage() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			// Eleven posts leave one more than the first page fills. The wait for 10 rows shows a
			// page of ten, so exactly one post is left for load-more.
			for (int i = 1; i <= 11; i++) {
				publish(me, "第" + i + "条");
			}
			MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
			final XListView list = (XListView) mine.findViewById(R.id.listview_dynamic);
			final CommunityDynamicAdapter posts = (CommunityDynamicAdapter) rows(list);
			await(() -> posts.getCount() == 10);

			// The app is pointed at port 1 on localhost, where the connection fails. The footer
			// tap must then show the network-error toast instead of adding rows.
			System.setProperty(ServerStub.PROPERTY, "http://127.0.0.1:1");
			list.getFooterView().performClick();
			await(() -> "网络连接错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
			// `pointApp` points the app back at the stub. The retry then has to fetch the page
			// that failed, bringing the count from 10 to 11.
			server.pointApp();
			list.getFooterView().performClick();
			await(() -> posts.getCount() == 11);
		} finally {
			server.stop();
		}
	}
}
