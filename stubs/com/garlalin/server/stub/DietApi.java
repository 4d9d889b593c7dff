// Stand-in for the app's backend server (test and start use only): the diet-management endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * Diet management: joining it, the basic info (height, weight, activity) with the daily calorie
 * target computed from it, the food catalogue of the seed's "diet" key (categories, foods, dishes,
 * cuisines, search, a food's nutrition), favourites, my own foods and the daily diet record, whose
 * meal and day totals are summed from the foods recorded.
 *
 * Per user: object "diet_basic" (height, weight, physical_activity), object "diet_days" (date ->
 * diet_rec_id), list "diet_records", list "diet_collections", list "diet_custom", and object
 * "diet_join" (participated).
 */
public class DietApi implements ServerStub.Api {

	/** Meal keys by diet_type 0-5. */
	static final String[] MEALS = { "breakfast", "lunch", "dinner", "morning", "afternoon", "night" };

	private int nextRecordId = 1;
	private int nextDayId = 1;

	@Override
	public void register(Router r, final Store s) {
		// ---- joining and basic info ----
		r.user("GET", "dietrecord/checkImmediatelyParticipate", q -> q.user.object("diet_join").has("joined") ? 1 : 0);
		r.user("POST", "dietrecord/immediatelyParticipate/{user_id}", q -> {
			q.user.object("diet_join").addProperty("joined", true);
			return 1;
		});
		r.user("GET", "dietrecord/getUserBasicInfo", q -> {
			JsonObject basic = q.user.object("diet_basic");
			if (!basic.has("height")) {
				return Router.envelope(200, 1, "请完善基本信息", Json.obj("height", 0, "weight", 0, "min_height", 140,
						"min_weight", 25, "default_height", 165, "default_weight", 60));
			}
			return basicInfo(Json.integer(basic, "height", 0), Json.integer(basic, "weight", 0),
					Json.integer(basic, "physical_activity", 0));
		});
		r.user("POST", "user/userBasicInfoAnalysis", q -> {
			int[] hwa = readBasic(q);
			return basicInfo(hwa[0], hwa[1], hwa[2]);
		});
		r.user("POST", "dietrecord/addUserBasicInfo", q -> {
			int[] hwa = readBasic(q);
			JsonObject basic = q.user.object("diet_basic");
			basic.addProperty("height", hwa[0]);
			basic.addProperty("weight", hwa[1]);
			basic.addProperty("physical_activity", hwa[2]);
			return basicInfo(hwa[0], hwa[1], hwa[2]);
		});

		// ---- the catalogue ----
		r.open("GET", "ingredients/category", q -> diet(s, "categories"));
		r.open("GET", "ingredients/getListByCategoryId/{id}", q -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : diet(s, "ingredients")) {
				if (Json.integer(e.getAsJsonObject(), "cat_id", -1) == Integer.parseInt(q.param("id"))) {
					list.add(e.getAsJsonObject());
				}
			}
			return page(q, sorted(q, list), 0);
		});
		r.open("GET", "dietrecord/getCommonIngredients", q -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : diet(s, "ingredients")) {
				if ("true".equals(Json.str(e.getAsJsonObject(), "common"))) {
					list.add(e.getAsJsonObject());
				}
			}
			return page(q, list, 0);
		});
		r.open("GET", "dietrecord/getDishes", q -> page(q, objects(diet(s, "dishes")), 1));
		r.open("GET", "dishes/getCuisines", q -> diet(s, "cuisines"));
		r.open("GET", "dishes/getDishesByCuisine", q -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : diet(s, "dishes")) {
				if (Json.integer(e.getAsJsonObject(), "cuisine_id", -1) == q.integer("soc", 0)) {
					list.add(e.getAsJsonObject());
				}
			}
			return page(q, list, 1);
		});
		// Search: foods (type 2: of one category when cat_id > 0) or foods and dishes together.
		r.open("GET", "ingredients/search", q -> {
			int cat = q.integer("cat_id", 0);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : matching(diet(s, "ingredients"), q.str("key_word"))) {
				if (cat <= 0 || Json.integer(o, "cat_id", -1) == cat) {
					list.add(o);
				}
			}
			return page(q, sorted(q, list), 0);
		});
		r.open("GET", "ingredients/unionSearch", q -> {
			JsonArray out = new JsonArray();
			List<JsonObject> foods = sorted(q, matching(diet(s, "ingredients"), q.str("key_word")));
			List<JsonObject> dishes = sorted(q, matching(diet(s, "dishes"), q.str("key_word")));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonObject o : foods) {
				all.add(sum(o, 0));
			}
			for (JsonObject o : dishes) {
				all.add(sum(o, 1));
			}
			return pageOf(q, all);
		});
		r.open("GET", "ingredients/getIngredientDetailInfo", q -> {
			JsonObject food = Json.find(diet(s, "ingredients"), "id", q.str("id"));
			if (food == null) {
				throw new Failure(1, "没有该食材");
			}
			int weight = Json.integer(food, "weight", 100);
			JsonObject o = Json.obj("id", Json.integer(food, "id", 0), "name", Json.str(food, "name"), "img",
					Json.str(food, "img"), "grams", weight + Json.str(food, "unit"), "kilocalorie_grams",
					Json.str(food, "kilocalorie") + "千卡/" + weight + Json.str(food, "unit"), "kilocalorie",
					Json.str(food, "kilocalorie"));
			for (String key : new String[] { "gi", "gl_100G" }) {
				o.add(key, food.get(key));
			}
			for (String key : new String[] { "protein", "fat", "carbohydrate", "insoluble_fibre", "cholesterol",
					"moisture" }) {
				o.addProperty(key, Json.str(food, key));
			}
			User u = s.signedIn(q.header("X-Patient-Id"), q.header("X-Patient-Token"));
			o.addProperty("is_collect", u != null && collection(u, Json.integer(food, "id", 0), 0) != null);
			return o;
		});

		// ---- favourites ----
		r.user("GET", "dietrecord/checkCollectionIngredient", q -> {
			JsonObject c = collection(q.user, q.integer("ingredients_id", 0), q.integer("ingredients_type", 0));
			return Json.obj("ingredients_id", c == null ? 0 : Json.integer(c, "id", 0));
		});
		r.user("GET", "dietrecord/getCollectionIngredients/{user_id}", q -> collections(s, q.user));
		r.user("POST", "dietrecord/addCollectionIngredient", q -> {
			int id = q.integer("ingredients_id", 0);
			int type = q.integer("ingredients_type", 0);
			if (find(s, q.user, id, type) == null) {
				throw new Failure(1, "没有该食物");
			}
			if (collection(q.user, id, type) == null) {
				q.user.list("diet_collections").add(Json.obj("id", id, "type", type, "collect_time",
						System.currentTimeMillis() / 1000 + q.user.list("diet_collections").size()));
			}
			return collections(s, q.user);
		});
		r.user("POST", "dietrecord/deleteCollectionIngredient", q -> {
			JsonObject c = collection(q.user, q.integer("ingredients_id", 0), q.integer("ingredients_type", 0));
			if (c != null) {
				q.user.list("diet_collections").remove(c);
			}
			return collections(s, q.user);
		});
		r.user("GET", "dietrecord/getCustomIngredients/{user_id}", q -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : q.user.list("diet_custom")) {
				out.add(sum(e.getAsJsonObject(), 2));
			}
			return out;
		});

		// ---- the daily record ----
		r.user("POST", "dietrecord/addDietRecord", q -> {
			int type = q.integer("ingredients_type", 0);
			int dietType = q.integer("diet_type", -1);
			double weight = Double.parseDouble(q.str("ingredients_weight") == null ? "0" : q.str("ingredients_weight"));
			JsonObject food = find(s, q.user, q.integer("ingredients_id", 0), type);
			if (food == null || dietType < 0 || dietType >= MEALS.length || weight <= 0) {
				throw new Failure(1, "添加失败");
			}
			LocalDate day = dayOf(Json.lng(q.json(), "record_time", 0));
			JsonObject rec = Json.obj("id", nextRecordId++, "date", day.toString(), "diet_type", dietType,
					"ingredients_type", type, "ingredients_id", Json.integer(food, "id", 0), "ingredients_weight",
					weight);
			q.user.list("diet_records").add(rec);
			return Json.obj("id", Json.integer(rec, "id", 0), "diet_rec_id", dayId(q.user, day));
		});
		r.user("POST", "dietrecord/updateDietRecord", q -> {
			JsonObject rec = record(q.user, q.integer("id", 0));
			double weight = Double.parseDouble(q.str("ingredients_weight") == null ? "0" : q.str("ingredients_weight"));
			if (rec == null || weight <= 0) {
				throw new Failure(1, "修改失败");
			}
			rec.addProperty("ingredients_weight", weight);
			return Json.obj("id", Json.integer(rec, "id", 0));
		});
		r.user("POST", "dietrecord/deleteDietRecord", q -> {
			JsonObject rec = record(q.user, q.integer("id", 0));
			if (rec == null) {
				throw new Failure(1, "没有该记录");
			}
			q.user.list("diet_records").remove(rec);
			return null;
		});
		r.user("GET", "dietrecord/getDailyDietRecord", q -> {
			JsonObject basic = q.user.object("diet_basic");
			if (!basic.has("height")) {
				return null;
			}
			LocalDate day = dayOf(q.integer("record_date", 0));
			JsonObject info = Json.obj("diet_rec_id", q.user.object("diet_days").has(day.toString())
					? Json.integer(q.user.object("diet_days"), day.toString(), 0) : 0, "user_id", q.user.userId,
					"create_time", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), "standard_calory",
					Json.integer(basicInfo(Json.integer(basic, "height", 0), Json.integer(basic, "weight", 0),
							Json.integer(basic, "physical_activity", 0)), "standard_calory", 0), "consume_calory", 0);
			int total = 0;
			for (int t = 0; t < MEALS.length; t++) {
				JsonArray items = new JsonArray();
				int meal = 0;
				for (JsonElement e : q.user.list("diet_records")) {
					JsonObject rec = e.getAsJsonObject();
					if (day.toString().equals(Json.str(rec, "date")) && Json.integer(rec, "diet_type", -1) == t) {
						JsonObject detail = detail(s, q.user, rec);
						meal += Json.integer(detail, "ingredients_calory", 0);
						items.add(detail);
					}
				}
				info.addProperty(MEALS[t] + "_calory", meal);
				if (items.size() > 0) {
					info.add(MEALS[t] + "_data", items);
				}
				total += meal;
			}
			info.addProperty("actual_intake_calory", total);
			return info;
		});
		r.user("GET", "dietrecord/getMonthDietRecord", q -> {
			String month = q.str("month");
			Map<String, Integer> days = new TreeMap<String, Integer>();
			for (JsonElement e : q.user.list("diet_records")) {
				JsonObject rec = e.getAsJsonObject();
				String date = Json.str(rec, "date");
				if (month != null && date.startsWith(month + "-")) {
					Integer sum = days.get(date);
					days.put(date, (sum == null ? 0 : sum) + Json.integer(detail(s, q.user, rec), "ingredients_calory", 0));
				}
			}
			JsonArray out = new JsonArray();
			for (Map.Entry<String, Integer> d : days.entrySet()) {
				out.add(Json.obj("month_day", d.getKey(), "calory", d.getValue()));
			}
			return out;
		});
	}

	/**
	 * The basic info with the figures computed from it: BMI (kg/m², one decimal), its state (0
	 * normal, 1 overweight, 2 obese, 3 thin) and the daily target: ideal weight (height - 105) times
	 * the kcal per kg for the activity (0 light, 1 medium, 2 heavy, 3 bedridden) and the state.
	 */
	static JsonObject basicInfo(int height, int weight, int activity) {
		double m = height / 100.0;
		double bmi = m > 0 ? Math.round(weight / (m * m) * 10) / 10.0 : 0;
		int state = bmi < 18.5 ? 3 : bmi < 24 ? 0 : bmi < 28 ? 1 : 2;
		// columns: thin, normal, overweight or obese
		int[][] perKg = { { 35, 30, 25 }, { 40, 35, 30 }, { 45, 40, 35 }, { 25, 20, 15 } };
		int column = state == 3 ? 0 : state == 0 ? 1 : 2;
		int standard = Math.max(0, height - 105) * perKg[Math.max(0, Math.min(3, activity))][column];
		return Json.obj("height", height, "weight", weight, "physical_activity", activity, "standard_calory",
				standard, "bmi", bmi, "bmi_state", state, "min_height", 140, "min_weight", 25, "default_height", 165,
				"default_weight", 60);
	}

	private static int[] readBasic(Request q) throws Failure {
		int h = q.integer("height", 0);
		int w = q.integer("weight", 0);
		int a = q.integer("physical_activity", -1);
		if (h < 100 || h > 250 || w < 20 || w > 200 || a < 0 || a > 3) {
			throw new Failure(1, "请填写正确的身高、体重和活动");
		}
		return new int[] { h, w, a };
	}

	private static LocalDate dayOf(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private int dayId(User u, LocalDate day) {
		JsonObject days = u.object("diet_days");
		if (!days.has(day.toString())) {
			days.addProperty(day.toString(), nextDayId++);
		}
		return Json.integer(days, day.toString(), 0);
	}

	private static JsonObject record(User u, int id) {
		return Json.find(u.list("diet_records"), "id", id);
	}

	/** The record as FoodRecordDetail, its calories from the food's kcal per weight. */
	private static JsonObject detail(Store s, User u, JsonObject rec) {
		int type = Json.integer(rec, "ingredients_type", 0);
		JsonObject food = find(s, u, Json.integer(rec, "ingredients_id", 0), type);
		double weight = Double.parseDouble(Json.str(rec, "ingredients_weight"));
		int calory = food == null || Json.integer(food, "weight", 0) <= 0 ? 0
				: (int) Math.round(Json.integer(food, "kilocalorie", 0) * weight / Json.integer(food, "weight", 0));
		return Json.obj("id", Json.integer(rec, "id", 0), "diet_type", Json.integer(rec, "diet_type", 0),
				"ingredients_id", Json.integer(rec, "ingredients_id", 0), "ingredients_name",
				food == null ? "" : Json.str(food, "name"), "ingredients_img", food == null ? "" : Json.str(food, "img"),
				"ingredients_thumb", food == null ? "" : Json.str(food, "img"), "ingredients_type", type,
				"ingredients_calory", calory, "ingredients_weight", weight, "ingredients_unit",
				food == null ? "" : Json.str(food, "unit"));
	}

	/** A food (type 0), dish (1) or the user's own food (2) by id, or null. */
	private static JsonObject find(Store s, User u, int id, int type) {
		if (type == 0) {
			return Json.find(diet(s, "ingredients"), "id", id);
		} else if (type == 1) {
			return Json.find(diet(s, "dishes"), "id", id);
		} else if (type == 2) {
			return Json.find(u.list("diet_custom"), "id", id);
		}
		return null;
	}

	private static JsonObject collection(User u, int id, int type) {
		for (JsonElement e : u.list("diet_collections")) {
			JsonObject c = e.getAsJsonObject();
			if (Json.integer(c, "id", 0) == id && Json.integer(c, "type", 0) == type) {
				return c;
			}
		}
		return null;
	}

	/** The favourites as IngredientSumInfo, newest first. */
	private static JsonArray collections(Store s, User u) {
		List<JsonObject> list = objects(u.list("diet_collections"));
		list.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(c, "collect_time", 0)).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject c : list) {
			JsonObject food = find(s, u, Json.integer(c, "id", 0), Json.integer(c, "type", 0));
			if (food != null) {
				JsonObject o = sum(food, Json.integer(c, "type", 0));
				o.addProperty("collect_time", Json.lng(c, "collect_time", 0));
				out.add(o);
			}
		}
		return out;
	}

	/** A food or dish as IngredientSumInfo. */
	private static JsonObject sum(JsonObject food, int type) {
		return Json.obj("id", Json.integer(food, "id", 0), "name", Json.str(food, "name"), "img",
				Json.str(food, "img"), "type", type, "unit", Json.str(food, "unit"), "weight",
				Json.integer(food, "weight", 100), "kilocalorie", Json.integer(food, "kilocalorie", 0), "d_sg",
				Json.integer(food, "d_sg", 0));
	}

	private static JsonArray diet(Store s, String key) {
		JsonArray a = Json.array(Json.object(s.seed(), "diet"), key);
		return a == null ? new JsonArray() : a;
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static List<JsonObject> matching(JsonArray a, String keyWord) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : objects(a)) {
			if (keyWord == null || keyWord.isEmpty() || Json.str(o, "name").contains(keyWord)) {
				list.add(o);
			}
		}
		return list;
	}

	/** sort 1: suitability (d_sg) ascending, 2: descending, else as listed. */
	private static List<JsonObject> sorted(Request q, List<JsonObject> list) {
		int sort = q.integer("sort", 0);
		List<JsonObject> out = new ArrayList<JsonObject>(list);
		if (sort == 1 || sort == 2) {
			Comparator<JsonObject> c = Comparator.comparingInt(o -> Json.integer(o, "d_sg", 0));
			out.sort(sort == 1 ? c : c.reversed());
		}
		return out;
	}

	private static JsonArray page(Request q, List<JsonObject> list, int type) {
		List<JsonObject> sums = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			sums.add(sum(o, type));
		}
		return pageOf(q, sums);
	}

	private static JsonArray pageOf(Request q, List<JsonObject> list) {
		int page = Math.max(1, q.integer("page", 1));
		int size = Math.max(1, q.integer("page_size", 10));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			out.add(list.get(i));
		}
		return out;
	}
}
