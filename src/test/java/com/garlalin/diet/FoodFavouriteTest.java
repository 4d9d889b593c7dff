/*
 * Drives the food-details screen against a stub server. A signed-in user opens food 113 and taps
 * the star to favourite it, then taps it again to take the favourite back. After each tap the test
 * reads the user's diet_collections list in the stub's store to check what the server kept.
 */
package com.garlalin.diet;

import android.content.Intent;

import com.garlalin.R;
import com.garlalin.activity.FoodDetailsActivity;
import com.garlalin.server.stub.Json;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlalin.diet.DietJoinTest.text;
import static com.garlalin.diet.DietTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** A food's nutrition: favourite it and take the favourite back. */
@RunWith(RobolectricTestRunner.class)
public class FoodFavouriteTest {

	@Test
	public void favouriteAFoodThenUnfavourite() throws Exception {
		// The stub is started and the app pointed at it before anyone signs in. The finally block
		// stops the stub even when an assertion fails.
		ServerStub server = new ServerStub().start(0).pointApp();
		try {
			Store.User user = DietTestSupport.signIn(server);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodDetailsActivity.class);
			intent.putExtra("food_id", 113);
			final FoodDetailsActivity details = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
			// The title only reads 番茄 once the food's data has loaded, so waiting on it keeps the
			// star click from running on an empty screen.
			waitFor("the food", () -> "番茄".equals(text(details, R.id.food_title)));
			final android.view.View star = details.findViewById(R.id.collection_food);
			star.performClick();
			waitFor("the favourite", star::isSelected);
			// The list is read while holding the store's monitor, the same object every store read
			// in these tests locks on. The first favourite must carry id 113.
			synchronized (server.store()) {
				assertEquals(113, Json.integer(user.list("diet_collections").get(0).getAsJsonObject(), "id", 0));
			}
			star.performClick();
			waitFor("the favourite taken back", () -> !star.isSelected());
			synchronized (server.store()) {
				// After the second tap the list must be empty, not only missing 113, so a
				// duplicate favourite would also fail here.
				assertEquals(0, user.list("diet_collections").size());
			}
		} finally {
			server.stop();
		}
	}
}
