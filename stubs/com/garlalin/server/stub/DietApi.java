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
 * "diet_join" (participated), list "diet_photos" (meal photos: name, img, kilocalorie).
 */
public class DietApi implements ServerStub.Api {

	/** Meal keys by diet_type 0-5. */
	static final String[] MEALS = { "breakfast", "lunch", "dinner", "morning", "afternoon", "night" };

	private int nextRecordId = 1;
	private int nextDayId = 1;
	private int nextCustomId = 5001;
	private int nextFile = 1;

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

		// ---- the diet hub: daily reading, diet articles, guidance by disease ----
		// The daily reading: the newest article published up to today.
		r.open("GET", "user/dailyFeaturedPosts", q -> {
			JsonObject best = null;
			for (JsonObject a : objects(diet(s, "articles"))) {
				String day = Json.str(a, "publish_time");
				if (day.compareTo(s.today().toString()) <= 0
						&& (best == null || day.compareTo(Json.str(best, "publish_time")) > 0)) {
					best = a;
				}
			}
			return best == null ? null : article(best);
		});
		// The articles published up to today, grouped by day (newest first), a page of days at a time.
		r.open("GET", "user/getDietArticles", q -> {
			Map<String, JsonArray> days = new TreeMap<String, JsonArray>(Comparator.reverseOrder());
			for (JsonObject a : objects(diet(s, "articles"))) {
				String day = Json.str(a, "publish_time");
				if (day.compareTo(s.today().toString()) <= 0) {
					days.computeIfAbsent(day, k -> new JsonArray()).add(article(a));
				}
			}
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (Map.Entry<String, JsonArray> d : days.entrySet()) {
				list.add(Json.obj("publish_time", d.getKey(), "articles", d.getValue()));
			}
			return pageOf(q, list);
		});
		r.open("GET", "user/dietaryGuidanceCategory", q -> diet(s, "guidance"));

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
			JsonObject rec = record(q.user, day, dietType, type, Json.integer(food, "id", 0), weight);
			return Json.obj("id", Json.integer(rec, "id", 0), "diet_rec_id", dayId(q.user, day));
		});
		// A custom food (multipart custom_diet = CustomDiet, optional photo "file"): kept as one of my
		// own foods and recorded whole in the meal of the path's time and diet_type.
		r.user("POST", "dietrecord/addCustomIngredient/{time}/{diet_type}", q -> {
			JsonObject c = Json.parse(q.str("custom_diet")).isJsonObject() ? Json.parse(q.str("custom_diet")).getAsJsonObject()
					: new JsonObject();
			int num = Json.integer(c, "food_num", 0);
			int calory = Json.integer(c, "food_calory", -1);
			int dietType = Integer.parseInt(q.param("diet_type"));
			if (Json.str(c, "food_name") == null || Json.str(c, "food_name").isEmpty() || num <= 0 || calory < 0
					|| Json.str(c, "food_unit") == null || dietType < 0 || dietType >= MEALS.length) {
				throw new Failure(1, "请填写食物名称、数量、单位和热量");
			}
			JsonObject food = Json.obj("id", nextCustomId++, "name", Json.str(c, "food_name"), "img",
					upload(s, q, "custom"), "unit", Json.str(c, "food_unit"), "weight", num, "kilocalorie", calory);
			for (String key : new String[] { "protein", "fat", "carbohydrate" }) {
				food.addProperty(key, Json.integer(c, "food_" + key, 0));
			}
			q.user.list("diet_custom").add(food);
			record(q.user, dayOf(Long.parseLong(q.param("time"))), dietType, 2,
					Json.integer(food, "id", 0), num);
			return sum(food, 2);
		});
		// A photo of a meal (multipart user_id, food_name, calory, file) recorded in the meal as type 3.
		r.user("POST", "dietrecord/photoIngredient/{time}/{diet_type}", q -> {
			int dietType = Integer.parseInt(q.param("diet_type"));
			int calory = q.integer("calory", -1);
			if (dietType < 0 || dietType >= MEALS.length || calory < 0) {
				throw new Failure(1, "上传失败");
			}
			JsonObject photo = Json.obj("id", nextCustomId++, "name", q.str("food_name") == null ? "" : q.str("food_name"),
					"img", upload(s, q, "photo"), "unit", "", "weight", 1, "kilocalorie", calory);
			q.user.list("diet_photos").add(photo);
			JsonObject rec = record(q.user, dayOf(Long.parseLong(q.param("time"))), dietType, 3,
					Json.integer(photo, "id", 0), 1);
			return Json.obj("id", Json.integer(rec, "id", 0));
		});
		r.open("GET", "files/diet/{name}", q -> Router.Reply.file(s.file("files/diet/" + q.param("name"))));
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
		r.user("GET", "dietrecord/getDailyDietRecord", q -> daily(s, q.user, dayOf(q.integer("record_date", 0))));
		// The health tab's diet card: the same day's figures.
		r.user("GET", "dietrecord/getTodayDietRecord", q -> daily(s, q.user, dayOf(q.integer("record_date", 0))));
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

		// ---- food exchange: a usual food for an equal-calorie one of the same category ----
		r.open("GET", "ingredients/getFoodExchangeCategory", q -> diet(s, "categories"));
		// The foods of the sponsor's category, but the sponsor itself (page in the path, 10 a page).
		r.user("POST", "ingredients/foodExchangeList/{page}", q -> {
			JsonObject sponsor = sponsor(s, q);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : objects(diet(s, "ingredients"))) {
				if (exchangeable(sponsor, o)) {
					list.add(o);
				}
			}
			return page(Integer.parseInt(q.param("page")), 10, sorted(q, list), 0);
		});
		// Foods by key word; with a sponsor only those that can stand for it.
		r.user("POST", "ingredients/foodExchangeSearch", q -> {
			JsonObject sponsor = q.integer("sponsor_id", 0) > 0 ? sponsor(s, q) : null;
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : matching(diet(s, "ingredients"), q.str("key_word"))) {
				if (sponsor == null || exchangeable(sponsor, o)) {
					list.add(o);
				}
			}
			return page(q, sorted(q, list), 0);
		});
		// Keeps the exchange: the eaten calories and the grams of the other food that give as many.
		r.user("POST", "ingredients/confirmFoodExchange", q -> {
			JsonObject sponsor = sponsor(s, q);
			int weight = q.integer("sponsor_weight", 0);
			JsonObject passive = Json.find(diet(s, "ingredients"), "id", q.integer("passive_id", 0));
			if (weight <= 0 || passive == null || !exchangeable(sponsor, passive)
					|| Json.integer(passive, "kilocalorie", 0) <= 0) {
				throw new Failure(1, "请选择食物、重量和交换的食物");
			}
			double kcal = Json.integer(sponsor, "kilocalorie", 0) * weight / (double) Json.integer(sponsor, "weight", 100);
			JsonArray list = q.user.list("diet_exchanges");
			list.add(Json.obj("id", list.size() == 0 ? 1 : Json.integer(list.get(list.size() - 1).getAsJsonObject(), "id", 0) + 1,
					"sponsor_id", Json.integer(sponsor, "id", 0), "sponsor_weight", weight, "passive_id",
					Json.integer(passive, "id", 0), "passive_weight", (int) Math.round(kcal
							* Json.integer(passive, "weight", 100) / Json.integer(passive, "kilocalorie", 0)),
					"kilocalorie", (int) Math.round(kcal), "create_time", System.currentTimeMillis() / 1000));
			return exchanges(s, q.user, 1);
		});
		r.user("GET", "ingredients/getFoodExchangeHistory", q -> exchanges(s, q.user, q.integer("page", 1)));
		r.user("POST", "ingredients/deleteFoodExchange", q -> {
			JsonObject e = Json.find(q.user.list("diet_exchanges"), "id", q.integer("id", 0));
			if (e == null) {
				throw new Failure(1, "没有该记录");
			}
			q.user.list("diet_exchanges").remove(e);
			return null;
		});

		// ---- dishes from chosen ingredients, a recipe ----
		// The foods (of the category, 0 for all) that go into a dish holding every chosen food, and
		// how many dishes hold them all.
		r.open("POST", "ingredients/selfCatering", q -> {
			List<Integer> chosen = chosen(q);
			List<JsonObject> dishes = dishesWith(s, chosen);
			int cat = q.integer("category_id", 0);
			List<JsonObject> foods = new ArrayList<JsonObject>();
			for (JsonObject o : objects(diet(s, "ingredients"))) {
				int id = Json.integer(o, "id", 0);
				if ((cat <= 0 || Json.integer(o, "cat_id", -1) == cat) && !chosen.contains(id)) {
					for (JsonObject d : dishes) {
						if (dishFoods(d).contains(id)) {
							foods.add(o);
							break;
						}
					}
				}
			}
			return Json.obj("ingredients", page(q, foods, 0), "dishes_num", dishes.size());
		});
		r.open("POST", "ingredients/selfCateringSearch", q -> {
			List<Integer> chosen = chosen(q);
			List<JsonObject> foods = new ArrayList<JsonObject>();
			for (JsonObject o : matching(diet(s, "ingredients"), q.str("key_word"))) {
				if (!chosen.contains(Json.integer(o, "id", 0))) {
					foods.add(o);
				}
			}
			return page(q, foods, 0);
		});
		r.open("POST", "ingredients/selfCateringGenerateRecipes", q -> {
			List<JsonObject> dishes = dishesWith(s, chosen(q));
			return Json.obj("dishes", page(q, dishes, 1), "dishes_num", dishes.size());
		});
		// A dish with its nutrients summed from its foods and oil, per the dish's weight.
		r.open("GET", "dishes/getDishesDetail", q -> {
			JsonObject dish = Json.find(diet(s, "dishes"), "id", q.integer("id", 0));
			if (dish == null) {
				throw new Failure(1, "没有该菜谱");
			}
			double[] n = new double[6];
			JsonArray foods = new JsonArray();
			for (JsonObject part : parts(s, dish, Json.integer(dish, "weight", 100))) {
				JsonObject food = Json.find(diet(s, "ingredients"), "id", Json.integer(part, "id", 0));
				double w = part.get("weight").getAsDouble();
				String[] keys = { "protein", "fat", "carbohydrate", "moisture", "cholesterol", "insoluble_fibre" };
				for (int i = 0; i < keys.length; i++) {
					n[i] += food == null ? (i == 1 ? w : 0)
							: Double.parseDouble(Json.str(food, keys[i])) * w / Json.integer(food, "weight", 100);
				}
				foods.add(Json.obj("id", Json.integer(part, "id", 0), "name", Json.str(part, "name"), "img",
						food == null ? "" : Json.str(food, "img"), "type", 0, "unit", "克", "weight", (int) Math.round(w),
						"kilocalorie", Json.integer(part, "kilocalorie", 0)));
			}
			JsonObject o = Json.obj("id", Json.integer(dish, "id", 0), "name", Json.str(dish, "name"), "img",
					Json.str(dish, "img"), "practice", Json.str(dish, "practice") == null ? "" : Json.str(dish, "practice"),
					"kilocalorie", Json.integer(dish, "kilocalorie", 0), "gi", Json.integer(dish, "gi", 0), "gl_100G",
					Json.integer(dish, "gl_100G", 0), "ingredients", foods);
			String[] keys = { "protein", "fat", "carbohydrate", "moisture", "cholesterol", "insoluble_fibre" };
			for (int i = 0; i < keys.length; i++) {
				o.addProperty(keys[i], Math.round(n[i] * 10) / 10.0);
			}
			return o;
		});

		// ---- the day's diet analysis ----
		r.user("GET", "dietrecord/analyze_report", q -> report(s, q.user, q.integer("diet_rec_id", 0)));

		// ---- the weekly diet plan ----
		// The day's plan: for each meal one combination of the seed's "meals", taken in turn by the
		// day and by how often the day was asked for ("换一批" asks again).
		r.user("GET", "dietrecord/getUserDietingPlans", q -> {
			JsonObject basic = q.user.object("diet_basic");
			if (!basic.has("height")) {
				return Router.envelope(200, 0, "请先完善基本信息", null);
			}
			LocalDate day = LocalDate.parse(q.str("date"));
			JsonObject asked = q.user.object("diet_plan_asked");
			int turn = Json.integer(asked, day.toString(), 0);
			asked.addProperty(day.toString(), turn + 1);
			JsonArray plans = q.user.list("diet_plans");
			int id = plans.size() + 1;
			JsonObject plan = Json.obj("id", id, "date", day.toString());
			JsonObject info = Json.obj("id", id, "standard_calory", Json.integer(basicInfo(Json.integer(basic, "height", 0),
					Json.integer(basic, "weight", 0), Json.integer(basic, "physical_activity", 0)), "standard_calory", 0));
			int total = 0;
			for (int t = 0; t < MEALS.length; t++) {
				List<JsonObject> combos = combos(s, t);
				if (combos.isEmpty()) {
					continue;
				}
				JsonObject combo = combos.get((int) Math.floorMod(day.toEpochDay() + turn, (long) combos.size()));
				JsonObject meal = meal(s, combo);
				plan.addProperty(MEALS[t], Json.integer(combo, "id", 0));
				total += Json.integer(meal, "calory", 0);
				info.add(MEALS[t] + "_info", Json.obj("id", id * 10 + t, "recipes_id", id, "time_slot", SLOTS[t], "calory",
						Json.integer(meal, "calory", 0), "diet_type", t, "structure", Json.str(combo, "structure"),
						"dietary_meals", meal));
			}
			info.addProperty("actual_calory", total);
			plans.add(plan);
			return info;
		});
		r.user("GET", "dietrecord/getUserMoreDietingPlans", q -> {
			JsonArray out = new JsonArray();
			for (JsonObject combo : combos(s, q.integer("diet_type", -1))) {
				out.add(meal(s, combo));
			}
			return out;
		});
		// Records the plan's meals (the ids of the combinations shown) in the plan day's record.
		r.user("POST", "dietrecord/copyDietingPlansToRecord", q -> {
			JsonObject plan = Json.find(q.user.list("diet_plans"), "id", q.integer("recipes_id", 0));
			if (plan == null) {
				throw new Failure(1, "没有该饮食计划");
			}
			List<JsonObject[]> chosen = new ArrayList<JsonObject[]>();
			for (int t = 0; t < MEALS.length; t++) {
				int mealId = q.integer(MEALS[t] + "_dietary_meal_id", 0);
				if (mealId > 0) {
					JsonObject combo = Json.find(diet(s, "meals"), "id", mealId);
					if (combo == null || Json.integer(combo, "diet_type", -1) != t) {
						throw new Failure(1, "没有该饮食搭配");
					}
					chosen.add(new JsonObject[] { combo });
				}
			}
			if (chosen.isEmpty()) {
				throw new Failure(1, "没有可添加的饮食记录");
			}
			LocalDate day = LocalDate.parse(Json.str(plan, "date"));
			for (JsonObject[] c : chosen) {
				for (JsonObject item : objects(Json.array(c[0], "items"))) {
					record(q.user, day, Json.integer(c[0], "diet_type", 0), Json.integer(item, "type", 0),
							Json.integer(item, "id", 0), item.get("weight").getAsDouble());
				}
			}
			return Json.obj("diet_rec_id", dayId(q.user, day));
		});
	}

	/** Meal names of the plan by diet_type 0-5. */
	static final String[] SLOTS = { "早餐", "午餐", "晚餐", "上午加餐", "下午加餐", "睡前加餐" };

	/** The seed's meal combinations of a diet_type. */
	private static List<JsonObject> combos(Store s, int dietType) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : objects(diet(s, "meals"))) {
			if (Json.integer(o, "diet_type", -1) == dietType) {
				list.add(o);
			}
		}
		return list;
	}

	/** A meal combination as DietingMeals: each food or dish with its foods' grams and calories. */
	private static JsonObject meal(Store s, JsonObject combo) {
		int comboId = Json.integer(combo, "id", 0);
		JsonArray instances = new JsonArray();
		int calory = 0;
		List<JsonObject> items = objects(Json.array(combo, "items"));
		for (int i = 0; i < items.size(); i++) {
			JsonObject item = items.get(i);
			int type = Json.integer(item, "type", 0);
			double weight = item.get("weight").getAsDouble();
			JsonObject food = Json.find(diet(s, type == 1 ? "dishes" : "ingredients"), "id", Json.integer(item, "id", 0));
			if (food == null) {
				continue;
			}
			int instanceId = comboId * 100 + i;
			List<JsonObject> parts = new ArrayList<JsonObject>();
			if (type == 1) {
				parts = parts(s, food, weight);
			} else {
				parts.add(Json.obj("id", Json.integer(food, "id", 0), "name", Json.str(food, "name"), "weight", weight,
						"kilocalorie", (int) Math.round(Json.integer(food, "kilocalorie", 0) * weight
								/ Json.integer(food, "weight", 100))));
			}
			JsonArray details = new JsonArray();
			for (int j = 0; j < parts.size(); j++) {
				JsonObject p = parts.get(j);
				JsonObject sub = Json.find(diet(s, "ingredients"), "id", Json.integer(p, "id", 0));
				calory += Json.integer(p, "kilocalorie", 0);
				details.add(Json.obj("id", instanceId * 100 + j, "recipes_instances_id", instanceId, "sub_ingredients_id",
						Json.integer(p, "id", 0), "sub_ingredients_name", Json.str(p, "name"), "sub_ingredients_img",
						sub == null ? "" : Json.str(sub, "img"), "sub_ingredients_unit", "克", "sub_ingredients_calory",
						Json.integer(p, "kilocalorie", 0), "sub_ingredients_weight", Math.round(p.get("weight").getAsDouble() * 10) / 10.0));
			}
			instances.add(Json.obj("id", instanceId, "dietary_structure_id", comboId, "ingredients_id",
					Json.integer(food, "id", 0), "ingredients_name", Json.str(food, "name"), "ingredients_img",
					Json.str(food, "img"), "ingredients_thumb", Json.str(food, "img"), "ingredients_type", type,
					"recipesInstancesDetail", details));
		}
		return Json.obj("id", comboId, "calory", calory, "recipes_instances", instances);
	}

	/**
	 * A dish's foods and cooking oil for the given grams of the dish: id (0 for the oil), name,
	 * weight (grams) and kilocalorie, each scaled from the seed's grams per the dish's weight.
	 */
	private static List<JsonObject> parts(Store s, JsonObject dish, double grams) {
		double scale = grams / Json.integer(dish, "weight", 100);
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray foods = Json.array(dish, "ingredients");
		for (JsonObject p : objects(foods == null ? new JsonArray() : foods)) {
			JsonObject food = Json.find(diet(s, "ingredients"), "id", Json.integer(p, "id", 0));
			if (food != null) {
				double w = p.get("weight").getAsDouble() * scale;
				list.add(Json.obj("id", Json.integer(food, "id", 0), "name", Json.str(food, "name"), "weight", w,
						"kilocalorie", (int) Math.round(Json.integer(food, "kilocalorie", 0) * w / Json.integer(food, "weight", 100)),
						"cat_id", Json.integer(food, "cat_id", 0)));
			}
		}
		if (dish.has("oil")) {
			double w = dish.get("oil").getAsDouble() * scale;
			list.add(Json.obj("id", 0, "name", "植物油", "weight", w, "kilocalorie", (int) Math.round(w * 9), "cat_id", 0));
		}
		return list;
	}

	/** The food ids of a dish. */
	private static List<Integer> dishFoods(JsonObject dish) {
		List<Integer> ids = new ArrayList<Integer>();
		JsonArray foods = Json.array(dish, "ingredients");
		for (JsonObject p : objects(foods == null ? new JsonArray() : foods)) {
			ids.add(Json.integer(p, "id", 0));
		}
		return ids;
	}

	/** The dishes that hold every one of the foods. */
	private static List<JsonObject> dishesWith(Store s, List<Integer> foods) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : objects(diet(s, "dishes"))) {
			if (dishFoods(d).containsAll(foods)) {
				list.add(d);
			}
		}
		return list;
	}

	/** The request's ingredientsIds. */
	private static List<Integer> chosen(Request q) {
		List<Integer> ids = new ArrayList<Integer>();
		JsonArray a = Json.array(q.json(), "ingredientsIds");
		for (JsonElement e : a == null ? new JsonArray() : a) {
			ids.add(e.getAsInt());
		}
		return ids;
	}

	/** The request's sponsor_id food, or a Failure. */
	private static JsonObject sponsor(Store s, Request q) throws Failure {
		JsonObject sponsor = Json.find(diet(s, "ingredients"), "id", q.integer("sponsor_id", 0));
		if (sponsor == null) {
			throw new Failure(1, "请先选择常吃食物");
		}
		return sponsor;
	}

	/** A food can stand for another of its own category with calories. */
	private static boolean exchangeable(JsonObject sponsor, JsonObject o) {
		return Json.integer(o, "cat_id", -1) == Json.integer(sponsor, "cat_id", -2)
				&& Json.integer(o, "id", 0) != Json.integer(sponsor, "id", 0) && Json.integer(o, "kilocalorie", 0) > 0;
	}

	/** The user's exchanges as FoodExchageInfo, newest first, 10 a page. */
	private static JsonArray exchanges(Store s, User u, int page) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject e : objects(u.list("diet_exchanges"))) {
			JsonObject o = Json.copy(e);
			o.addProperty("user_id", u.userId);
			for (String side : new String[] { "sponsor", "passive" }) {
				JsonObject food = Json.find(diet(s, "ingredients"), "id", Json.integer(e, side + "_id", 0));
				o.addProperty(side + "_name", food == null ? "" : Json.str(food, "name"));
				o.addProperty(side + "_img", food == null ? "" : Json.str(food, "img"));
				o.addProperty(side + "_unit", food == null ? "" : Json.str(food, "unit"));
			}
			list.add(0, o);
		}
		JsonArray out = new JsonArray();
		for (int i = (Math.max(1, page) - 1) * 10; i < Math.min(list.size(), Math.max(1, page) * 10); i++) {
			out.add(list.get(i));
		}
		return out;
	}

	/** Food groups of the analysis: grains and tubers, vegetables and fruit, meat/eggs/milk/beans, oil. */
	private static final String[] GROUPS = { "gushu", "shuguo", "roudannai", "youzhi" };
	private static final String[] GROUP_NAMES = { "谷薯类", "蔬果类", "肉蛋奶豆类", "油脂" };
	/** Each group's share of a meal's calories. */
	private static final double[] GROUP_SHARES = { 0.5, 0.1, 0.25, 0.15 };
	/** Breakfast, lunch and dinner shares of the day's target. */
	private static final double[] MEAL_SHARES = { 0.3, 0.4, 0.3 };
	/** Energy shares (min, max) of protein, fat and carbohydrate, and their kcal per gram. */
	private static final double[][] NUTRIENT_SHARES = { { 0.15, 0.2 }, { 0.2, 0.3 }, { 0.5, 0.65 } };
	private static final int[] KCAL_PER_GRAM = { 4, 9, 4 };
	private static final String[] NUTRIENTS = { "protein", "fat", "carbohydrate" };
	private static final String[] NUTRIENT_NAMES = { "蛋白质", "脂肪", "碳水化合物" };

	/** -1 below 80 % of the standard, 1 above 120 %, else 0. */
	static int level(double value, double standard) {
		return value < standard * 0.8 ? -1 : value > standard * 1.2 ? 1 : 0;
	}

	private static String levelWord(int level) {
		return level == 0 ? "合理" : level > 0 ? "偏高" : "偏低";
	}

	/**
	 * The day's analysis (DietAnalysisReport) from the records of the day with that diet_rec_id:
	 * for breakfast, lunch and dinner the calories against their share of the day's target, the
	 * food groups' calories and the grams of protein, fat and carbohydrate against their energy
	 * shares, each with its level (0 合理, 1 偏高, -1 偏低) and texts; a meal not recorded only
	 * gets its *_summary.
	 */
	private static JsonObject report(Store s, User u, int dietRecId) throws Failure {
		String date = null;
		for (Map.Entry<String, JsonElement> e : u.object("diet_days").entrySet()) {
			if (e.getValue().getAsInt() == dietRecId) {
				date = e.getKey();
			}
		}
		JsonObject day = date == null ? null : daily(s, u, LocalDate.parse(date));
		if (day == null || Json.integer(day, "actual_intake_calory", 0) <= 0 && !hasRecords(u, date)) {
			throw new Failure(1, "没有饮食记录，无法分析");
		}
		int standard = Json.integer(day, "standard_calory", 0);
		int intake = Json.integer(day, "actual_intake_calory", 0);
		int dayLevel = level(intake, standard);
		JsonObject report = Json.obj("diet_rec_id", dietRecId, "standard_calory", standard, "actual_intake_calory", intake,
				"calory_level", dayLevel, "calory_intake_reasonable", dayLevel == 0, "summary_left",
				"全天摄入" + intake + "千卡", "summary_right", "推荐摄入" + standard + "千卡，" + levelWord(dayLevel),
				"suggestion_left", "总热量" + levelWord(dayLevel), "suggestion_right",
				dayLevel == 0 ? "继续保持均衡饮食。" : dayLevel > 0 ? "请减少高热量食物。" : "请适当增加进食量。");
		String[] meals = { "breakfast", "lunch", "dinner" };
		String[] names = { "早餐", "午餐", "晚餐" };
		for (int t = 0; t < 3; t++) {
			List<JsonObject> recs = new ArrayList<JsonObject>();
			for (JsonObject rec : objects(u.list("diet_records"))) {
				if (date.equals(Json.str(rec, "date")) && Json.integer(rec, "diet_type", -1) == t) {
					recs.add(rec);
				}
			}
			if (recs.isEmpty()) {
				report.addProperty(meals[t] + "_summary", "未记录" + names[t] + "，无法分析。");
			} else {
				report.add(meals[t], mealInfo(s, u, recs, standard * MEAL_SHARES[t]));
			}
		}
		return report;
	}

	private static boolean hasRecords(User u, String date) {
		for (JsonObject rec : objects(u.list("diet_records"))) {
			if (date.equals(Json.str(rec, "date"))) {
				return true;
			}
		}
		return false;
	}

	/** One meal's MealInfo from its records and its standard calories. */
	private static JsonObject mealInfo(Store s, User u, List<JsonObject> recs, double standard) {
		double[] groups = new double[4];
		double[] nutrients = new double[3];
		int calory = 0;
		for (JsonObject rec : recs) {
			calory += Json.integer(detail(s, u, rec), "ingredients_calory", 0);
			int type = Json.integer(rec, "ingredients_type", 0);
			double weight = Double.parseDouble(Json.str(rec, "ingredients_weight"));
			JsonObject food = find(s, u, Json.integer(rec, "ingredients_id", 0), type);
			if (food == null) {
				continue;
			}
			List<JsonObject> parts = new ArrayList<JsonObject>();
			if (type == 1) {
				parts = parts(s, food, weight);
			} else if (type == 0) {
				parts.add(Json.obj("id", Json.integer(food, "id", 0), "weight", weight, "cat_id", Json.integer(food, "cat_id", 0)));
			} else if (type == 2) {
				for (int i = 0; i < 3; i++) {
					nutrients[i] += Json.integer(food, NUTRIENTS[i], 0) * weight / Math.max(1, Json.integer(food, "weight", 1));
				}
			}
			for (JsonObject p : parts) {
				JsonObject f = Json.find(diet(s, "ingredients"), "id", Json.integer(p, "id", 0));
				double w = p.get("weight").getAsDouble();
				if (f == null) {
					groups[3] += w * 9;
					nutrients[1] += w;
					continue;
				}
				double kcal = Json.integer(f, "kilocalorie", 0) * w / Json.integer(f, "weight", 100);
				int cat = Json.integer(f, "cat_id", 0);
				groups[cat == 1 ? 0 : cat == 2 || cat == 3 ? 1 : 2] += kcal;
				for (int i = 0; i < 3; i++) {
					nutrients[i] += Double.parseDouble(Json.str(f, NUTRIENTS[i])) * w / Json.integer(f, "weight", 100);
				}
			}
		}
		int calLevel = level(calory, standard);
		JsonObject m = Json.obj("calory", calory, "calory_level", calLevel, "record", 1, "calory_diagnosis",
				"本餐摄入" + calory + "千卡，推荐" + Math.round(standard) + "千卡，" + levelWord(calLevel) + "。");
		boolean reasonable = true;
		for (int i = 0; i < 3; i++) {
			double min = standard * NUTRIENT_SHARES[i][0] / KCAL_PER_GRAM[i];
			double max = standard * NUTRIENT_SHARES[i][1] / KCAL_PER_GRAM[i];
			double grams = Math.round(nutrients[i] * 10) / 10.0;
			int lv = grams < min ? -1 : grams > max ? 1 : 0;
			reasonable &= lv == 0;
			m.addProperty(NUTRIENTS[i], grams);
			m.addProperty(NUTRIENTS[i] + "_level", lv);
			m.addProperty("standard_" + NUTRIENTS[i] + "_min", Math.round(min * 10) / 10.0);
			m.addProperty("standard_" + NUTRIENTS[i] + "_max", Math.round(max * 10) / 10.0);
			m.addProperty(NUTRIENTS[i] + "_diagnosis", NUTRIENT_NAMES[i] + grams + "克，推荐" + Math.round(min) + "-"
					+ Math.round(max) + "克，" + levelWord(lv) + "。");
		}
		m.addProperty("three_nutrition_reasonable", reasonable);
		for (int g = 0; g < 4; g++) {
			double std = standard * GROUP_SHARES[g];
			int lv = level(groups[g], std);
			m.addProperty(GROUPS[g] + "_calory", (int) Math.round(groups[g]));
			m.addProperty(GROUPS[g] + "_standard", Math.round(std * 10) / 10.0);
			m.addProperty(GROUPS[g] + "_level", lv);
			m.addProperty(GROUPS[g] + "_tips", GROUP_NAMES[g] + levelWord(lv) + "。");
		}
		return m;
	}

	/** The day's record as FoodRecordInfo: the target from the basic info, each meal's foods and totals. */
	private static JsonObject daily(Store s, User user, LocalDate day) {
		JsonObject basic = user.object("diet_basic");
		if (!basic.has("height")) {
			return null;
		}
		JsonObject info = Json.obj("diet_rec_id", user.object("diet_days").has(day.toString())
				? Json.integer(user.object("diet_days"), day.toString(), 0) : 0, "user_id", user.userId,
				"create_time", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), "standard_calory",
				Json.integer(basicInfo(Json.integer(basic, "height", 0), Json.integer(basic, "weight", 0),
						Json.integer(basic, "physical_activity", 0)), "standard_calory", 0), "consume_calory", 0);
		int total = 0;
		for (int t = 0; t < MEALS.length; t++) {
			JsonArray items = new JsonArray();
			int meal = 0;
			for (JsonElement e : user.list("diet_records")) {
				JsonObject rec = e.getAsJsonObject();
				if (day.toString().equals(Json.str(rec, "date")) && Json.integer(rec, "diet_type", -1) == t) {
					JsonObject detail = detail(s, user, rec);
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

	/** Keeps a food of the day's meal. */
	private JsonObject record(User u, LocalDate day, int dietType, int type, int foodId, double weight) {
		JsonObject rec = Json.obj("id", nextRecordId++, "date", day.toString(), "diet_type", dietType,
				"ingredients_type", type, "ingredients_id", foodId, "ingredients_weight", weight);
		u.list("diet_records").add(rec);
		dayId(u, day);
		return rec;
	}

	/** Keeps the request's uploaded "file" and returns its address, or "" when none came. */
	private String upload(Store s, Request q, String kind) {
		List<Request.Part> parts = q.files("file");
		if (parts.isEmpty() || parts.get(0).bytes.length == 0) {
			return "";
		}
		Request.Part p = parts.get(0);
		String path = "files/diet/" + kind + "-" + (nextFile++) + ".jpg";
		s.putFile(path, p.contentType == null ? "image/jpeg" : p.contentType, p.bytes);
		return q.base() + "/" + path;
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

	/** A food (type 0), dish (1), the user's own food (2) or meal photo (3) by id, or null. */
	private static JsonObject find(Store s, User u, int id, int type) {
		if (type == 0) {
			return Json.find(diet(s, "ingredients"), "id", id);
		} else if (type == 1) {
			return Json.find(diet(s, "dishes"), "id", id);
		} else if (type == 2) {
			return Json.find(u.list("diet_custom"), "id", id);
		} else if (type == 3) {
			return Json.find(u.list("diet_photos"), "id", id);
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
	static JsonArray collections(Store s, User u) {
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

	private static JsonObject article(JsonObject a) {
		return Json.obj("id", Json.integer(a, "id", 0), "title", Json.str(a, "title"), "img", Json.str(a, "img"),
				"url", Json.str(a, "url"));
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

	/** One page (1-based) of the given size, as IngredientSumInfo. */
	private static JsonArray page(int page, int size, List<JsonObject> list, int type) {
		JsonArray out = new JsonArray();
		for (int i = (Math.max(1, page) - 1) * size; i < Math.min(list.size(), Math.max(1, page) * size); i++) {
			out.add(sum(list.get(i), type));
		}
		return out;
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
