/*
 * Walks joining diet management and setting basic info under Robolectric, with a server stub.
 * Joining is confirmed both by the local tip database's `IS_PARTICIPATE` value and by the store's
 * `diet_join`. Picker fields are answered with `pick`, which feeds a RESULT_OK intent back to the
 * screen. The health tab's first diet card is checked before and after joining. `text(Activity,
 * int)` is also used by the other diet tests.
 */
package com.garlalin.diet;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.DietManageActivity;
import com.garlalin.activity.ParticipateActivity;
import com.garlalin.activity.UserBasicInfoActivity;
import com.garlalin.bean.TipInfo;
import com.garlalin.database.TipDBHelper;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garlalin.diet.DietTestSupport.follow;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining diet management and setting the basic info the diet plans rest on. */
@RunWith(RobolectricTestRunner.class)
public class DietJoinTest {

	@Test
	public void joinThenSetBasicInfoOpensTheHubAndFillsTheHealthTabsCard() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			final Store.User user = DietTestSupport.signIn(server);
			final ParticipateActivity join = Robolectric.buildActivity(ParticipateActivity.class).setup().get();
			join.findViewById(R.id.attend).performClick();
			final UserBasicInfoActivity basic = follow(join, UserBasicInfoActivity.class).get();
			// Joining writes "1" for this patient's participation tip into the local database. The
			// test waits for that row, because the join completes asynchronously.
			waitFor("the participation", () -> {
				TipInfo tip = TipDBHelper.getTip(user.patientId, TipDBHelper.IS_PARTICIPATE, join);
				return tip != null && "1".equals(tip.getTip_value());
			});
			synchronized (server.store()) {
				assertTrue(user.object("diet_join").has("joined"));
			}

			// height 170 cm, weight 65 kg, light activity through the pickers
			pick(basic, R.id.modify_height, new Intent().putExtra("value", 170));
			pick(basic, R.id.modify_weight, new Intent().putExtra("value", 65));
			pick(basic, R.id.modify_physical_activity, new Intent().putExtra("value", "轻体力活动"));
			basic.findViewById(R.id.show_analysis).performClick();
			waitFor("the analysis", () -> "1950".equals(text(basic, R.id.standard_calory)));
			// BMI is 65 / 1.70² ≈ 22.49, shown as "22.5", which falls in the normal range.
			assertEquals("22.5", text(basic, R.id.body_mass_index));
			assertEquals("正常", text(basic, R.id.body_type_index));

			basic.findViewById(R.id.right_btn).performClick();
			waitFor("the save", basic::isFinishing);
			synchronized (server.store()) {
				assertEquals(170, user.object("diet_basic").get("height").getAsInt());
			}
			// Saving the basic info finishes this screen and opens the hub. The hub shows the new
			// target and nothing eaten yet.
			final DietManageActivity hub = follow(basic, DietManageActivity.class).get();
			waitFor("the target on the hub", () -> "1950千卡".equals(text(hub, R.id.standard_calory)));
			assertEquals("0千卡", text(hub, R.id.intake_energy));

			// the health tab's diet card: eaten 0 under 实际摄入, the target 1950 under 推荐摄入
			MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup()
					.get();
			// `init_tag` 2 opens the health tab, whose fragment is found by the tag
			// "examination_frag". The diet card is the first child of `multi_devices`.
			android.support.v4.app.Fragment health = main.getSupportFragmentManager().findFragmentByTag("examination_frag");
			final android.view.View card = ((android.view.ViewGroup) health.getView().findViewById(R.id.multi_devices))
					.getChildAt(0);
			// The figure in the view `actual_intake_calory` sits above the label for the
			// recommended intake, and `standard_calory` sits above the one for the actual intake.
			// The assertions go by the label under each figure, so the target 1950 and the 0 eaten
			// are each read from the view above their label.
			waitFor("the card's figures", () -> "1950".equals(text(card, R.id.actual_intake_calory)));
			assertEquals("推荐摄入(千卡)", label(card, R.id.actual_intake_calory));
			assertEquals("0", text(card, R.id.standard_calory));
			assertEquals("实际摄入(千卡)", label(card, R.id.standard_calory));
		} finally {
			server.stop();
		}
	}

	@Test
	public void healthTabsDietCardLeadsToJoiningThenToTheHub() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			final Store.User user = DietTestSupport.signIn(server);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("init_tag", 2)).setup()
					.get();
			android.support.v4.app.Fragment health = main.getSupportFragmentManager().findFragmentByTag("examination_frag");
			final android.view.View card = ((android.view.ViewGroup) health.getView().findViewById(R.id.multi_devices))
					.getChildAt(0);
			assertNotNull(card.findViewById(R.id.standard_calory));

			// not joined: the card asks the server and leads to joining
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			card.performClick();
			// Before it opens the join screen, the card asks the server whether the user has
			// joined. The test waits for a start instead of reading it at once.
			waitFor("the join screen", () -> shadowOf(main).peekNextStartedActivity() != null);
			final ParticipateActivity join = follow(main, ParticipateActivity.class).get();
			join.findViewById(R.id.attend).performClick();
			waitFor("the participation", () -> {
				TipInfo tip = TipDBHelper.getTip(user.patientId, TipDBHelper.IS_PARTICIPATE, join);
				return tip != null && "1".equals(tip.getTip_value());
			});

			// joined: the card leads to the diet hub
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			card.performClick();
			// `follow` checks that the started activity is the hub, now that the participation tip
			// is set.
			follow(main, DietManageActivity.class);
		} finally {
			server.stop();
		}
	}

	/** Taps the field and answers its picker with the given result. */
	private static void pick(Activity screen, int field, Intent result) {
		// Earlier starts are drained, so the `receiveResult` that follows answers the picker
		// opened by this tap.
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
		}
		screen.findViewById(field).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	/**
	 * Package-private so the other diet tests can read a view's text by id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The label under a figure of the card: the next view in its column. */
	private static String label(android.view.View card, int figure) {
		// The label is taken to be the figure's sibling at index 1 in its parent, with the figure
		// at index 0.
		android.view.View v = card.findViewById(figure);
		return ((TextView) ((android.view.ViewGroup) v.getParent()).getChildAt(1)).getText().toString();
	}
}
