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
}
