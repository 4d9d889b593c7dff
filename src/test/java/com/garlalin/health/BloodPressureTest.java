package com.garlalin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.garlalin.R;
import com.garlalin.activity.AddBloodPressureActivity;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Add a blood-pressure record (AddBloodPressureActivity -> hypertension_redaction/add), then see it
 * on BloodPressureActivity's record tab (hypertension_redaction/list) with the level the server
 * computed (151/95 is mild hypertension, level 1 in tool/BloodPressureUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureTest {

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void addedRecordIsListedWithItsLevel() throws Exception {
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = server.store().userByPhone("13800138000");
			RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
					.putInt("user_id", user.userId).putString("patient_id", user.patientId)
					.putString("token", server.store().issueToken(user)).putString("phone_number", "13800138000")
					.commit();

			final AddBloodPressureActivity add = Robolectric.buildActivity(AddBloodPressureActivity.class,
					new Intent().putExtra("reflesh", true)).setup().get();
			((EditText) add.findViewById(R.id.sbp)).setText("151");
			((EditText) add.findViewById(R.id.dbp)).setText("95");
			add.findViewById(R.id.right_btn).performClick();
			waitFor(() -> user.list("hypertension").size() > 0 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
			assertEquals(1, user.list("hypertension").size());
			android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertNotNull(tip);
			assertEquals("轻度", ((android.widget.TextView) tip.findViewById(R.id.tip_title)).getText().toString());
			tip.findViewById(R.id.got_it).performClick();
			Intent next = shadowOf(add).getNextStartedActivity();
			assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("record", next.getStringExtra("FLAG"));

			final Activity bp = Robolectric.buildActivity(BloodPressureActivity.class, next).setup().get();
			java.lang.reflect.Field field = BloodPressureActivity.class.getDeclaredField("bloodPressureRecordFragment");
			field.setAccessible(true);
			final Fragment fragment = (Fragment) field.get(bp);
			final ListView[] list = new ListView[1];
			waitFor(() -> {
				list[0] = fragment.getView() == null ? null
						: (ListView) fragment.getView().findViewById(R.id.blood_pressure_record_list);
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 2;
			});
			BloodPressureInfoRecord row = null;
			for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
				if (list[0].getAdapter().getItem(i) instanceof BloodPressureInfoRecord) {
					row = (BloodPressureInfoRecord) list[0].getAdapter().getItem(i);
				}
			}
			assertNotNull(row);
			assertEquals(151, row.getSbp());
			assertEquals(95, row.getDbp());
			assertEquals(1, row.getLevel());
		} finally {
			server.stop();
		}
	}
}
