/*
 * Drives the order list and detail screens against orders submitted on the stub server through
 * Shop, and checks each row action by its effect there. A cancel puts stock back, a pay button
 * starts the paying screen with that order's transaction, and receipt moves the order to the list
 * awaiting comment. Payment itself is done through Shop.pay rather than a paying screen. Two
 * static helpers are shared with the other mall tests: rows unwraps the XListView adapter, and
 * stock reads a product's stock from the server.
 */
package com.garlalin.mall;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.LogisticsActivity;
import com.garlalin.activity.OrderDetailActivity;
import com.garlalin.activity.OrderSummaryActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the list with its row actions, an order's detail with pay, logistics and receipt, and the lease detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Test
	public void listCancelsAndPaysThenDetailShowsLogisticsAndConfirmsReceipt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			TransactionInfo first = shop.submit(3, 1, 1);
			TransactionInfo second = shop.submit(2, 2, 1);
			// Read after both orders are placed, so the cancel below adds back exactly the second
			// order's goods.
			int stock = stock(shop, 2);

			OrderSummaryActivity orders = Robolectric.buildActivity(OrderSummaryActivity.class).setup().get();
			final ListView list = (ListView) orders.findViewById(R.id.all_order_list);
			// rows skips the header and footer, so the count covers the two orders alone.
			assertTrue(Shop.await(() -> rows(list).getCount() == 2));
			// newest first: cancel the second order
			View row = rows(list).getView(0, null, list);
			assertEquals(second.getOrder_sn(), ((TextView) row.findViewById(R.id.order_sn)).getText().toString());
			// The newest order is still unpaid, so its main button offers cancel.
			assertEquals("取消订单", ((TextView) row.findViewById(R.id.confirm_bt)).getText().toString());
			row.findViewById(R.id.confirm_bt).performClick();
			assertTrue(Shop.await(() -> "已取消".equals(((OrderListInfo) rows(list).getItem(0)).getOrder_status_text())));
			// The cancelled order held 2 of goods 2, so its stock rises by 2 from the value read
			// before.
			assertEquals("its goods are back in stock", stock + 2, stock(shop, 2));

			// pay the first one from its row
			row = rows(list).getView(1, null, list);
			assertEquals("立即付款", ((TextView) row.findViewById(R.id.pay_bt)).getText().toString());
			row.findViewById(R.id.pay_bt).performClick();
			// The paying screen starts only after a server answer, so the intent is waited for
			// with peek, which leaves it queued for the get below.
			assertTrue(Shop.await(() -> shadowOf(orders).peekNextStartedActivity() != null));
			Intent pay = shadowOf(orders).getNextStartedActivity();
			assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
			TransactionInfo transaction = pay.getParcelableExtra("transaction");
			assertEquals(first.getOrder_sn(), transaction.getOrder_sn());
			shop.pay(transaction);

			// its detail: awaiting receipt, with the logistics page and the receipt button
			row = rows(list).getView(1, null, list);
			row.findViewById(R.id.order_detail_layout).performClick();
			Intent open = shadowOf(orders).getNextStartedActivity();
			assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
			OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
			final TextView status = (TextView) detail.findViewById(R.id.order_status);
			assertTrue(Shop.await(() -> "待收货".equals(status.getText().toString())));
			assertEquals("李梅", ((TextView) detail.findViewById(R.id.order_user_name)).getText().toString());
			assertEquals("广东 广州 天河区 天河路100号", ((TextView) detail.findViewById(R.id.order_address)).getText().toString());
			assertEquals("支付宝", ((TextView) detail.findViewById(R.id.order_payment)).getText().toString());
			assertEquals("￥168.00", ((TextView) detail.findViewById(R.id.order_amount)).getText().toString());
			detail.findViewById(R.id.logistics_bt).performClick();
			Intent logistics = shadowOf(detail).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), logistics.getComponent().getClassName());
			// The logistics page is the server's express-detail page for this order number, opened
			// in the general WebViewActivity.
			assertTrue(logistics.getStringExtra("url").endsWith("/expresses/detail?order_sn=" + first.getOrder_sn()));

			detail.findViewById(R.id.confirm_bt).performClick();
			// Receipt moves the order to awaiting comment, and its goods row then shows the
			// comment and after-sales buttons.
			assertTrue(Shop.await(() -> "待评价".equals(status.getText().toString())));
			ListView goods = (ListView) detail.findViewById(R.id.order_goods_list);
			View item = goods.getAdapter().getView(0, null, goods);
			assertEquals(View.VISIBLE, item.findViewById(R.id.comment_bt).getVisibility());
			assertEquals("申请售后", ((TextView) item.findViewById(R.id.after_sales_service_bt)).getText().toString());
			// The received order appears in the list awaiting comment with synthetical_status 3.
			assertEquals(3, shop.orders("commentOrder").get(0).getAsJsonObject().get("synthetical_status").getAsInt());
		} finally {
			server.stop();
		}
	}

	@Test
	public void logisticsPageLoadsItsUrlWithTheUsersHeaders() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			String url = "https://work.shop.example/expresses/detail?order_sn=2026000001000001";
			Intent open = new Intent(RuntimeEnvironment.getApplication(), LogisticsActivity.class).putExtra("url", url);
			LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class, open).setup().get();
			WebView web = (WebView) logistics.findViewById(R.id.orum_content);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// The logistics screen sends the same token and patient-id headers as the mall pages.
			assertEquals(shop.token, shadowOf(web).getLastAdditionalHttpHeaders().get("X-Patient-Token"));
			assertEquals(shop.user.patientId, shadowOf(web).getLastAdditionalHttpHeaders().get("X-Patient-Id"));
		} finally {
			server.stop();
		}
	}

	/** The order rows of an XListView (it wraps the adapter with its header and footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A plain ListView adapter is returned unchanged, so the helper serves lists with and
		// without headers. Positions in the unwrapped adapter start at the first data row, unlike
		// clicks on the list itself.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int stock(Shop shop, int goodsId) throws Exception {
		// The product's goods_number field holds its stock, which the cancel test compares before
		// and after.
		JsonObject p = shop.post("/product/getProductById/" + goodsId, null).getAsJsonObject("data");
		return p.get("goods_number").getAsInt();
	}
}
