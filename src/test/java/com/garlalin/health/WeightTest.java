package com.garlalin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.WeightInfoActivity;
import com.garlalin.activity.WeightInputActivity;
import com.garlalin.activity.WeightRecordActivity;
import com.garlalin.bean.WeightInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Record weight by hand (WeightInputActivity), see it on the detail page and in the history list
 * (WeightInfoActivity "history" -> WeightRecordActivity), all kept in the local WeightInfoDB.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

	@Test
	public void weightRecordedByHandIsListed() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", 1).putString("patient_id", "10001").commit();

		WeightInputActivity input = Robolectric.buildActivity(WeightInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.weight_value)).setText("65.5");
		input.findViewById(R.id.right_btn).performClick();
		assertTrue(input.isFinishing());
		Intent detailIntent = shadowOf(input).getNextStartedActivity();
		assertEquals(WeightInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertTrue(detailIntent.getBooleanExtra("DETAIL_PAGE", false));
		WeightInfoActivity detail = Robolectric.buildActivity(WeightInfoActivity.class, detailIntent).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.weight)).getText().toString().contains("65.5"));

		// The measuring screen's "history" button opens the list.
		WeightInfoActivity measure = Robolectric.buildActivity(WeightInfoActivity.class).setup().get();
		measure.findViewById(R.id.right_btn).performClick();
		Intent historyIntent = shadowOf(measure).getNextStartedActivity();
		assertEquals(WeightRecordActivity.class.getName(), historyIntent.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(WeightRecordActivity.class, historyIntent).setup().get();
		ShadowLooper.idleMainLooper();
		// The record tab's fragment is added and resumed, but under support-v4 r7 here its view is
		// not put into weight_record_content (mContainerId reads 0), so the list is read from the
		// fragment's own view.
		java.lang.reflect.Field field = WeightRecordActivity.class.getDeclaredField("recordFragment");
		field.setAccessible(true);
		android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) field.get(history);
		ListView list = (ListView) fragment.getView().findViewById(R.id.weight_record_list);
		WeightInfo row = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof WeightInfo) {
				assertEquals(null, row);
				row = (WeightInfo) list.getAdapter().getItem(i);
			}
		}
		assertEquals(65.5f, row.getWeight(), 0.001f);
		assertEquals(1, row.getSource());
		assertEquals(10001, row.getPatient_id());
	}
}
