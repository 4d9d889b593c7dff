/*
 * Drives the product detail page against a fresh ServerStub. The tests cover a spec chosen on the
 * spec screen and added to the cart, a collection that still shows when the page is reopened, the
 * description tab, and reviews counted and listed per rating tab. open is shared with other tests
 * and returns only once the page has its product. text reads a view's text. find searches a view
 * tree depth first for the first view showing a given text, which is how the spec chip is located.
 */
package com.garlalin.mall;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.GoodsAttributeConfigActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.server.stub.ServerStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page: details, a spec chosen on the spec screen and put in the cart with the badge, the description, and reviews by rating. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Test
	public void specChosenGoesToTheCartWithItsPriceAndTheBadgeCountsIt() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			// The cart already holds one line, so after the spec is added the badge reads 2 and
			// the new line is at index 1.
			shop.addToCart(2, 1);
			final ProductDetailsActivity page = open(1);
			assertEquals("血糖试纸（50片）", ((TextView) page.findViewById(R.id.goods_name)).getText().toString());

			page.findViewById(R.id.add_to_shopping_car).performClick();
			Intent spec = shadowOf(page).getNextStartedActivity();
			assertEquals(GoodsAttributeConfigActivity.class.getName(), spec.getComponent().getClassName());
			GoodsAttributeConfigActivity config = Robolectric.buildActivity(GoodsAttributeConfigActivity.class, spec)
					.setup().get();
			// nothing chosen: the screen stays
			config.findViewById(R.id.query_config).performClick();
			// Confirming with no spec chosen leaves the screen open.
			assertTrue(!config.isFinishing());
			// The chip is found by its label under specification_list.
			View chip = find((ViewGroup) config.findViewById(R.id.specification_list), "100片");
			assertNotNull(chip);
			chip.performClick();
			// The price shown follows the chosen spec: 169.00 for 100片.
			assertEquals("￥169.00", ((TextView) config.findViewById(R.id.current_select_attrs_price)).getText().toString());
			config.findViewById(R.id.query_config).performClick();
			assertTrue(config.isFinishing());
			// The spec screen's result is delivered to the page, which then adds the item to the
			// cart and updates the badge.
			shadowOf(page).receiveResult(spec, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());

			final TextView badge = (TextView) page.findViewById(R.id.shopping_car_num_bottom);
			assertTrue(Shop.await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
			JsonObject item = shop.cart().get(1).getAsJsonObject();
			assertEquals(1, item.get("goods_id").getAsInt());
			assertEquals("12", item.get("goods_attr_id").getAsString());
			assertEquals("100片", item.get("goods_attr").getAsString());
			assertEquals(169.0, item.get("goods_price").getAsDouble(), 0.001);
			// After the choice, the page title carries the chosen spec in parentheses.
			assertEquals("血糖试纸(100片)", ((TextView) page.findViewById(R.id.goods_name)).getText().toString());

			// the description tab
			((RadioButton) page.findViewById(R.id.radio_description)).setChecked(true);
			// The description view may not exist until the tab has loaded, so it is checked for
			// null before its text is read.
			assertTrue(Shop.await(() -> page.findViewById(R.id.goods_description) != null
					&& text(page, R.id.goods_description).contains("适用于本店血糖仪")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aCollectedProductShowsItsStarWhenOpenedAgain() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			ProductDetailsActivity page = open(1);
			assertFalse(page.findViewById(R.id.collection_goods).isSelected());
			page.findViewById(R.id.collection_goods).performClick();
			// The click takes effect only once the server lists the goods in the user's
			// collect_goods.
			assertTrue(Shop.await(() -> shop.user.list("collect_goods").size() == 1));
			// A freshly opened page reads the collected state from the server and selects the
			// star.
			assertTrue(open(1).findViewById(R.id.collection_goods).isSelected());
		} finally {
			server.stop();
		}
	}

	@Test
	public void reviewsAreCountedAndListedByRating() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			// Three received orders of goods 1 are reviewed with ranks 5, 4 and 1.
			review(shop, shop.received(1), 5, "测得准，发货快");
			review(shop, shop.received(1), 4, "还不错");
			review(shop, shop.received(1), 1, "包装破损");

			final ProductDetailsActivity page = open(1);
			final TextView count = (TextView) page.findViewById(R.id.comment_count);
			assertTrue(Shop.await(() -> "3人评价".equals(count.getText().toString())));
			// The rank 4 review is posted after the rank 5 one, so it is the newest good review.
			assertEquals("the newest good review", "还不错", ((TextView) page.findViewById(R.id.comment)).getText().toString());

			((RadioButton) page.findViewById(R.id.radio_comment)).setChecked(true);
			// Ranks 5 and 4 count as good and 1 as bad, which gives 2, 0 and 1 across the three
			// tabs.
			assertTrue(Shop.await(() -> page.findViewById(R.id.radio_good) != null
					&& "好评(2)".equals(text(page, R.id.radio_good))));
			assertEquals("中评(0)", ((TextView) page.findViewById(R.id.radio_medium)).getText().toString());
			assertEquals("差评(1)", ((TextView) page.findViewById(R.id.radio_bad)).getText().toString());
			final ListView goodList = (ListView) page.findViewById(R.id.comment_list_good);
			// Each list fills from its own answer, so its row count is polled.
			assertTrue(Shop.await(() -> MyOrdersTest.rows(goodList).getCount() == 2));

			((RadioButton) page.findViewById(R.id.radio_bad)).setChecked(true);
			final ListView badList = (ListView) page.findViewById(R.id.comment_list_bad);
			assertTrue(Shop.await(() -> MyOrdersTest.rows(badList).getCount() == 1));
			View row = MyOrdersTest.rows(badList).getView(0, null, badList);
			assertEquals("包装破损", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		} finally {
			server.stop();
		}
	}

	static ProductDetailsActivity open(int goodsId) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("goods_id",
				goodsId);
		final ProductDetailsActivity page = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
		// The product loads asynchronously; callers get the page only once getProduct is set.
		assertTrue(Shop.await(() -> page.getProduct() != null));
		return page;
	}

	/** Posts a review of the order's first item as AddCommentActivity does. */
	static void review(Shop shop, JsonObject order, int rank, String content) throws Exception {
		JsonObject c = new JsonObject();
		c.addProperty("comment_type", 0);
		c.addProperty("comment_rank", rank);
		// id_value is the reviewed goods id, which the comment list is looked up by.
		c.addProperty("id_value", 1);
		c.addProperty("order_id", order.get("order_id").getAsInt());
		c.addProperty("user_id", shop.user.userId);
		c.addProperty("user_name", Shop.PHONE);
		c.addProperty("is_anonymous", 0);
		c.addProperty("content", content);
		// success 0 is the accepted answer; a repeated review gets another code.
		assertEquals(0, shop.post("/product/addComment/", c.toString()).get("success").getAsInt());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view under root showing the text. */
	static View find(ViewGroup root, String text) {
		// Children are searched in order, nested groups before later siblings; the first match
		// wins and null means none was found.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = find((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
