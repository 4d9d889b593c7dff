// Stand-in for the app's backend server (test and start use only): health records (blood pressure).
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Blood-pressure records of the signed-in user: added (hypertension_redaction/add), listed newest
 * first in pages of 10 (hypertension_redaction/list?page=), annotated (PUT hypertension/{id}) and
 * deleted (DELETE hypertension/{id}). Each record gets its level from sbp/dbp, in the numbering of
 * the app's tool/BloodPressureUtils: 0 low, 4 normal, 5 high normal, 1 mild, 2 moderate, 3 severe
 * hypertension; and acktype_i18n 清晨 (06:00 to 10:00) or 非清晨 as the add screen labels it.
 */
public class HealthApi implements ServerStub.Api {

	static final String BP = "hypertension";
	static final int PAGE_SIZE = 10;

	@Override
	public void register(Router router, Store store) {
		router.user("POST", "hypertension_redaction/add", r -> addBloodPressure(r));
		router.user("GET", "hypertension_redaction/list", r -> listBloodPressure(r));
		router.user("PUT", "hypertension/{id}", r -> commentBloodPressure(r));
		router.user("DELETE", "hypertension/{id}", r -> deleteBloodPressure(r));
		router.user("GET", "hypertension_redaction/combined_dairy", r -> diary(r));
		router.user("GET", "hypertension/table", r -> table(r));
		router.user("GET", "healthreport", r -> Json.obj("healthreport",
				r.base() + "/pages/healthreport/" + r.user.patientId + "?token=" + r.header("X-Patient-Token")));
		router.open("GET", "pages/healthreport/{patient}", r -> report(store, r));
	}

	/** The level by the higher of the two grades; low when either value is below 90/60. */
	static int level(int sbp, int dbp) {
		if (sbp >= 180 || dbp >= 110) {
			return 3;
		}
		if (sbp >= 160 || dbp >= 100) {
			return 2;
		}
		if (sbp >= 140 || dbp >= 90) {
			return 1;
		}
		if (sbp < 90 || dbp < 60) {
			return 0;
		}
		if (sbp >= 120 || dbp >= 80) {
			return 5;
		}
		return 4;
	}

	static String suggestion(int level) {
		switch (level) {
		case 0:
			return "您的血压偏低，请注意休息，必要时咨询医生。";
		case 1:
			return "您的血压轻度偏高，请注意低盐饮食、规律作息，坚持监测。";
		case 2:
			return "您的血压中度偏高，请遵医嘱按时服药，并及时咨询医生。";
		case 3:
			return "您的血压重度偏高，请尽快就医。";
		case 5:
			return "您的血压处于正常高值，请保持健康的生活方式。";
		default:
			return "您的血压正常，请继续保持。";
		}
	}

	/** 清晨 from 06:00 through 10:00 (local time of the reported time), else 非清晨. */
	static String acktype(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return (hour >= 6 && hour <= 9) || (hour == 10 && minute == 0) ? "清晨" : "非清晨";
	}

