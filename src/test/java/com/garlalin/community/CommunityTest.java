/*
 * Drives the community screens under Robolectric against a per-test ServerStub. It follows posts
 * from the publish screen through the feed, detail, delete and share screens, and checks both the
 * UI and what the server holds. signIn runs before any screen is built: it writes the preferences
 * the app reads and stores the profile fetched from packed_info in the local database. Each
 * activity is built on its own, so results are handed back with receiveResult and background loads
 * are waited on with await. feed reaches the adapter behind the list's header wrapper, so a click
 * position is one more than the adapter position.
 */
package com.garlalin.community;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.DynamicDetailActivity;
import com.garlalin.activity.DynamicPublishActivity;
import com.garlalin.activity.community.MyDynamicActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.adapter.CommunityDynamicAdapter;
import com.garlalin.bean.CommunityArticle;
import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.CommunityFragment;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community: publish a post, see it in the feed, like, comment on and share it from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/**
	 * Polls up to 100 times at 50 ms, idling the main looper each time so finished requests'
	 * callbacks run. After about 5 seconds the final assertion fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The seeded account signed in with a server token, its profile kept as the login keeps it. */
	private static void signIn(ServerStub server) throws Exception {
		// Uses the seeded account with phone 13800138000; issueToken gives a token the stub
		// accepts for it.
		Store.User user = server.store().userByPhone("13800138000");
		String token = server.store().issueToken(user);
		Context app = RuntimeEnvironment.getApplication();
		// androidClient is the preferences file the screens read. commit writes synchronously, so
		// the values are in place before any screen starts.
		app.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("user_id", user.userId)
				.putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", "13800138000").commit();
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api/v4/myself/packed_info")
				.openConnection();
		// The same patient id and token headers the app sends make the stub answer this user's
		// profile.
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		// Only the data member of the JSON reply is mapped; getMyself gives the user that is
		// inserted into the local database.
		JsonObject data = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
		UserDBHelper.insertUser(new Gson().fromJson(data, PatientPackageInfo.class).getMyself(), app);
	}

	/**
	 * Reads a URL with no headers and returns the body decoded as UTF-8.
	 */
	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so getWrappedAdapter reaches the
	 * feed's own adapter, and its counts exclude the header.
	 */
	private static CommunityDynamicAdapter feed(FrameActivity host) {
		ListView list = (ListView) host.findViewById(R.id.listview_dynamic);
		return (CommunityDynamicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void publishThenLikeAndComment() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			signIn(server);
			final FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new CommunityFragment())
					.commit();
			// Fragment transactions commit asynchronously; idling the main looper runs this one so
			// the fragment's views exist.
			ShadowLooper.idleMainLooper();
			await(() -> ((ListView) host.findViewById(R.id.listview_dynamic)) != null);
			// The seeded account has no posts yet, so the feed starts empty.
			assertEquals(0, feed(host).getCount());

			// publish button -> popup -> text post
			host.findViewById(R.id.publish_dynamic).performClick();
			// The publish button shows a popup, read as the application's latest popup window.
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((Button) pop.getContentView().findViewById(R.id.item_popupwindows_publish_text)).performClick();
			Intent toPublish = shadowOf(host).getNextStartedActivity();
			assertEquals(DynamicPublishActivity.class.getName(), toPublish.getComponent().getClassName());

			final DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class, toPublish)
					.setup().get();
			((EditText) publish.findViewById(R.id.dynamic_content)).setText("今天空腹血糖5.6");
			publish.findViewById(R.id.right_btn).performClick();
			// The publish screen finishes once its request has returned.
			await(publish::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

			// the feed reloads on the result and shows the new post
			shadowOf(host).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
			// The host reloads only when it is given the result, which is handed over by hand with
			// the publish screen's own result intent.
			await(() -> feed(host).getCount() == 1);
			CommunityArticle post = feed(host).getPositionItem(0);
			assertEquals("今天空腹血糖5.6", post.getContent());

			// open it, like it, comment on it
			ListView list = (ListView) host.findViewById(R.id.listview_dynamic);
			// List position 1 is the first post, because position 0 is the header row.
			list.performItemClick(null, 1, 1);
			Intent toDetail = shadowOf(host).getNextStartedActivity();
			assertEquals(DynamicDetailActivity.class.getName(), toDetail.getComponent().getClassName());
			final DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, toDetail)
					.setup().get();
			final TextView likes = (TextView) detail.findViewById(R.id.like_num);
			final TextView comments = (TextView) detail.findViewById(R.id.comments_num);
			// The detail loads its counts from the server; 评论(0) shows they have arrived before
			// the like is tapped.
			await(() -> "评论(0)".equals(comments.getText().toString()));
			assertEquals("0", likes.getText().toString());
			// Tapping the like count sends the like, and the count changes to 1 when the answer
			// arrives.
			likes.performClick();
			await(() -> "1".equals(likes.getText().toString()));

			EditText input = (EditText) detail.findViewById(R.id.comment_input);
			input.setText("坚持监测");
			detail.findViewById(R.id.send_comment).performClick();
			await(() -> "评论(1)".equals(comments.getText().toString()));
			// A successful comment also clears the input.
			assertEquals("", input.getText().toString());

			// back: the feed reloads with the counts the server computed
			detail.findViewById(R.id.left_btn).performClick();
			// left_btn sets RESULT_OK. The result is passed on without data, which is enough for
			// the host to reload.
			assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
			shadowOf(host).receiveResult(toDetail, Activity.RESULT_OK, null);
			// The reloaded post carries the comment count, like count and liked flag as the server
			// computed them.
			await(() -> feed(host).getPositionItem(0).getComments_count() == 1);
			assertEquals(1, feed(host).getPositionItem(0).getCached_votes_up());
			assertTrue(feed(host).getPositionItem(0).isLiked());

			// a second tap takes the like back
			final DynamicDetailActivity again = Robolectric.buildActivity(DynamicDetailActivity.class,
					new Intent().putExtra("COMMUNITY_ARTICLE", feed(host).getPositionItem(0))).setup().get();
			// A fresh detail built from the reloaded post starts at 1, so one tap should bring it
			// back to 0.
			final TextView likes2 = (TextView) again.findViewById(R.id.like_num);
			await(() -> "1".equals(likes2.getText().toString()));
			likes2.performClick();
			await(() -> "0".equals(likes2.getText().toString()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedLoadMoreIsFetchedOnTheNextTry() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			// Twelve posts are made through the API, so the first page of 10 leaves 2 for
			// load-more.
			for (int i = 1; i <= 12; i++) {
				me.call("POST", "/api/v4/tweets", "{\"content\":\"动态" + i + "\"}");
			}
			final FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			CommunityFragment community = new CommunityFragment();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, community).commit();
			ShadowLooper.idleMainLooper();
			await(() -> host.findViewById(R.id.listview_dynamic) != null && feed(host).getCount() == 10);

			// the second page fails while the server is down, then the user pulls up again
			int port = server.getPort();
			server.stop();
			// The app's server property points at the old port, so load-more goes to an address
			// where nothing is listening.
			System.setProperty(ServerStub.PROPERTY, "http://127.0.0.1:" + port);
			community.onLoadMore();
			// The failed page shows the network error toast.
			await(() -> "网络连接错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
			// Restarting on the same port makes the app's address answer again.
			server.start(port).pointApp();
			community.onLoadMore();
			// The retry fetches the missing page, giving 12 rows with the oldest post, 动态1, last
			// at index 11.
			await(() -> feed(host).getCount() == 12);
			assertEquals("动态1", feed(host).getPositionItem(11).getContent());
		} finally {
			server.stop();
		}
	}

	@Test
	public void myPostsListedAndDeleted() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			signIn(server);
			// Each post is waited on until its screen finishes, so the server receives them in
			// this order.
			for (String text : new String[] { "我的第一条动态", "我的第二条动态" }) {
				DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
				((EditText) publish.findViewById(R.id.dynamic_content)).setText(text);
				publish.findViewById(R.id.right_btn).performClick();
				await(publish::isFinishing);
			}

			final MyDynamicActivity mine = Robolectric.buildActivity(MyDynamicActivity.class).setup().get();
			final ListView list = (ListView) mine.findViewById(R.id.listview_dynamic);
			final CommunityDynamicAdapter posts = (CommunityDynamicAdapter) ((HeaderViewListAdapter) list.getAdapter())
					.getWrappedAdapter();
			await(() -> posts.getCount() == 2);
			// Newest first: the second post is row 0.
			assertEquals("我的第二条动态", posts.getPositionItem(0).getContent());

			list.performItemClick(null, 1, 1);
			Intent toDetail = shadowOf(mine).getNextStartedActivity();
			// Opening from my posts adds SHOW_MORE_OPT to the detail intent.
			assertTrue(toDetail.getBooleanExtra("SHOW_MORE_OPT", false));
			final DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, toDetail)
					.setup().get();
			// right_btn opens the options popup; its item_popupwindows_Photo entry, confirmed with
			// the dialog's ok, deletes the post and finishes the screen.
			detail.findViewById(R.id.right_btn).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
			await(detail::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

			// the server holds the other post only (the list's reload is answered from HttpTask's
			// cache: cache mode 1 on tweets/myself)
			JsonArray left = JsonParser.parseString(get(server.getUrl() + "/api/v4/tweets?page=1")).getAsJsonObject()
					.getAsJsonArray("data");
			// Page 1 on the server must hold exactly one post, the one that was not deleted.
			assertEquals(1, left.size());
			assertEquals("我的第一条动态", left.get(0).getAsJsonObject().get("content").getAsString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void shareAPostFromItsDetail() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			signIn(server);
			DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
			((EditText) publish.findViewById(R.id.dynamic_content)).setText("餐后散步半小时");
			publish.findViewById(R.id.right_btn).performClick();
			await(publish::isFinishing);
			PackageInfo wechat = new PackageInfo();
			wechat.packageName = "com.tencent.mm";
			// WeChat is registered as installed before the share screen is built.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

			// the post in the feed -> its detail -> the share button
			final FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new CommunityFragment())
					.commit();
			ShadowLooper.idleMainLooper();
			// Waiting for both the list view and one row covers the fragment's commit and its
			// first load.
			await(() -> host.findViewById(R.id.listview_dynamic) != null && feed(host).getCount() == 1);
			CommunityArticle post = feed(host).getPositionItem(0);
			((ListView) host.findViewById(R.id.listview_dynamic)).performItemClick(null, 1, 1);
			Intent toDetail = shadowOf(host).getNextStartedActivity();
			final DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, toDetail)
					.setup().get();
			// Drains every intent already queued on the application, so the wait below sees only
			// what the share button starts.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
			detail.findViewById(R.id.right_btn).performClick();
			// The share screen starts after a background step, so the intent is peeked until
			// present and then taken.
			await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent toShare = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
			ShareMessage msg = (ShareMessage) toShare.getParcelableExtra("SHARE_MSG");
			assertEquals("餐后散步半小时", msg.getDesc());
			// The link is the server URL, /api/v4/tweets/ and the post id; for example, post 7
			// gives <url>/api/v4/tweets/7.
			assertEquals(server.getUrl() + "/api/v4/tweets/" + post.getId(), msg.getLink());

			// to WeChat Moments: the stand-in keeps the request with the post's card
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
			int sent = WXAPIFactory.getSentRequests().size();
			((GridView) share.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
			// Grid position 1 is the Moments tile, and the request at index sent is the one this
			// tap added.
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals(msg.getTitle(), req.message.title);
			assertEquals("餐后散步半小时", req.message.description);
			// The card's web page URL is the share link.
			assertEquals(msg.getLink(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		} finally {
			server.stop();
		}
	}
}
