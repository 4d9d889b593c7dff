// Stand-in for the app's backend server (test and start use only): blood glucose and blood lipids.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blood-glucose readings of the signed-in user (list "glucose") and HDL-C readings (list
 * "blood_fat"), the names the health dashboard (wellness/devices_and_records) reads.
 *
 * Glucose: added by hand (POST records), listed newest first (records/new_list?page=&limit=, and the
 * v3 list), confirmed, re-slotted or deleted (PUT records/{id} with confirmed 1, 2 or 3), annotated
 * (PUT records/{id}/comment), charted over a time window and slot (records/chart) and tabled by day
 * (charts/records). The slot (type, the app's acktype) is 0 空腹, 1 早餐后, 2 午餐前, 3 午餐后, 4 晚餐前,
 * 5 晚餐后, 6 睡前, 7 凌晨. The level, as the app draws it (3 normal, below low, above high): 1 below
 * 3.0, 2 below the target's lower bound, 3 up to the slot's upper bound, 4 up to 16.7, 5 above; the
 * bounds come from the user's control targets ("target": 空腹 "4.4-7.0" for fasting and pre-meal
 * slots, 餐后2小时 "<10.0" after meals). The first reading entered by hand on a day earns 5 points.
 *
 * Lipids: added (POST blood_fats), listed newest first (blood_fats?page=&limit=), deleted (DELETE
 * blood_fats/{id}); level 0 below 1.04, 1 up to 1.55, 2 above (HDL-C, mmol/L).
 */
public class GlucoseApi implements ServerStub.Api {

	static final String GLUCOSE = "glucose";
	static final String LIPID = "blood_fat";
	static final String[] SLOTS = { "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨" };
	static final int DAY_POINTS = 5;

	@Override
	public void register(Router router, Store store) {
		router.user("POST", "records", r -> addGlucose(store, r));
		router.user("GET", "records/new_list", r -> page(r, r.user.list(GLUCOSE), r.integer("limit", 10)));
		router.user("GET", "v3/records/new_list", r -> page(r, r.user.list(GLUCOSE), 10));
		router.user("PUT", "records/{id}", r -> updateGlucose(store, r));
		router.user("PUT", "v3/records/{id}", r -> updateGlucose(store, r));
		router.user("PUT", "records/{id}/comment", r -> {
			JsonObject o = glucose(r);
			o.addProperty("comment", r.str("comment"));
			return o.deepCopy();
		});
		router.user("GET", "records/chart", r -> chart(r));
		router.user("GET", "charts/records", r -> days(r));

		router.user("POST", "blood_fats", r -> addLipid(r));
		router.user("GET", "blood_fats", r -> page(r, r.user.list(LIPID), r.integer("limit", 10)));
		router.user("DELETE", "blood_fats/{id}", r -> {
			JsonObject o = Json.find(r.user.list(LIPID), "id", r.param("id"));
			if (o == null) {
				throw new Router.Failure(404, "记录不存在");
			}
			r.user.list(LIPID).remove(o);
			return null;
		});
	}

	// ---- glucose ----

	/** Slots measured after a meal, judged against the postprandial target. */
	static boolean afterMeal(int type) {
		return type == 1 || type == 3 || type == 5;
	}

