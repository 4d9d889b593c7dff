/*
 * Redeems points for goods 5 from its detail page: the direct-buy confirm dialog, the points order
 * form and the finish screen, followed by a refused second attempt. ProductTest.open loads the
 * page, and Shop sets up the address and reads the account afterwards. The second attempt reuses
 * the same page and server, so it sees the balance left by the first.
 */
package com.garlalin.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.mall.IntegralOrderFillActivity;
import com.garlalin.activity.mall.IntegralOrderFinishActivity;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.server.stub.ServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points redeemed for a product from its page; the points leave the account and the order is placed. */
@RunWith(RobolectricTestRunner.class)
public class PointsExchangeTest {

	@Test
	public void productRedeemedForPointsEndsOnTheFinishScreenAndASecondTryLacksPoints() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Shop shop = new Shop(server);
			shop.address();
			final ProductDetailsActivity page = ProductTest.open(5);
			assertEquals("100积分", ((TextView) page.findViewById(R.id.shop_price)).getText().toString());
			// Dialogs from earlier tests are cleared, so the await sees only this page's confirm
			// dialog.
			ShadowAlertDialog.reset();
			page.findViewById(R.id.direct_buy).performClick();
			assertTrue(Shop.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定使用100积分兑换运动水杯吗？",
					((TextView) confirm.getWindow().findViewById(R.id.content)).getText().toString());
			confirm.getWindow().findViewById(R.id.ok).performClick();
			// Confirming starts the points order form, which is built by hand from the recorded
			// intent.
			Intent open = shadowOf(page).getNextStartedActivity();
			assertEquals(IntegralOrderFillActivity.class.getName(), open.getComponent().getClassName());

			final IntegralOrderFillActivity fill = Robolectric.buildActivity(IntegralOrderFillActivity.class, open)
					.setup().get();
			final TextView consignee = (TextView) fill.findViewById(R.id.consignee);
			// The consignee comes from the address that shop.address() set up, and its arrival
			// means the form is ready to submit.
			assertTrue(Shop.await(() -> "李梅".equals(consignee.getText().toString())));
			fill.findViewById(R.id.ok).performClick();
			assertTrue(Shop.await(fill::isFinishing));
			Intent finish = shadowOf(fill).getNextStartedActivity();
			assertEquals(IntegralOrderFinishActivity.class.getName(), finish.getComponent().getClassName());
			OrderListInfo info = finish.getParcelableExtra("orderInfo");
			assertEquals(100, info.getIntegral());
			// 20 points are left after 100 are spent, so the account held 120.
			assertEquals(20, shop.user.point);

			IntegralOrderFinishActivity done = Robolectric.buildActivity(IntegralOrderFinishActivity.class, finish)
					.setup().get();
			assertEquals(info.getOrder_sn(), ((TextView) done.findViewById(R.id.order_sn)).getText().toString());
			assertEquals("待收货", ((TextView) done.findViewById(R.id.order_status)).getText().toString());

			// Back on the same page, 20 points fall short of 100, so the page shows a toast
			// instead of the confirm dialog.
			page.findViewById(R.id.direct_buy).performClick();
			assertTrue(Shop.await(() -> "积分不足，无法兑换".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			server.stop();
		}
	}
}
