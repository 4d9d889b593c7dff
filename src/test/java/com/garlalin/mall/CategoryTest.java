/*
 * Hosts the mall's category and product fragments inside FrameActivity, since no screen opens
 * them, and checks that they load from the stub server and start the right screen on a row click.
 * Two cart lines are put in first so the badge has a count to show. Rows are read through
 * MyOrdersTest.rows, which skips the list's header wrapper, while clicks use raw positions that
 * include the header row.
 */
package com.garlalin.mall;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.mall.MallProductListActivity;
import com.garlalin.bean.CategoryInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.fragment.MallFragment;
import com.garlalin.fragment.MallProductFragment;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native mall screens (nothing opens them): categories with the cart badge, and a category's products. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void categoriesListedWithTheCartBadgeAndAProductListOpensAProduct() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.addToCart(1, 1);
			shop.addToCart(2, 1);
			final FrameActivity host = Robolectric.buildActivity(FrameActivity.class).setup().get();
			// commit() is asynchronous, so the fragment's views may not exist yet; the await below
			// checks that the list is non-null before counting its rows.
			host.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new MallFragment()).commit();
			assertTrue(Shop.await(() -> host.findViewById(R.id.cat_list) != null
					&& MyOrdersTest.rows((ListView) host.findViewById(R.id.cat_list)).getCount() == 3));
			final TextView badge = (TextView) host.findViewById(R.id.shopping_car_num);
			// Two distinct goods make two lines, so the badge reads 2.
			assertTrue(Shop.await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
			ListView cats = (ListView) host.findViewById(R.id.cat_list);
			ListAdapter rows = MyOrdersTest.rows(cats);
			// Item 1 of the unwrapped adapter is the second category, the same row the click below
			// reaches at raw position 2.
			assertEquals("血压监测", ((CategoryInfo) rows.getItem(1)).getCat_name());
			// the list has a header row: the second category is at position 2
			cats.performItemClick(cats.getAdapter().getView(2, null, cats), 2, 2);
			Intent open = shadowOf(host).getNextStartedActivity();
			assertEquals(MallProductListActivity.class.getName(), open.getComponent().getClassName());
			// The second category sends cat_id 2; 0 would mean the extra was missing.
			assertEquals(2, open.getIntExtra("cat_id", 0));

			// A fresh host keeps the product fragment's list apart from the category fragment's
			// views.
			final FrameActivity second = Robolectric.buildActivity(FrameActivity.class).setup().get();
			second.getSupportFragmentManager().beginTransaction().add(R.id.frame_content, new MallProductFragment())
					.commit();
			assertTrue(Shop.await(() -> second.findViewById(R.id.product_list) != null
					&& MyOrdersTest.rows((ListView) second.findViewById(R.id.product_list)).getCount() == 2));
			ListView products = (ListView) second.findViewById(R.id.product_list);
			ProductListInfo first = (ProductListInfo) MyOrdersTest.rows(products).getItem(0);
			assertEquals("血糖试纸（50片）", first.getGoods_name());
			// Raw position 1 is the first product once the header row is counted, so the id sent
			// is that of the row read above.
			products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
			open = shadowOf(second).getNextStartedActivity();
			assertEquals(ProductDetailsActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(1, open.getIntExtra("goods_id", 0));
		} finally {
			server.stop();
		}
	}
}
