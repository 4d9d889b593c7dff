/*
 * Robolectric tests of WebViewActivity, opened with a "url" extra. The WebViewClient the activity
 * installs is taken from the shadow WebView and its shouldOverrideUrlLoading is called directly
 * with links of the app's own schemes, checking which activity each link starts with which extras,
 * or how the screen changes. Plain https links return false and stay in the WebView. No server
 * runs: only the loaded URL and headers, started intents and the activity's result are read from
 * the shadows.
 */
package com.garlalin.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlalin.R;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web hub: the page it is given loads, and its own links do what they ask. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	/**
	 * The shadow WebView only records loads, so no request is made for this page.
	 */
	private static final String PAGE = "https://work.medapp.example/pages/questions";

	/**
	 * Passes the page in the "url" extra and sets the activity up, which loads it right away.
	 */
	private WebViewActivity open(String url) {
		Intent intent = new Intent().putExtra("url", url);
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent);
		return c.setup().get();
	}

	private static WebView webview(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** The app's link handling: true when the activity took the link. */
	private static boolean click(Activity a, String url) {
		WebView w = webview(a);
		// The client the activity set on its WebView, so links reach the app's own handler without
		// any page loaded.
		WebViewClient client = shadowOf(w).getWebViewClient();
		boolean taken = client.shouldOverrideUrlLoading(w, url);
		// Lets anything the handler posted, such as a started activity or a new button, finish
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
		return taken;
	}

	@Test
	public void loadsTheUrlItIsGivenWithThePatientHeaders() {
		WebViewActivity a = open(PAGE);
		assertEquals(PAGE, shadowOf(webview(a)).getLastLoadedUrl());
		// The load must carry an X-Patient-Token among its extra HTTP headers.
		assertTrue(shadowOf(webview(a)).getLastAdditionalHttpHeaders().containsKey("X-Patient-Token"));
		// a plain web link stays in the WebView
		assertFalse(click(a, "https://work.medapp.example/pages/other"));
	}

	@Test
	public void loginLinkOpensLogin() {
		WebViewActivity a = open(PAGE);
		assertTrue(click(a, "medapp-login://medapp.example"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Login is told through the from extra that it was opened from WebViewActivity.
		assertEquals("WebViewActivity", next.getStringExtra("from"));
	}

	@Test
	public void screenLinksOpenTheirScreens() {
		WebViewActivity a = open(PAGE);
		// The id and level_tag query values become int extras, e.g. id=12 gives goods_id 12.
		assertTrue(click(a, "medapp://medapp.example?id=12&level_tag=3"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("goods_id", 0));
		assertEquals(3, next.getIntExtra("level_tag", 0));

		// task_key=step_counter opens the pedometer screen.
		assertTrue(click(a, "medapp-popup://medapp.example?task_key=step_counter"));
		assertEquals(PedometerActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// target_object names the class to start and params is a JSON object whose entries become
		// extras of matching type, e.g. "n":4 gives int extra n = 4; the empty first parameter
		// after ? is tolerated.
		assertTrue(click(a, "medapp-popup://medapp.example?&target_object=com.garlalin.activity.LoginActivity"
				+ "&params={\"from\":\"page\",\"n\":4}"));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("page", next.getStringExtra("from"));
		assertEquals(4, next.getIntExtra("n", 0));

		// target_url opens another WebViewActivity with that address in its url extra.
		assertTrue(click(a, "medapp-popup://medapp.example?target_url=https://work.medapp.example/pages/pop"));
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://work.medapp.example/pages/pop", next.getStringExtra("url"));
	}

	@Test
	public void shareLinkAddsAShareButtonAndCloseLinkReturnsTheTarget() {
		WebViewActivity a = open(PAGE);
		// A share link builds a share message from title, desc, link and imgUrl and adds a
		// right_btn that starts ShareActivity with it.
		assertTrue(click(a, "medapp-share://medapp.example?title=T&desc=D&link=https://l.example/a&imgUrl=https://l.example/i.png"));
		View share = a.findViewById(R.id.right_btn);
		assertNotNull(share);
		share.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		ShareMessage msg = next.getParcelableExtra("SHARE_MSG");
		assertEquals("T", msg.getTitle());
		assertEquals("https://l.example/a", msg.getLink());

		// A close link finishes the activity with RESULT_OK and hands target_url back as the
		// targetUrl extra.
		assertTrue(click(a, "medapp-close://medapp.example?target_url=https://work.medapp.example/pages/done"));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("https://work.medapp.example/pages/done", shadowOf(a).getResultIntent().getStringExtra("targetUrl"));
	}
}
