/*
 * Covers what happens after receipt: reviewing an item from the order detail, attaching a photo,
 * reviewing two items through the multi-item form, and applying for after-sales. Shop.received
 * creates an order already received for the given goods, and detail opens its detail screen once
 * the goods list has loaded. comments reads back what the server stored for a goods id. Order
 * status and after-sales state are checked on the server after each action.
 */
package com.garlalin.mall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.activity.AddCommentsActivity;
import com.garlalin.activity.ApplyReturnActivity;
import com.garlalin.activity.OrderDetailActivity;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After receipt: review an item from the order's detail, review several items at once, apply for after-sales. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndServiceTest {

	@Test
	public void itemReviewedFromTheOrderDetailCompletesTheOrder() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			JsonObject order = shop.received(3);
			OrderDetailActivity detail = detail(order);
			ListView goods = (ListView) detail.findViewById(R.id.order_goods_list);
			// A row built by the adapter carries the review button; clicking it records the
			// AddCommentActivity intent.
			goods.getAdapter().getView(0, null, goods).findViewById(R.id.comment_bt).performClick();
			Intent open = shadowOf(detail).getNextStartedActivity();
			assertEquals(AddCommentActivity.class.getName(), open.getComponent().getClassName());

			AddCommentActivity review = Robolectric.buildActivity(AddCommentActivity.class, open).setup().get();
			assertEquals("中评", ((RadioButton) review.findViewById(R.id.comment_level_general)).getText().toString());
			EditText content = (EditText) review.findViewById(R.id.comment_content);
			content.setText("好");
			// Content typed and then cleared leaves the button disabled, so an empty review cannot
			// be sent.
			content.setText("");
			assertFalse(review.findViewById(R.id.btn_ok).isEnabled());
			content.setText("能用，采血笔偏紧");
			((RadioButton) review.findViewById(R.id.comment_level_general)).setChecked(true);
			android.widget.CheckBox anonymous = (android.widget.CheckBox) review.findViewById(R.id.anonymity_check);
			anonymous.setChecked(true);
			// Anonymity is switched on and back off, so the stored name is the masked phone number
			// rather than 匿名用户.
			anonymous.setChecked(false);
			review.findViewById(R.id.btn_ok).performClick();
			assertTrue(Shop.await(review::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());

			JsonObject kept = comments(shop, 3).get(0).getAsJsonObject();
			assertEquals("能用，采血笔偏紧", kept.get("content").getAsString());
			assertEquals(3, kept.get("comment_rank").getAsInt());
			assertEquals("138****8000", kept.get("user_name").getAsString());
			JsonObject done = shop.order(order);
			// The order held one item, so reviewing it moves the order to status 4, 已完成.
			assertEquals(4, done.get("synthetical_status").getAsInt());
			assertEquals("已完成", done.get("order_status_text").getAsString());
			// Posting the same comment again returns 1906 instead of 0.
			assertEquals("an item is reviewed once", 1906,
					shop.post("/product/addComment/", kept.toString()).get("success").getAsInt());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aReviewsPhotoIsKept() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			OrderDetailActivity detail = detail(shop.received(3));
			ListView goods = (ListView) detail.findViewById(R.id.order_goods_list);
			goods.getAdapter().getView(0, null, goods).findViewById(R.id.comment_bt).performClick();
			AddCommentActivity review = Robolectric.buildActivity(AddCommentActivity.class,
					shadowOf(detail).getNextStartedActivity()).setup().get();
			// An 8×8 PNG is written to the cache directory to serve as the picked photo.
			java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.png");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
				android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			android.widget.GridView photos = (android.widget.GridView) review.findViewById(R.id.comment_photo);
			// The first grid cell starts a picker; its result is delivered by hand with photo_path
			// pointing at the file.
			photos.getAdapter().getView(0, null, photos).findViewById(R.id.img).performClick();
			shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("photo_path", photo.getPath()));
			// The grid grows from one cell to two once the photo is added.
			assertTrue(Shop.await(() -> photos.getAdapter().getCount() == 2));
			((EditText) review.findViewById(R.id.comment_content)).setText("包装完好");
			review.findViewById(R.id.btn_ok).performClick();
			assertTrue(Shop.await(review::isFinishing));

			String image = comments(shop, 3).get(0).getAsJsonObject().get("comment_images").getAsString();
			// The server keeps a URL for the image; fetching it must return as many bytes as the
			// file holds.
			try (java.io.InputStream in = new java.net.URL(image).openStream()) {
				assertEquals(photo.length(), in.readAllBytes().length);
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void severalItemsOfOneOrderReviewedAtOnce() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			JsonObject order = shop.received(1, 2);
			// The item list is built the way AddCommentsActivity receives it, one ProductListInfo
			// per goods with the order id.
			ArrayList<ProductListInfo> items = new ArrayList<ProductListInfo>();
			for (int id : new int[] { 1, 2 }) {
				ProductListInfo p = new ProductListInfo();
				p.setGoods_id(id);
				p.setOrder_id(order.get("order_id").getAsInt());
				p.setGoods_name(id == 1 ? "血糖试纸（50片）" : "电子血压计");
				items.add(p);
			}
			Intent open = new Intent(RuntimeEnvironment.getApplication(), AddCommentsActivity.class)
					.putParcelableArrayListExtra("data", items);
			AddCommentsActivity review = Robolectric.buildActivity(AddCommentsActivity.class, open).setup().get();
			LinearLayout forms = (LinearLayout) review.findViewById(R.id.multi_comment_form);
			ArrayList<View> form = new ArrayList<View>();
			// Only children that hold a comment box count as forms; other children of the layout
			// are skipped.
			for (int i = 0; i < forms.getChildCount(); i++) {
				if (forms.getChildAt(i).findViewById(R.id.comment_content) != null) {
					form.add(forms.getChildAt(i));
				}
			}
			assertEquals(2, form.size());
			View first = form.get(0);
			View second = form.get(1);
			((EditText) first.findViewById(R.id.comment_content)).setText("试纸很准");
			((EditText) second.findViewById(R.id.comment_content)).setText("袖带太小");
			((RadioButton) second.findViewById(R.id.comment_level_unsatisfied)).setChecked(true);
			review.findViewById(R.id.btn_ok).performClick();
			assertTrue(Shop.await(review::isFinishing));

			assertEquals("试纸很准", comments(shop, 1).get(0).getAsJsonObject().get("content").getAsString());
			JsonObject bad = comments(shop, 2).get(0).getAsJsonObject();
			assertEquals("袖带太小", bad.get("content").getAsString());
			assertEquals(1, bad.get("comment_rank").getAsInt());
			// Unlike the single-item form, this form stores the review as anonymous unless told
			// otherwise.
			assertEquals("anonymous by default", "匿名用户", bad.get("user_name").getAsString());
			// Both items are now reviewed, so the order reaches status 4.
			assertEquals(4, shop.order(order).get("synthetical_status").getAsInt());
		} finally {
			server.stop();
		}
	}

	@Test
	public void afterSalesAppliedFromTheOrderDetailThenShownAsBeingHandled() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			JsonObject order = shop.received(2);
			OrderDetailActivity detail = detail(order);
			ListView goods = (ListView) detail.findViewById(R.id.order_goods_list);
			goods.getAdapter().getView(0, null, goods).findViewById(R.id.after_sales_service_bt).performClick();
			Intent open = shadowOf(detail).getNextStartedActivity();
			assertEquals(ApplyReturnActivity.class.getName(), open.getComponent().getClassName());

			final ApplyReturnActivity apply = Robolectric.buildActivity(ApplyReturnActivity.class, open).setup().get();
			// The apply form is shown only after the screen's first answer arrives.
			assertTrue(Shop.await(() -> apply.findViewById(R.id.apply_service_layout).getVisibility() == View.VISIBLE));
			((RadioButton) apply.findViewById(R.id.return_goods_money)).setChecked(true);
			// The first reason is selected by default.
			assertEquals("收到商品破损", ((TextView) apply.findViewById(R.id.return_reason)).getText().toString());
			((EditText) apply.findViewById(R.id.return_note)).setText("屏幕有裂纹");
			apply.findViewById(R.id.btn_ok).performClick();
			assertTrue(Shop.await(apply::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

			JsonObject item = shop.orders("returnedOrder").get(0).getAsJsonObject().getAsJsonArray("goods").get(0)
					.getAsJsonObject();
			// The applied item appears under returnedOrder with service_status 1.
			assertEquals(1, item.get("service_status").getAsInt());

			// Reopening with the same intent shows the already-applied layout and its in-progress
			// tip instead of the form.
			final ApplyReturnActivity again = Robolectric.buildActivity(ApplyReturnActivity.class, open).setup().get();
			assertTrue(Shop.await(() -> again.findViewById(R.id.no_apply_service_layout).getVisibility() == View.VISIBLE));
			assertTrue(((TextView) again.findViewById(R.id.no_apply_service_tips)).getText().toString().contains("正在处理中"));
		} finally {
			server.stop();
		}
	}

	private static OrderDetailActivity detail(JsonObject order) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id",
				order.get("order_id").getAsInt());
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		final ListView goods = (ListView) detail.findViewById(R.id.order_goods_list);
		// The goods list is filled by a server answer; callers click rows only after it is
		// non-empty.
		assertTrue(Shop.await(() -> goods.getAdapter().getCount() > 0));
		return detail;
	}

	private static JsonArray comments(Shop shop, int goodsId) throws Exception {
		// Reads the first ten comments stored for the goods id with status 0.
		return shop.post("/product/getCommentListByProductId/", "{\"value\":" + goodsId + ",\"start\":0,\"end\":10,\"status\":0}")
				.getAsJsonArray("data");
	}
}