	/** {lower, fasting upper, postprandial upper} from the user's targets, else the seed's. */
	static double[] targets(Store store, Store.User u) {
		double[] t = { 4.4, 7.0, 10.0 };
		JsonObject form = Json.object(Json.object(store.seed(), "profile_forms"), "target");
		JsonObject answers = Json.object(u.object("profiles"), "target");
		JsonArray items = form == null ? null : Json.array(form, "items");
		if (items == null) {
			return t;
		}
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			String name = Json.str(item, "name");
			String value = answers != null && answers.has(name) ? Json.str(answers, name) : Json.str(item, "value");
			List<Double> numbers = numbers(value);
			if ("fasting_glucose".equals(name) && numbers.size() == 2) {
				t[0] = numbers.get(0);
				t[1] = numbers.get(1);
			} else if ("postprandial_glucose".equals(name) && numbers.size() >= 1) {
				t[2] = numbers.get(numbers.size() - 1);
			}
		}
		return t;
	}

	private static List<Double> numbers(String s) {
		List<Double> out = new ArrayList<Double>();
		if (s != null) {
			Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
			while (m.find()) {
				out.add(Double.parseDouble(m.group()));
			}
		}
		return out;
	}

	/** 1 very low, 2 low, 3 normal, 4 high, 5 very high (see the class comment). */
	static int level(double value, int type, double[] targets) {
		if (value < 3.0) {
			return 1;
		}
		if (value < targets[0]) {
			return 2;
		}
		if (value <= (afterMeal(type) ? targets[2] : targets[1])) {
			return 3;
		}
		return value <= 16.7 ? 4 : 5;
	}

	static String title(int level) {
		switch (level) {
		case 1:
			return "血糖过低";
		case 2:
			return "血糖偏低";
		case 4:
			return "血糖偏高";
		case 5:
			return "血糖过高";
		default:
			return "血糖正常";
		}
	}

	static String suggestion(int level) {
		switch (level) {
		case 1:
			return "您的血糖过低，请立即进食含糖食物，15分钟后复测，仍低请尽快就医。";
		case 2:
			return "您的血糖偏低，请适量加餐，注意监测，避免低血糖。";
		case 4:
			return "您的血糖偏高，请控制饮食、适量运动，按时服药并坚持监测。";
		case 5:
			return "您的血糖过高，请及时复测，持续过高请尽快就医。";
		default:
			return "您的血糖控制良好，请继续保持。";
		}
	}

	private static String introduction(Store store, Store.User u, int type) {
		double[] t = targets(store, u);
		return SLOTS[type] + "血糖的控制目标为 " + t[0] + "-" + (afterMeal(type) ? t[2] : t[1]) + " mmol/L。";
	}

	private static int slot(int type) {
		return type >= 0 && type < SLOTS.length ? type : 0;
	}

	/**
	 * Keeps a reading for the user and returns it: source 1 (by hand, confirmed) or 0 (synced from
	 * a meter, unconfirmed until the user confirms it). Manual readings get their suggestion at
	 * once; synced ones when confirmed.
	 */
	static JsonObject keepGlucose(Store store, Store.User u, double value, long seconds, int type, int source, String comment) {
		JsonObject counters = u.object("counters");
		int id = Json.integer(counters, GLUCOSE, 0) + 1;
		counters.addProperty(GLUCOSE, id);
		int t = slot(type);
		int level = level(value, t, targets(store, u));
		JsonObject record = Json.obj("id", id, "value", value, "level", level, "type", t, "acktype", t,
				"acktype_i18n", SLOTS[t], "timestamp", seconds, "source", source, "confirmed", source == 0 ? 0 : 1,
				"comment", comment, "suggestion", source == 0 ? null : suggestion(level));
		u.list(GLUCOSE).add(record);
		return record;
	}

	/** A reading as a meter syncs it to the server (source 0, unconfirmed); for tests and the start. */
	public static JsonObject meterReading(Store store, Store.User u, double value, long seconds, int type) {
		synchronized (store) {
			return keepGlucose(store, u, value, seconds, type, 0, null).deepCopy();
		}
	}

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}

	/** GlucoseTipMessage: the reading's level, title, points earned, suggestion and articles. */
	private static JsonObject tip(Store store, Store.User u, JsonObject record, int point) {
		int level = Json.integer(record, "level", 3);
		JsonArray articles = new JsonArray();
		for (JsonElement e : store.seedArray("glucose_articles")) {
			JsonObject a = e.getAsJsonObject();
			JsonArray levels = Json.array(a, "levels");
			if (levels == null || levels.contains(new com.google.gson.JsonPrimitive(level))) {
				JsonObject copy = a.deepCopy();
				copy.remove("levels");
				articles.add(copy);
			}
		}
		return Json.obj("value", record.get("value"), "level", level, "timestamp", record.get("timestamp"),
				"title", title(level), "point", point, "suggestion", Json.str(record, "suggestion"),
				"introduction", introduction(store, u, Json.integer(record, "type", 0)), "recommend_writings", articles);
	}

	private static Object addGlucose(Store store, Request r) throws Router.Failure {
		JsonObject in = Json.object(r.json(), "record");
		if (in == null || Json.str(in, "value") == null) {
			throw new Router.Failure(1, "请输入血糖值");
		}
		double value;
		try {
			value = Double.parseDouble(Json.str(in, "value"));
		} catch (NumberFormatException e) {
			throw new Router.Failure(1, "请输入血糖值");
		}
		if (value <= 0 || value > 35) {
			throw new Router.Failure(1, "血糖值应在0到35之间");
		}
		long time = Json.lng(in, "reported_time", System.currentTimeMillis() / 1000);
		boolean firstOfDay = true;
		for (JsonElement e : r.user.list(GLUCOSE)) {
			if (Json.integer(e.getAsJsonObject(), "source", 1) != 0
					&& day(Json.lng(e.getAsJsonObject(), "timestamp", 0)).equals(day(time))) {
				firstOfDay = false;
			}
		}
		JsonObject record = keepGlucose(store, r.user, value, time, Json.integer(in, "acktype", 0), 1, Json.str(in, "comment"));
		int point = firstOfDay ? DAY_POINTS : 0;
		r.user.point += point;
		return tip(store, r.user, record, point);
	}

	private static JsonObject glucose(Request r) throws Router.Failure {
		JsonObject o = Json.find(r.user.list(GLUCOSE), "id", r.param("id"));
		if (o == null) {
			throw new Router.Failure(404, "记录不存在");
		}
		return o;
	}

	/** confirmed 1: confirm; 2: confirm in another slot (type); 3: delete. */
	private static Object updateGlucose(Store store, Request r) throws Router.Failure {
		JsonObject o = glucose(r);
		JsonObject in = Json.object(r.json(), "record");
		int confirmed = Json.integer(in, "confirmed", -1);
		if (confirmed == 3) {
			r.user.list(GLUCOSE).remove(o);
			return null;
		}
		if (confirmed != 1 && confirmed != 2) {
			throw new Router.Failure(1, "confirmed 应为 1、2 或 3");
		}
		if (confirmed == 2) {
			int t = slot(Json.integer(in, "type", Json.integer(o, "type", 0)));
			o.addProperty("type", t);
			o.addProperty("acktype", t);
			o.addProperty("acktype_i18n", SLOTS[t]);
		}
		if (in.has("comment")) {
			o.addProperty("comment", Json.str(in, "comment"));
		}
		int level = level(o.get("value").getAsDouble(), Json.integer(o, "type", 0), targets(store, r.user));
		o.addProperty("level", level);
		o.addProperty("suggestion", suggestion(level));
		o.addProperty("confirmed", confirmed);
		return tip(store, r.user, o, 0);
	}

	private static List<JsonObject> sorted(JsonArray list, boolean newestFirst) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : list) {
			all.add(e.getAsJsonObject());
		}
		Comparator<JsonObject> byTime = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(Json.lng(a, "timestamp", 0), Json.lng(b, "timestamp", 0));
				return c != 0 ? c : Integer.compare(Json.integer(a, "id", 0), Json.integer(b, "id", 0));
			}
		};
		Collections.sort(all, newestFirst ? Collections.reverseOrder(byTime) : byTime);
		return all;
	}

	/** Newest first, pages counted from 1. */
	private static Object page(Request r, JsonArray list, int limit) {
		List<JsonObject> all = sorted(list, true);
		int page = Math.max(1, r.integer("page", 1));
		limit = Math.max(1, limit);
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
			out.add(all.get(i).deepCopy());
		}
		return out;
	}

	/** GlucoseChartItem[] of the window [starttime, endtime) in time order; type 0 all, else slot type-1. */
	private static Object chart(Request r) {
		long start = Long.parseLong(r.str("starttime") == null ? "0" : r.str("starttime"));
		long end = r.str("endtime") == null ? Long.MAX_VALUE : Long.parseLong(r.str("endtime"));
		int type = r.integer("type", 0);
		JsonArray out = new JsonArray();
		for (JsonObject o : sorted(r.user.list(GLUCOSE), false)) {
			long t = Json.lng(o, "timestamp", 0);
			if (t >= start && t < end && (type == 0 || Json.integer(o, "type", -1) == type - 1)) {
				out.add(Json.obj("value", o.get("value"), "level", o.get("level"), "timestamp", t));
			}
		}
		return out;
	}

	/** GlucoseDayRecord[]: the days from startdate to enddate (yyyy-MM-dd, both kept) that hold readings, newest day first. */
	private static Object days(Request r) throws Router.Failure {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String from = r.str("startdate");
		String to = r.str("enddate");
		try {
			if (from != null) {
				sdf.parse(from);
			}
			if (to != null) {
				sdf.parse(to);
			}
		} catch (ParseException e) {
			throw new Router.Failure(1, "日期格式应为 yyyy-MM-dd");
		}
		Map<String, JsonArray> byDay = new LinkedHashMap<String, JsonArray>();
		for (JsonObject o : sorted(r.user.list(GLUCOSE), false)) {
			long t = Json.lng(o, "timestamp", 0);
			String d = day(t);
			if ((from != null && d.compareTo(from) < 0) || (to != null && d.compareTo(to) > 0)) {
				continue;
			}
			if (!byDay.containsKey(d)) {
				byDay.put(d, new JsonArray());
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t * 1000L);
			JsonObject item = o.deepCopy();
			item.addProperty("hour", c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0);
			byDay.get(d).add(item);
		}
		List<String> order = new ArrayList<String>(byDay.keySet());
		Collections.reverse(order);
		JsonArray out = new JsonArray();
		for (String d : order) {
			out.add(Json.obj("date", d, "content", byDay.get(d)));
		}
		return out;
	}

	// ---- lipids ----

	/** HDL-C level: 0 low, 1 normal, 2 high. */
	static int lipidLevel(double hdlc) {
		if (hdlc < 1.04) {
			return 0;
		}
		return hdlc <= 1.55 ? 1 : 2;
	}

	private static Object addLipid(Request r) throws Router.Failure {
		JsonObject in = Json.object(r.json(), "record");
		double hdlc;
		try {
			hdlc = Double.parseDouble(String.valueOf(Json.str(in, "hdlc")));
		} catch (NumberFormatException e) {
			throw new Router.Failure(1, "请输入正常血脂范围值");
		}
		if (hdlc <= 0 || hdlc > 10) {
			throw new Router.Failure(1, "请输入正常血脂范围值");
		}
		JsonObject counters = r.user.object("counters");
		int id = Json.integer(counters, LIPID, 0) + 1;
		counters.addProperty(LIPID, id);
		JsonObject record = Json.obj("id", id, "hdlc", hdlc, "level", lipidLevel(hdlc), "timestamp",
				Json.lng(in, "reported_time", System.currentTimeMillis() / 1000), "comment", Json.str(in, "comment"),
				"source", 1);
		r.user.list(LIPID).add(record);
		return record.deepCopy();
	}
}
