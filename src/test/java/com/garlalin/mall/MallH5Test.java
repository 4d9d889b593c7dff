/*
 * Checks the mall's web screens against the stub server through Robolectric's WebView shadow. It
 * covers which page each screen loads, that the user's id and token go along as extra HTTP
 * headers, and how each WebViewClient turns special links into started screens. Links are fed
 * straight to shouldOverrideUrlLoading, and the started intent is read from the application's
 * queue, which clearStarted empties first so that intents from setup aren't taken for the result.
 * The cart badge on each screen is waited for because its count comes from the server. The last
 * test runs the coupon chooser on its own, with coupons fetched over HTTP.
 */
package com.garlalin.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.CurrentCouponActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.mall.MallH5Activity;
import com.garlalin.activity.mall.MallProductListActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.bean.CouponInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.view.PullToRefreshWebView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall's web pages: the mall tab, the H5 screen, the product-list screen; and choosing a coupon. */
@RunWith(RobolectricTestRunner.class)
public class MallH5Test {

	/**
	 * Passed as init_tag so MainActivity opens on the tab that holds the mall web view and the
	 * cart badge.
	 */
	private static final int MALL_TAB = 3;

	/**
	 * The loop body is empty: each test of the condition removes one intent, until the queue
	 * returns null.
	 */
	private static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Lets the web view's client handle the link as if the page followed it; returns the screen it opened. */
	private static Intent follow(WebView web, String url) {
		// Without this, an intent started during setup would be returned instead of the one the
		// link opens.
		clearStarted();
		// true means the client handled the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertHeaders(Shop shop, WebView web) {
		// Only the headers of the most recent load are seen, so this checks whatever load ran
		// last.
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertEquals(shop.user.patientId, headers.get("X-Patient-Id"));
		assertEquals(shop.token, headers.get("X-Patient-Token"));
	}