	private Object addBloodPressure(Request r) throws Router.Failure {
		JsonObject in = Json.object(r.json(), "record");
		if (in == null) {
			throw new Router.Failure(1, "缺少血压记录");
		}
		int sbp = Json.integer(in, "sbp", -1);
		int dbp = Json.integer(in, "dbp", -1);
		if (sbp < 30 || sbp > 300 || dbp < 30 || dbp > 300) {
			throw new Router.Failure(1, "血压范围在30到300");
		}
		long time = Json.lng(in, "reported_time", System.currentTimeMillis() / 1000);
		JsonObject counters = r.user.object("counters");
		int id = Json.integer(counters, BP, 0) + 1;
		counters.addProperty(BP, id);
		int level = level(sbp, dbp);
		JsonObject record = Json.obj("id", id, "sbp", sbp, "dbp", dbp, "level", level,
				"acktype_i18n", acktype(time), "timestamp", time,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L)),
				"comment", Json.str(in, "comment"), "suggestion", suggestion(level), "point", 0, "source", 1);
		r.user.list(BP).add(record);
		return record;
	}

	private Object listBloodPressure(Request r) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : r.user.list(BP)) {
			all.add(e.getAsJsonObject());
		}
		Collections.sort(all, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(Json.lng(b, "timestamp", 0), Json.lng(a, "timestamp", 0));
				return c != 0 ? c : Integer.compare(Json.integer(b, "id", 0), Json.integer(a, "id", 0));
			}
		});
		int page = Math.max(1, r.integer("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
			out.add(all.get(i).deepCopy());
		}
		return out;
	}

	private JsonObject record(Request r) throws Router.Failure {
		JsonObject o = Json.find(r.user.list(BP), "id", r.param("id"));
		if (o == null) {
			throw new Router.Failure(404, "记录不存在");
		}
		return o;
	}

	private Object commentBloodPressure(Request r) throws Router.Failure {
		JsonObject o = record(r);
		o.addProperty("comment", r.str("comment"));
		return o.deepCopy();
	}

	private Object deleteBloodPressure(Request r) throws Router.Failure {
		JsonObject o = record(r);
		r.user.list(BP).remove(o);
		return null;
	}

	/**
	 * The health report page (opened in a WebView, so signed in by the token in its query): the
	 * name, the blood-pressure records counted by level and the newest one.
	 */
	private Object report(Store store, Request r) {
		Store.User u = store.signedIn(r.param("patient"), r.str("token"));
		if (u == null) {
			return new Router.Reply(401, "text/html; charset=UTF-8",
					"<html><body>登录已失效</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		String[] names = { "偏低", "轻度", "中度", "重度", "正常", "正常高值" };
		int[] counts = new int[names.length];
		JsonObject newest = null;
		for (JsonElement e : u.list(BP)) {
			JsonObject o = e.getAsJsonObject();
			counts[Json.integer(o, "level", 4)]++;
			if (newest == null || Json.lng(o, "timestamp", 0) >= Json.lng(newest, "timestamp", 0)) {
				newest = o;
			}
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>健康报告</title></head><body>");
		html.append("<h1>").append(u.name == null ? "" : u.name).append("的健康报告</h1>");
		html.append("<p>血压记录 ").append(u.list(BP).size()).append(" 次</p><ul>");
		for (int i = 0; i < names.length; i++) {
			if (counts[i] > 0) {
				html.append("<li>").append(names[i]).append(" ").append(counts[i]).append(" 次</li>");
			}
		}
		html.append("</ul>");
		if (newest != null) {
			html.append("<p>最近一次 ").append(Json.str(newest, "time")).append(" ").append(Json.str(newest, "sbp"))
					.append("/").append(Json.str(newest, "dbp")).append(" mmHg</p>");
		}
		html.append("</body></html>");
		return new Router.Reply(200, "text/html; charset=UTF-8",
				html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** At goal: below 140/90 (levels low, normal and high normal). */
	static boolean atGoal(JsonObject o) {
		int level = Json.integer(o, "level", 4);
		return level == 0 || level == 4 || level == 5;
	}

	static boolean morning(JsonObject o) {
		return "清晨".equals(Json.str(o, "acktype_i18n"));
	}

	/** Higher reading first: by sbp, then dbp. */
	static int compareReading(JsonObject a, JsonObject b) {
		int c = Integer.compare(Json.integer(a, "sbp", 0), Json.integer(b, "sbp", 0));
		return c != 0 ? c : Integer.compare(Json.integer(a, "dbp", 0), Json.integer(b, "dbp", 0));
	}

	static String reading(JsonObject o) {
		return o == null ? "--" : Json.integer(o, "sbp", 0) + "/" + Json.integer(o, "dbp", 0);
	}

	/**
	 * One period's card (ScheduleInfo): all_count readings and all_max/all_min of all of them;
	 * count, max and min of the morning ones; unsatisfy_count of the readings above goal, morning
	 * ones for acktype morning, all for day.
	 */
	private static JsonObject period(List<JsonObject> records, long from, long to, boolean morningOnly) {
		int all = 0, mornings = 0, unsatisfied = 0;
		JsonObject allMax = null, allMin = null, max = null, min = null;
		for (JsonObject o : records) {
			long t = Json.lng(o, "timestamp", 0);
			if (t < from || t >= to) {
				continue;
			}
			all++;
			allMax = allMax == null || compareReading(o, allMax) > 0 ? o : allMax;
			allMin = allMin == null || compareReading(o, allMin) < 0 ? o : allMin;
			if (morning(o)) {
				mornings++;
				max = max == null || compareReading(o, max) > 0 ? o : max;
				min = min == null || compareReading(o, min) < 0 ? o : min;
			}
			if ((!morningOnly || morning(o)) && !atGoal(o)) {
				unsatisfied++;
			}
		}
		return Json.obj("all_max", reading(allMax), "all_min", reading(allMin), "all_count", String.valueOf(all),
				"max", reading(max), "min", reading(min), "count", String.valueOf(mornings),
				"unsatisfy_count", String.valueOf(unsatisfied));
	}

	/** The diary (BloodPressureInfoSchedule) for today, this week (from Monday), this month and this year. */
	private Object diary(Request r) throws Router.Failure {
		String acktype = r.str("acktype");
		if (!"morning".equals(acktype) && !"day".equals(acktype)) {
			throw new Router.Failure(1, "acktype 只能是 morning 或 day");
		}
		boolean morningOnly = "morning".equals(acktype);
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonElement e : r.user.list(BP)) {
			records.add(e.getAsJsonObject());
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long dayStart = c.getTimeInMillis() / 1000;
		Calendar next = (Calendar) c.clone();
		next.add(Calendar.DATE, 1);
		long to = next.getTimeInMillis() / 1000;
		Calendar week = (Calendar) c.clone();
		week.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		Calendar month = (Calendar) c.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar year = (Calendar) c.clone();
		year.set(Calendar.DAY_OF_YEAR, 1);
		return Json.obj("day", period(records, dayStart, to, morningOnly),
				"week", period(records, week.getTimeInMillis() / 1000, to, morningOnly),
				"month", period(records, month.getTimeInMillis() / 1000, to, morningOnly),
				"year", period(records, year.getTimeInMillis() / 1000, to, morningOnly));
	}

	/**
	 * One row (BloodPressureTableInfo) a day from start_at through the whole day of end_at, newest
	 * first in pages of limit: the day's latest morning reading and its latest other reading.
	 */
	private Object table(Request r) throws Router.Failure {
		String startText = r.str("start_at");
		String endText = r.str("end_at");
		if (startText == null || endText == null) {
			throw new Router.Failure(1, "缺少 start_at 或 end_at");
		}
		long from = (long) Double.parseDouble(startText);
		long to = (long) Double.parseDouble(endText) + 86400;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		java.util.TreeMap<String, JsonObject[]> days = new java.util.TreeMap<String, JsonObject[]>(
				Collections.reverseOrder());
		for (JsonElement e : r.user.list(BP)) {
			JsonObject o = e.getAsJsonObject();
			long t = Json.lng(o, "timestamp", 0);
			if (t < from || t >= to) {
				continue;
			}
			JsonObject[] row = days.computeIfAbsent(day.format(new Date(t * 1000L)), k -> new JsonObject[2]);
			int slot = morning(o) ? 0 : 1;
			if (row[slot] == null || Json.lng(row[slot], "timestamp", 0) <= t) {
				row[slot] = o;
			}
		}
		int page = Math.max(1, r.integer("page", 1));
		int limit = Math.max(1, r.integer("limit", 20));
		JsonArray out = new JsonArray();
		int i = 0;
		for (java.util.Map.Entry<String, JsonObject[]> d : days.entrySet()) {
			if (i >= (page - 1) * limit && i < page * limit) {
				out.add(Json.obj("date", d.getKey(), "morning", tableCell(d.getValue()[0]), "day",
						tableCell(d.getValue()[1])));
			}
			i++;
		}
		return out;
	}

	private static JsonObject tableCell(JsonObject o) {
		return o == null ? null : Json.obj("sbp", o.get("sbp"), "dbp", o.get("dbp"), "level", o.get("level"),
				"acktype_i18n", o.get("acktype_i18n"), "timestamp", o.get("timestamp"));
	}
}
