/*
 * Groups three independent screen checks, and only the splash advert needs the stub server and a
 * signed-in member. Static pages are built from an Intent and read back through the WebView
 * shadow's last loaded URL. The splash advert gets its ads through AdvertDBHelper and is driven by
 * advancing the main looper's clock one second at a time. The guide overlay receives its images
 * and offset as extras and is stepped by clicks.
 */
package com.garlalin.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garlalin.R;
import com.garlalin.activity.AdvertActivity;
import com.garlalin.activity.AgreementActivity;
import com.garlalin.activity.CommonProblemActivity;
import com.garlalin.activity.CouponDetailsActivity;
import com.garlalin.activity.NewFeaturesActivity;
import com.garlalin.activity.VIPServiceActivity;
import com.garlalin.activity.VersionActivity;
import com.garlalin.activity.tool.MaskActivity;
import com.garlalin.bean.AdvertInfo;
import com.garlalin.database.AdvertDBHelper;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fixed info pages get their URLs; the splash advert counts down; the guide overlay steps through. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	/**
	 * setup runs create, start and resume, so the screen loads its page before the shadow is asked
	 * for the last URL. The webview id must name a WebView in that screen's layout, or the cast
	 * fails.
	 */
	private static String loaded(Class<? extends Activity> screen, Intent intent, int webview) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		return shadowOf((WebView) a.findViewById(webview)).getLastLoadedUrl();
	}

	@Test
	public void fixedPagesLoadTheirUrls() {
		// VIPServiceActivity loads the url extra unchanged. The other pages use fixed addresses:
		// VersionActivity appends the device OS release, and CouponDetailsActivity appends the
		// bonus_id extra, 7 here.
		assertEquals("https://img.health-app.example/clinics/1/vip.png",
				loaded(VIPServiceActivity.class,
						new Intent().putExtra("url", "https://img.health-app.example/clinics/1/vip.png"),
						R.id.clinic_introduction_content));
		assertEquals("http://portal.example/pages/new_features",
				loaded(NewFeaturesActivity.class, new Intent(), R.id.clinic_introduction_content));
		assertEquals("http://work.medapp.example/pages/change_logs?client=patient&os=android&version="
				+ Build.VERSION.RELEASE, loaded(VersionActivity.class, new Intent(), R.id.about_content));
		assertEquals("http://www.service.example/agreement.html",
				loaded(AgreementActivity.class, new Intent(), R.id.orum_content));
		assertEquals("http://www.service.example/pages/questions",
				loaded(CommonProblemActivity.class, new Intent(), R.id.clinic_introduction_content));
		assertEquals("http://www.service.example/pages/bonus/7",
				loaded(CouponDetailsActivity.class, new Intent().putExtra("bonus_id", 7), R.id.coupon_details));
	}

	@Test
	public void splashAdvertCountsDownAndCloses() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Member me = new Member(server);
			ArrayList<AdvertInfo> ads = new ArrayList<AdvertInfo>();
			// Two ads of 3 seconds each, so the skip label starts at their total of 6, shown as
			// 06, and counts down.
			for (int i = 1; i <= 2; i++) {
				AdvertInfo ad = new AdvertInfo();
				ad.setId(i);
				ad.setImage_url("https://img.health-app.example/ads/splash-" + i + ".jpg");
				ad.setDuration(3);
				ad.setOrder(i);
				ad.setType("cycle_splash_ad");
				ad.setPatient_id(me.user.patientId);
				ads.add(ad);
			}
			// as MainActivity keeps them from ads/new
			AdvertDBHelper.insert(ads, RuntimeEnvironment.getApplication());
			AdvertActivity a = Robolectric.buildActivity(AdvertActivity.class).setup().get();
			assertEquals(2, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildCount());
			TextView skip = (TextView) a.findViewById(R.id.ad_time);
			assertEquals("跳过06", skip.getText().toString());
			// Advancing the looper's clock by one second runs one countdown step: 06 becomes 05,
			// and the screen stays open.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			assertEquals("跳过05", skip.getText().toString());
			assertFalse(a.isFinishing());
			// Five more seconds bring the label to 00, at which point the screen finishes itself.
			for (int i = 0; i < 5; i++) {
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			}
			assertEquals("跳过00", skip.getText().toString());
			assertTrue(a.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void guideOverlayShowsEachImageThenCloses() {
		// Two images mean two taps: the first tap shows the second image, and the second tap
		// finishes the overlay.
		ArrayList<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.consultation_doctor);
		images.add(R.drawable.live_no_image);
		MaskActivity a = Robolectric.buildActivity(MaskActivity.class,
				new Intent().putIntegerArrayListExtra("mask", images).putExtra("top", 280)).setup().get();
		ImageView img = (ImageView) a.findViewById(R.id.img_mask);
		// getCreatedFromResId reports which drawable resource the image was built from, so this
		// checks the images are shown in the extra's list order.
		assertEquals(R.drawable.consultation_doctor, shadowOf(img.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.mask_layout).performClick();
		assertEquals(R.drawable.live_no_image, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.mask_layout).performClick();
		assertTrue(a.isFinishing());
	}
}
