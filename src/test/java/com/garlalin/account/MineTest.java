/*
 * Checks the "mine" tab of MyFragment, hosted in a bare FrameActivity, against an account from
 * Account.signIn. tap clears the host's queue of started activities before clicking, so each
 * intent it returns belongs to that row alone. The point tasks test opens PointTaskActivity from
 * the row's intent and calls its WebViewClient directly with URLs. It checks which link schemes
 * reload in place, open a popup screen, or close the page with a result that the host turns into a
 * WebViewActivity.
 */
package com.garlalin.account;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.AboutActivity;
import com.garlalin.activity.CardPackageActivity;
import com.garlalin.activity.FeedbackActivity;
import com.garlalin.activity.IntegralInformationActivity;
import com.garlalin.activity.MemberCenterActivity;
import com.garlalin.activity.MyCollectionActivity;
import com.garlalin.activity.MyCouponListActivity;
import com.garlalin.activity.MyFolksActivity;
import com.garlalin.activity.OrderSummaryActivity;
import com.garlalin.activity.PersonalProfileActivity;
import com.garlalin.activity.PointTaskActivity;
import com.garlalin.activity.ProjectDetailActivity;
import com.garlalin.activity.TestActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.IntegralInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.fragment.MyFragment;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static com.garlalin.account.Account.clearStarted;
import static com.garlalin.account.Account.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab: each row opens its screen; the point tasks page and the links it follows. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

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
	 * The fragment goes into the host's frame_content container. Idling the main looper runs the
	 * queued commit, so the fragment's views exist before the caller looks them up.
	 */
	private static FrameActivity mine() {
		FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new MyFragment(), "mine")
				.commit();
		ShadowLooper.idleMainLooper();
		return host;
	}

	/** Taps the row and returns the screen it opens. */
	private static Intent tap(FrameActivity host, int row) {
		// Without this clear, a start queued by an earlier tap would be returned for this row.
		clearStarted(host);
		host.findViewById(row).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		Store.User u = Account.signIn(server);
		FrameActivity host = mine();
		assertEquals("老王", ((TextView) host.findViewById(R.id.my_nickname)).getText().toString());
		assertEquals("积分：" + u.point, ((TextView) host.findViewById(R.id.my_points)).getText().toString());

		// rows and screens are parallel arrays: rows[i] must open screens[i], so a new row needs
		// an entry at the same index in both.
		int[] rows = { R.id.my_profile, R.id.my_folks, R.id.my_collection, R.id.my_coupons, R.id.my_cards,
				R.id.my_orders, R.id.my_member, R.id.my_feedback, R.id.my_about, R.id.my_point_task };
		Class<?>[] screens = { PersonalProfileActivity.class, MyFolksActivity.class, MyCollectionActivity.class,
				MyCouponListActivity.class, CardPackageActivity.class, OrderSummaryActivity.class,
				MemberCenterActivity.class, FeedbackActivity.class, AboutActivity.class, PointTaskActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), tap(host, rows[i]).getComponent().getClassName());
		}
		Intent points = tap(host, R.id.my_points);
		assertEquals(IntegralInformationActivity.class.getName(), points.getComponent().getClassName());
		// With -1 as the default, a missing integral extra fails the comparison instead of reading
		// as zero.
		assertEquals(u.point, points.getIntExtra("integral", -1));
	}

	@Test
	public void pointTasksPageLoadsWithTheHeadersAndFollowsItsLinks() throws Exception {
		Store.User u = Account.signIn(server);
		FrameActivity host = mine();
		Intent toTasks = tap(host, R.id.my_point_task);
		// The row passes the page address in the "url" extra, and the activity must load exactly
		// that address.
		assertEquals(ConstHttpProp.point_tasks, toTasks.getStringExtra("url"));

		PointTaskActivity tasks = open(toTasks, PointTaskActivity.class);
		WebView web = (WebView) tasks.findViewById(R.id.orum_content);
		assertEquals(ConstHttpProp.point_tasks, shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The page is loaded with the account's patient id and token as extra HTTP headers. The
		// token is the one login left in the shared preferences.
		assertEquals(u.patientId, headers.get("X-Patient-Id"));
		assertEquals(Account.prefs().getString("token", ""), headers.get("X-Patient-Token"));

		// a task's detail pops up in its own screen
		String detail = "http://work.healthportal.example/point_tasks/step_counter";
		// The WebViewClient is called the way the WebView calls it when a link is followed. A
		// medapp-popup address opens ProjectDetailActivity with the page given in its target_url
		// parameter.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"medapp-popup://medapp.example?target_url=" + detail);
		// Runs anything the client posted to the main thread before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent popup = shadowOf(tasks).getNextStartedActivity();
		assertEquals(ProjectDetailActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(detail, popup.getStringExtra("url"));

		// a link on the same host reloads in place with the headers
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ConstHttpProp.point_tasks + "/login");
		// A link on the same host loads again in the same WebView and keeps the account headers.
		assertEquals(ConstHttpProp.point_tasks + "/login", shadowOf(web).getLastLoadedUrl());
		assertEquals(u.patientId, shadowOf(web).getLastAdditionalHttpHeaders().get("X-Patient-Id"));

		// the close link with a target: the tab opens the target page
		String target = "https://work.healthportal.example/invites/inviter";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"medapp-close://medapp.example?target_url=" + target);
		ShadowLooper.idleMainLooper();
		// A medapp-close link finishes the page with RESULT_OK and carries the target in the
		// result intent.
		assertTrue(tasks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tasks).getResultCode());
		// Clears the host's queue so the next started intent can only come from handling the
		// result below.
		clearStarted(host);
		// receiveResult hands the page's own result intent to the host as if PointTaskActivity had
		// returned. The host answers by opening the target in WebViewActivity.
		shadowOf(host).receiveResult(toTasks, Activity.RESULT_OK, shadowOf(tasks).getResultIntent());
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(target, page.getStringExtra("url"));

		// the app's own link closes the page
		PointTaskActivity again = open(toTasks, PointTaskActivity.class);
		WebView web2 = (WebView) again.findViewById(R.id.orum_content);
		// The bare medapp scheme finishes the page with no target to open.
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "medapp://medapp.example");
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
	}

	@Test
	public void pointsHistoryTestScreenListsTheRecords() throws Exception {
		Account.signIn(server);
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = (ListView) test.findViewById(R.id.test_list);
		// The adapter count includes header and footer views, so they are subtracted; the test
		// expects exactly two point records.
		assertTrue(Account.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 2));
		// The first data row sits just after the header views, at position getHeaderViewsCount().
		IntegralInfo newest = (IntegralInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("邀请好友注册", newest.getTitle());
		assertEquals(20, newest.getValue());
	}
}