	@Test
	public void mallTabLoadsTheStoredMallPageAndItsLinksOpenProductsAndSearch() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			UserDBHelper.insertUser(new Gson().fromJson(shop.user.profile().toString(), UserProfileInfo.class),
					RuntimeEnvironment.getApplication());
			shop.addToCart(1, 1);
			// Three of goods 2 still make one line, so the badge below reads 2.
			shop.addToCart(2, 3);
			String stored = "https://work.medmall.example/mall/home";
			// commit() writes synchronously, so the address is stored before the activity is built
			// and the tab finds it on its first load.
			RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
					.putString("mall_url", stored).commit();
			final MainActivity main = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("init_tag", MALL_TAB).putExtra("isLogin", true)).setup().get();
			final TextView badge = (TextView) main.findViewById(R.id.shopping_car_num);
			assertNotNull(badge);
			// two lines in the cart
			assertTrue(Shop.await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
			WebView web = ((PullToRefreshWebView) main.findViewById(R.id.pullToRefreshWebView))
					.getRefreshableView();
			assertEquals(stored, shadowOf(web).getLastLoadedUrl());
			assertHeaders(shop, web);

			Intent product = follow(web, "medmall://medmall.example/goods?id=2&level_tag=1");
			assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(2, product.getIntExtra("goods_id", 0));
			assertEquals(1, product.getIntExtra("level_tag", 0));

			// The target_url parameter is percent-encoded; the started screen gets it decoded, as
			// the assertion shows.
			Intent popup = follow(web, "medmall-popup://medmall.example/open?target_url=https%3A%2F%2Fec.medmall.example%2Fmall%2Factivity%3Fid%3D7");
			assertEquals(WebViewActivity.class.getName(), popup.getComponent().getClassName());
			assertEquals("https://ec.medmall.example/mall/activity?id=7", popup.getStringExtra("url"));
			assertTrue(popup.getBooleanExtra("fromMall", false));

			clearStarted();
			main.findViewById(R.id.query).performClick();
			Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), search.getComponent().getClassName());
			assertEquals("https://ec.medmall.example/mall/products/search", search.getStringExtra("url"));

			// The cart button is looked up inside the search title bar, because right_btn is a
			// shared id.
			main.findViewById(R.id.search_title_layout).findViewById(R.id.right_btn).performClick();
			Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ShoppingCarActivity.class.getName(), cart.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void pullingTheMallTabLoadsTheMallAddressTheServerGives() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			UserDBHelper.insertUser(new Gson().fromJson(shop.user.profile().toString(), UserProfileInfo.class),
					RuntimeEnvironment.getApplication());
			final MainActivity main = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("init_tag", MALL_TAB).putExtra("isLogin", true)).setup().get();
			PullToRefreshWebView pull = (PullToRefreshWebView) main.findViewById(R.id.pullToRefreshWebView);
			final WebView web = pull.getRefreshableView();
			// the home screen's own request has stored the address by now; the page shown is the older one
			String older = "https://work.medmall.example/mall/old";
			// Loading another address first makes the refresh detectable: the await below passes
			// only once a different URL has been loaded.
			web.loadUrl(older);
			long t = android.os.SystemClock.uptimeMillis();
			// A down, two moves and an up with one start time make a drag from y 10 to 1500, which
			// is far enough for the pull view to start a refresh.
			pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			pull.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
			pull.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1500, 0));
			pull.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1500, 0));
			assertTrue(Shop.await(() -> !older.equals(shadowOf(web).getLastLoadedUrl())));
			assertEquals("https://work.medmall.example/mall", shadowOf(web).getLastLoadedUrl());
			assertHeaders(shop, web);
			assertEquals("the refresh header still spins", View.GONE,
					pull.findViewById(R.id.xlistview_header_progressbar).getVisibility());
			// The address from the server is also saved to the same preference that the first test
			// seeds.
			assertEquals("https://work.medmall.example/mall", RuntimeEnvironment.getApplication()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("mall_url", null));
		} finally {
			server.stop();
		}
	}

	@Test
	public void h5ScreenLoadsItsPageWithTheBadgeAndSendsLinksToProductsAndLogin() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			// Two of goods 1 form one cart line, so the badge reads 1.
			shop.addToCart(1, 2);
			String page = "https://work.medmall.example/mall/topic?id=3";
			MallH5Activity h5 = Robolectric.buildActivity(MallH5Activity.class,
					new Intent(RuntimeEnvironment.getApplication(), MallH5Activity.class).putExtra("url", page))
					.setup().get();
			WebView web = (WebView) h5.findViewById(R.id.h5_web);
			assertEquals(page, shadowOf(web).getLastLoadedUrl());
			assertHeaders(shop, web);
			final TextView badge = (TextView) h5.findViewById(R.id.shopping_car_num);
			assertTrue(Shop.await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));

			// This screen handles its own link scheme and reads goods_id instead of id.
			Intent product = follow(web, "cloudoc://cloudoc.cn/goods?goods_id=2");
			assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(2, product.getIntExtra("goods_id", 0));

			Intent popup = follow(web, "cloudoc-popup://cloudoc.cn/open?target_url=https://work.medmall.example/mall/p/5");
			// A popup link here opens another MallH5Activity, not WebViewActivity as on the mall
			// tab, and its target_url is given unencoded.
			assertEquals(MallH5Activity.class.getName(), popup.getComponent().getClassName());
			assertEquals("https://work.medmall.example/mall/p/5", popup.getStringExtra("url"));

			Intent login = follow(web, "cloudoc-login://cloudoc.cn");
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("MallH5Activity", login.getStringExtra("from"));

			// an ordinary link stays in the page
			assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
					"https://work.medmall.example/mall/p/6"));

			clearStarted();
			h5.findViewById(R.id.right_btn).performClick();
			Intent cart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ShoppingCarActivity.class.getName(), cart.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void productListScreenShowsTheMallPageWithTheBadge() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.addToCart(1, 1);
			shop.addToCart(2, 1);
			shop.addToCart(3, 1);
			// The controller is kept so the screen can be taken through pause, stop and destroy at
			// the end.
			ActivityController<MallProductListActivity> screen = Robolectric.buildActivity(MallProductListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MallProductListActivity.class).putExtra("cat_id", 2))
					.setup();
			MallProductListActivity list = screen.get();
			final TextView badge = (TextView) list.findViewById(R.id.shopping_car_num);
			assertTrue(Shop.await(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString())));
			WebView web = (WebView) list.findViewById(R.id.mall_main);
			assertEquals("https://work.medapp.example/mall", shadowOf(web).getLastLoadedUrl());
			assertHeaders(shop, web);

			Intent product = follow(web, "medapp://medapp.example/goods?id=3&level_tag=2");
			assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(3, product.getIntExtra("goods_id", 0));
			assertEquals(2, product.getIntExtra("level_tag", 0));
			// Unlike on the H5 screen, an ordinary link is taken over here too and opened in
			// WebViewActivity.
			Intent other = follow(web, "https://work.medapp.example/mall/p/9");
			assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
			assertEquals("https://work.medapp.example/mall/p/9", other.getStringExtra("url"));

			// leaving the screen
			screen.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	@Test
	public void choosingACouponReturnsItOrNoneToTheCaller() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			// The user starts with one coupon, and redeeming a code makes two, which is the count
			// the list request returns.
			shop.post("/user/redeemCouponByCode", "{\"code\":\"GL2026SUMMER\"}");
			JsonArray mine = shop.post("/user/getMyCoupons", "{\"value\":" + shop.user.userId + ",\"start\":0,\"end\":10}")
					.getAsJsonArray("data");
			ArrayList<CouponInfo> coupons = new Gson().fromJson(mine, new TypeToken<ArrayList<CouponInfo>>() {
			}.getType());
			assertEquals(2, coupons.size());
			CouponInfo second = coupons.get(1);

			Intent open = new Intent(RuntimeEnvironment.getApplication(), CurrentCouponActivity.class)
					.putParcelableArrayListExtra("my_bonus", coupons).putExtra("selected_bonus_id", coupons.get(0).getBonus_id());
			CurrentCouponActivity pick = Robolectric.buildActivity(CurrentCouponActivity.class, open).setup().get();
			ListView list = (ListView) pick.findViewById(R.id.current_coupon_list);
			// the list has a header row: the second coupon is at position 2
			list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
			// A row click ends the screen at once, with RESULT_OK and the chosen coupon as
			// select_bonus.
			assertTrue(pick.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
			CouponInfo chosen = shadowOf(pick).getResultIntent().getParcelableExtra("select_bonus");
			assertEquals(second.getBonus_id(), chosen.getBonus_id());
			assertEquals(second.getBonus_name(), chosen.getBonus_name());

			// Built again from the same intent, so the not-use path starts from the same state.
			CurrentCouponActivity none = Robolectric.buildActivity(CurrentCouponActivity.class, open).setup().get();
			none.findViewById(R.id.not_use).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
			// not_use 1 and no select_bonus tell the caller that no coupon applies.
			assertEquals(1, shadowOf(none).getResultIntent().getIntExtra("not_use", 0));
			assertNull(shadowOf(none).getResultIntent().getParcelableExtra("select_bonus"));
		} finally {
			server.stop();
		}
	}
}
