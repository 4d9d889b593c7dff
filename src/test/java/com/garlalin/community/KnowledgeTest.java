/*
 * Hosts KnowledgeCircleFragment in FrameActivity against the stub server's seeded community data
 * and checks its three tabs. These are live rooms (with a forecast and a paged list of past
 * rooms), encyclopedia articles filtered by tag inside a ViewPager, and subjects that open
 * SubjectDetailActivity. Every test starts from the state set up in open, and close stops the
 * server. Rows that open web pages are checked through nextUrl, which reads the intent the
 * application started and the url it carries.
 */
package com.garlalin.community;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.SubjectDetailActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.bean.KnowledgeSubjectListInfo;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.fragment.KnowledgeCircleFragment;
import com.garlalin.fragment.KnowledgeLiveFragment;
import com.garlalin.view.PullToRefreshScrollView;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.garlalin.community.Member.await;
import static com.garlalin.community.Member.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge circle (the main screen's knowledge tab): live rooms, encyclopedia by tag, subjects. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Fresh for each test: open starts it and signs the member in, and close stops it.
	 */
	private ServerStub server;
	/**
	 * Rebuilt by open for every test, with the knowledge fragment added to frame_content.
	 */
	private FrameActivity host;

	@Before
	public void open() throws Exception {
		server = new ServerStub().start(0).pointApp();
		// Only the side effects are needed: the preferences and the local user row the constructor
		// writes.
		new Member(server);
		host = Robolectric.buildActivity(FrameActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new KnowledgeCircleFragment())
				.commit();
		// Idling runs the commit so the fragment's views exist. The loop after it drains any
		// activity started during loading, so nextUrl only sees what a test's own tap starts.
		ShadowLooper.idleMainLooper();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	@After
	public void close() {
		server.stop();
	}

	/**
	 * Reads the next activity started anywhere in the application and asserts it is
	 * WebViewActivity. If nothing was started, the null intent ends the test with a
	 * NullPointerException rather than an assertion message.
	 */
	private String nextUrl() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	@Test
	public void joinTheLiveRoomOrReplayAPastOne() throws Exception {
		final TextView title = (TextView) host.findViewById(R.id.live_title);
		// Waits until the room that is on air fills the header. The title carries a prefix marking
		// it as live.
		await(() -> title.getText().toString().equals("[正在直播]血糖仪使用讲解"));
		assertEquals("王医生", ((TextView) host.findViewById(R.id.live_doctor_name)).getText().toString());
		assertEquals("语音直播", ((TextView) host.findViewById(R.id.live_type)).getText().toString());
		// the room not yet begun is listed under the forecast
		ViewGroup forecast = (ViewGroup) host.findViewById(R.id.live_and_willlive_list);
		// Exactly one seeded room has not begun, so the forecast holds a single child.
		assertEquals(1, forecast.getChildCount());
		assertEquals("高血压用药问答",
				((TextView) forecast.getChildAt(0).findViewById(R.id.live_title)).getText().toString());

		host.findViewById(R.id.enter_into_live).performClick();
		assertEquals("https://work.medapp.example/live_rooms/302", nextUrl());

		// The past list has a header, so rows gives the data count while click position 1 is its
		// first row.
		final ListView past = (ListView) host.findViewById(R.id.pass_live_list);
		await(() -> rows(past).getCount() == 1);
		assertEquals("糖友饮食答疑", ((KnowledgeLiveInfo) rows(past).getItem(0)).getTitle());
		past.performItemClick(null, 1, 1);
		assertEquals("https://work.medapp.example/live_rooms/301", nextUrl());
	}

	@Test
	public void pullingDownAfterLoadingMoreShowsTheFirstPageOnce() throws Exception {
		// The copies are added after open has already loaded, so only a pull to refresh picks them
		// up. This gives 11 past rooms in all.
		JsonArray rooms = server.store().seed().getAsJsonObject("community").getAsJsonArray("live_rooms");
		for (int i = 1; i <= 10; i++) {
			// deepCopy leaves the seed's first room untouched; each copy gets a new id from 311 to
			// 320 and its own title.
			JsonObject room = rooms.get(0).getAsJsonObject().deepCopy();
			room.addProperty("id", 310 + i);
			room.addProperty("title", "往期直播" + i);
			rooms.add(room);
		}
		final ListView past = (ListView) host.findViewById(R.id.pass_live_list);
		// The list still shows only the one past room loaded in open, before the copies were
		// added.
		await(() -> rows(past).getCount() == 1);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.findViewById(R.id.ptr_sc);
		pull(scroll);
		// After the pull only 10 of the 11 past rooms appear, so one page holds 10.
		await(() -> rows(past).getCount() == 10);
		((KnowledgeLiveFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.onLoadMore();
		// onLoadMore is called on the live fragment in fragment_container rather than triggered by
		// scrolling, and it appends the 11th row.
		await(() -> rows(past).getCount() == 11);

		pull(scroll);
		// A second pull must replace the list with the first page, giving 10 rows, not 21 from
		// appending or 11 from keeping the loaded-more row.
		await(() -> rows(past).getCount() == 10);
	}

	/** The user scrolls to the top, drags the scroll view down and lets go. */
	private static void pull(PullToRefreshScrollView scroll) {
		// Scrolls the inner view to the top first, then sends a drag whose y goes from 0 to 100 to
		// 1000 over 30 ms and is released at 1000, as a long pull down.
		scroll.getRefreshableView().scrollTo(0, 0);
		scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		scroll.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100, 0));
		scroll.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		scroll.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	@Test
	public void encyclopediaArticlesByTag() throws Exception {
		// Switches to the encyclopedia tab, then idles so its fragment attaches and starts
		// loading.
		host.findViewById(R.id.radio_bai_ke).performClick();
		ShadowLooper.idleMainLooper();
		final ViewGroup tags = (ViewGroup) host.findViewById(R.id.mRadioGroup_content);
		// Three tags are built. The first tag's page lists all 3 articles, and the third tag's
		// page lists 1.
		await(() -> tags.getChildCount() == 3);
		assertEquals("全部", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("高血压", ((TextView) tags.getChildAt(2)).getText().toString());
		await(() -> current(tags) != null && rows(current(tags)).getCount() == 3);

		// Tapping the third tag moves the pager, so current is called again inside the wait
		// instead of reusing the first page's list.
		tags.getChildAt(2).performClick();
		await(() -> current(tags) != null && rows(current(tags)).getCount() == 1);
		ListView list = current(tags);
		assertEquals("高血压患者的限盐", ((SubjectDetailListInfo) rows(list).getItem(0)).getTitle());
		// Position 1 is the first data row behind the header, and its article opens in
		// WebViewActivity.
		list.performItemClick(null, 1, 1);
		assertEquals("https://work.medapp.example/app_writings/203", nextUrl());
	}

	@Test
	public void subjectsAndASubjectsArticles() throws Exception {
		host.findViewById(R.id.radio_subject).performClick();
		ShadowLooper.idleMainLooper();
		final ListView subjects = (ListView) host.findViewById(R.id.knowledge_subject_list);
		// Two seeded subjects are listed. The first opens SubjectDetailActivity with id 1.
		await(() -> rows(subjects).getCount() == 2);
		assertEquals("血糖管理入门", ((KnowledgeSubjectListInfo) rows(subjects).getItem(0)).getTitle());
		subjects.performItemClick(null, 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SubjectDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));

		// Feeds the started intent into a new SubjectDetailActivity, so it loads that subject's
		// articles.
		SubjectDetailActivity detail = Robolectric.buildActivity(SubjectDetailActivity.class, next).setup().get();
		final ListView articles = (ListView) detail.findViewById(R.id.subject_detail_list);
		await(() -> rows(articles).getCount() == 2);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.subject_detail_layout).getVisibility());
		assertEquals("运动与血糖", ((SubjectDetailListInfo) rows(articles).getItem(1)).getTitle());
		// Position 2 is the second data row, and its article is checked through the url it opens.
		articles.performItemClick(null, 2, 2);
		assertEquals("https://work.medapp.example/app_writings/202", nextUrl());
	}

	/** The shown page's article list. */
	private ListView current(ViewGroup tags) {
		// Gets the view of the fragment the pager shows now. It is null until that fragment has
		// created its view, which the callers' waits allow for.
		ViewPager pager = (ViewPager) host.findViewById(R.id.id_vp);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.baike_type_list);
	}
}
