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
	public void joinThenSetBasicInfoOpensTheHub() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			final Store.User user = DietTestSupport.signIn(server);
			final ParticipateActivity join = Robolectric.buildActivity(ParticipateActivity.class).setup().get();
			join.attend(join.findViewById(R.id.textview));
			final UserBasicInfoActivity basic = follow(join, UserBasicInfoActivity.class).get();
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
			assertEquals("22.5", text(basic, R.id.body_mass_index));
			assertEquals("正常", text(basic, R.id.body_type_index));

			basic.findViewById(R.id.right_btn).performClick();
			waitFor("the save", basic::isFinishing);
			synchronized (server.store()) {
				assertEquals(170, user.object("diet_basic").get("height").getAsInt());
			}
			final DietManageActivity hub = follow(basic, DietManageActivity.class).get();
			waitFor("the target on the hub", () -> "1950千卡".equals(text(hub, R.id.standard_calory)));
			assertEquals("0千卡", text(hub, R.id.intake_energy));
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
			waitFor("the join screen", () -> shadowOf(main).peekNextStartedActivity() != null);
			final ParticipateActivity join = follow(main, ParticipateActivity.class).get();
			join.attend(join.findViewById(R.id.textview));
			waitFor("the participation", () -> {
				TipInfo tip = TipDBHelper.getTip(user.patientId, TipDBHelper.IS_PARTICIPATE, join);
				return tip != null && "1".equals(tip.getTip_value());
			});

			// joined: the card leads to the diet hub
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			card.performClick();
			follow(main, DietManageActivity.class);
		} finally {
			server.stop();
		}
	}

	/** Taps the field and answers its picker with the given result. */
	private static void pick(Activity screen, int field, Intent result) {
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
		}
		screen.findViewById(field).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
