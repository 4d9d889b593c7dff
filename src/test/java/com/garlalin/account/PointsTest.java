/*
 * Follows the points balance after the home screen's daily check-in: the history list, the doctor
 * tab's strip of today's points and the daily-login screen it opens. It also checks the member
 * center's growth value and growth record. Screens are reached by a click and then built from the
 * started intent with Account.open. Every server-filled value is polled with Account.await,
 * because the data arrives asynchronously.
 */
package com.garlalin.account;

import static com.garlalin.account.Account.await;
import static com.garlalin.account.Account.localUser;
import static com.garlalin.account.Account.nextStarted;
import static com.garlalin.account.Account.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.GrowRecordActivity;
import com.garlalin.activity.IntegralInformationActivity;
import com.garlalin.activity.LoginIntegerationActivity;
import com.garlalin.bean.DayPoint;
import com.garlalin.activity.MemberCenterActivity;
import com.garlalin.bean.GrowRecordInfo;
import com.garlalin.bean.IntegralInfo;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Points balance, history and today's points; membership level and growth record. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * Index of the "mine" tab, passed as init_tag so MainActivity opens on it.
	 */
	private static final int MY_TAB = 4;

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
	 * Counts data rows only. It returns 0 before an adapter is set, so the polls can call it while
	 * the list is still loading.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The home screen on the "mine" tab, after its daily check-in (+5 on the first day). */
	private MainActivity mineAfterCheckIn(Store.User u) throws Exception {
		// The intent carries init_tag for the tab and isLogin=true, the same extra LoginActivity
		// sends after a successful login. The check-in is detected through the check_in_time
		// preference.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("init_tag", MY_TAB).putExtra("isLogin", true)).setup().get();
		assertTrue("no check-in", await(() -> Account.prefs().getLong("check_in_time", 0) > 0));
		// This is the server's balance after the +5 check-in; reading u.point shows the store's
		// own record changed.
		assertEquals(125, u.point);
		return main;
	}

	@Test
	public void pointsBalanceHistoryAndTodaysPoints() throws Exception {
		Store.User u = Account.signIn(server);
		MainActivity main = mineAfterCheckIn(u);
		// The check-in may queue a welcome screen. This call and the empty loop below drain every
		// queued start, so the next nextStarted returns the points screen.
		nextStarted(main); // the check-in welcome, if any
		while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) {
		}

		main.findViewById(R.id.my_points).performClick();
		Intent started = nextStarted(main);
		assertEquals(IntegralInformationActivity.class.getName(), started.getComponent().getClassName());
		IntegralInformationActivity points = open(started, IntegralInformationActivity.class);
		TextView balance = (TextView) points.findViewById(R.id.integral_info);
		ListView history = (ListView) points.findViewById(R.id.intergral_historys);
		// Both the 125 balance and the 3 history rows must appear before the list is read.
		assertTrue(await(() -> "125".equals(balance.getText().toString()) && rows(history) == 3));
		IntegralInfo newest = (IntegralInfo) history.getAdapter().getItem(history.getHeaderViewsCount());
		assertEquals("每日签到", newest.getTitle());
		assertEquals(5, newest.getValue());
		View row = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
		// LocalDate.toString gives yyyy-MM-dd, so the newest record's time text must start with
		// today's date in that form.
		assertTrue(((TextView) row.findViewById(R.id.integral_time)).getText().toString()
				.startsWith(java.time.LocalDate.now().toString()));
		// The locally stored user is updated to the same balance as the server.
		assertEquals(125, localUser().getPoint());

		// today's points on the doctor tab: the check-in's 5, as total and as the login task
		((LinearLayout) main.findViewById(R.id.frame_tabs)).getChildAt(0).performClick();
		// total_points may not exist until the doctor tab's fragment is inflated, hence the null
		// check inside the poll.
		assertTrue(await(() -> main.findViewById(R.id.total_points) != null
				&& "5".equals(((TextView) main.findViewById(R.id.total_points)).getText().toString())));
		assertEquals("今日5分", ((TextView) main.findViewById(R.id.day_bonus_login)).getText().toString());

		// the daily-login points screen from that strip
		while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) {
		}
		// The loop above drains earlier starts, so nextStarted returns only the start this click
		// makes.
		main.findViewById(R.id.login_view).performClick();
		started = nextStarted(main);
		assertEquals(LoginIntegerationActivity.class.getName(), started.getComponent().getClassName());
		LoginIntegerationActivity login = open(started, LoginIntegerationActivity.class);
		TextView today = (TextView) login.findViewById(R.id.today_login);
		assertTrue(await(() -> "今日登录：5分".equals(today.getText().toString())));
		assertEquals("全部登录：1天", ((TextView) login.findViewById(R.id.all_login)).getText().toString());
		ListView days = (ListView) login.findViewById(R.id.list_login);
		// Seven day rows are expected, and the first is marked achieved after today's check-in.
		assertEquals(7, rows(days));
		assertTrue(((DayPoint) days.getAdapter().getItem(days.getHeaderViewsCount())).isHas_achieved());
	}

	@Test
	public void membershipLevelAndGrowthRecordFollowTheRecords() throws Exception {
		Account.signIn(server);
		MemberCenterActivity member = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
		TextView growth = (TextView) member.findViewById(R.id.grouth_num);
		// The growth value arrives from the server, so it is polled; the level name and the three
		// member-list children are read only after it shows.
		assertTrue(await(() -> "120".equals(growth.getText().toString())));
		assertEquals("银卡会员", ((TextView) member.findViewById(R.id.banner_name)).getText().toString());
		assertEquals(3, ((LinearLayout) member.findViewById(R.id.member_list)).getChildCount());

		member.findViewById(R.id.grouth_layout).performClick();
		Intent started = nextStarted(member);
		GrowRecordActivity record = open(started, GrowRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.listview);
		assertTrue(await(() -> rows(list) == 2));
		GrowRecordInfo newest = (GrowRecordInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("邀请好友注册", newest.getTitle());
		assertEquals(20, newest.getValue());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Only the leading part of the record's time text is compared, so the rest of the
		// timestamp can be anything.
		assertTrue(((TextView) row.findViewById(R.id.operate_time)).getText().toString().startsWith("2023-11-1"));
	}
}
