/*
 * Checks two reading screens against a local ServerStub: the featured article list for a tag, and
 * a web article shared through ShareActivity. Each test starts its own server on a free port,
 * creates a Member, and stops the server in finally, so a failed assertion still frees it. Both
 * tests wait with Member.await and read list rows through Member.rows, because the lists are
 * filled from background requests.
 */
package com.garlalin.community;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.community.EssenceArticalActivity;
import com.garlalin.activity.community.EssenceWebViewActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.EssenceDetailsInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.server.stub.ServerStub;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlalin.community.Member.await;
import static com.garlalin.community.Member.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Featured articles for a tag; a web article read and shared to WeChat and QQ (stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareTest {

	@Test
	public void featuredArticlesOfATag() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			// The Member instance is not kept; only its construction matters to the test.
			new Member(server);
			// The tag 糖尿病 arrives as the name extra, and the list is loaded for it.
			EssenceArticalActivity a = Robolectric
					.buildActivity(EssenceArticalActivity.class, new Intent().putExtra("name", "糖尿病")).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.list_detail);
			// await retries until both of the tag's rows have arrived.
			await(() -> rows(list).getCount() == 2);
			assertEquals("血糖监测的正确方法", ((EssenceDetailsInfo) rows(list).getItem(0)).getTitle());
			// Position 1 with id 1 opens the second row, whose page URL ends in 102.
			list.performItemClick(null, 1, 1);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("https://work.medapp.example/app_writings/102", next.getStringExtra("url"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void readAnArticleAndShareIt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			new Member(server);
			String url = "https://work.medapp.example/app_writings/201";
			EssenceWebViewActivity page = Robolectric
					.buildActivity(EssenceWebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
			WebView web = (WebView) page.findViewById(R.id.webview);
			// setup has already loaded the URL from the extra into the WebView.
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// the page has loaded: an article page gets the share button
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			// right_btn starts the share screen after a wait, so the intent is peeked until
			// present and then taken.
			page.findViewById(R.id.right_btn).performClick();
			await(() -> shadowOf(page).peekNextStartedActivity() != null);
			Intent toShare = shadowOf(page).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
			// The share message carries the article title, with the page URL as its link.
			ShareMessage msg = toShare.getParcelableExtra("SHARE_MSG");
			assertEquals("认识糖化血红蛋白", msg.getTitle());
			assertEquals(url, msg.getLink());

			// WeChat is installed: the request goes to it
			PackageInfo wx = new PackageInfo();
			// Registering com.tencent.mm as an installed package lets ShareActivity send to
			// WeChat.
			wx.packageName = "com.tencent.mm";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
			GridView grid = (GridView) share.findViewById(R.id.gridView);
			// Counting before the tap keeps the check correct however many requests the static
			// list already holds.
			int before = WXAPIFactory.getSentRequests().size();
			// Grid position 0 is the chat tile, so the one new request targets WXSceneSession and
			// carries the article title.
			grid.performItemClick(null, 0, 0);
			assertEquals(before + 1, WXAPIFactory.getSentRequests().size());
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(before);
			assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
			assertEquals("认识糖化血红蛋白", req.message.title);

			// QQ is not installed: nothing is sent to it
			int qq = Tencent.getSharedBundles().size();
			// Position 3 is the QQ tile; the bundle count taken before the tap must be unchanged
			// after it.
			grid.performItemClick(null, 3, 3);
			assertEquals(qq, Tencent.getSharedBundles().size());
		} finally {
			server.stop();
		}
	}
}
