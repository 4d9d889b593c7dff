// Stand-in for the app's backend server (test and start use only): the doctors' endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * A doctor's profile (doctors/{id}) from the seed catalogue, with its like count computed from the
 * likes the users have given (doctors/{id}/likes: one like a user and doctor); the clinics by area
 * (clinic/list, a page of limit clinics; area_id 0 for all areas) and the areas (clinic/areas).
 */
public class DoctorApi implements ServerStub.Api {

	/** success code when the user has liked this doctor already. */
	static final int LIKED_ALREADY = 1201;

	/** The patient ids that liked each doctor. */
	private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();

	@Override
	public void register(Router r, final Store s) {
		r.open("GET", "doctors/{id}", q -> profile(s, q.user, doctor(s, q)));
		r.user("POST", "doctors/{id}/likes", q -> {
			JsonObject d = doctor(s, q);
			int id = Json.integer(d, "id", 0);
			Set<String> by = likes.get(id);
			if (by == null) {
				by = new LinkedHashSet<String>();
				likes.put(id, by);
			}
			if (!by.add(q.user.patientId)) {
				throw new Failure(LIKED_ALREADY, "您已经赞过了");
			}
			return profile(s, q.user, d);
		});
		r.open("GET", "clinic/areas", q -> s.seedArray("areas"));
		r.open("GET", "clinic/list", q -> {
			int area = q.integer("area_id", 0);
			int page = Math.max(1, q.integer("page", 1));
			int limit = Math.max(1, q.integer("limit", 10));
			JsonArray found = new JsonArray();
			for (JsonElement e : s.seedArray("clinics")) {
				if (area == 0 || Json.integer(e.getAsJsonObject(), "area_id", 0) == area) {
					found.add(Json.copy(e.getAsJsonObject()));
				}
			}
			JsonArray pageOf = new JsonArray();
			for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
				pageOf.add(found.get(i));
			}
			return pageOf;
		});
	}

	/** The seed doctor of the {id} segment; failure 404 when there is none. */
	private static JsonObject doctor(Store s, Request q) throws Failure {
		JsonObject d = Json.find(s.seedArray("doctors"), "id", q.param("id"));
		if (d == null) {
			throw new Failure(404, "医生不存在");
		}
		return d;
	}

	/** The doctor as the app reads it (ExpertInfo): seed likes plus the users' likes, has_liked for this user. */
	private JsonObject profile(Store s, User user, JsonObject seedDoctor) {
		JsonObject d = Json.copy(seedDoctor);
		Set<String> by = likes.get(Json.integer(d, "id", 0));
		d.addProperty("likes_count", Json.integer(d, "likes_count", 0) + (by == null ? 0 : by.size()));
		d.addProperty("has_liked", user != null && by != null && by.contains(user.patientId));
		return d;
	}
}
