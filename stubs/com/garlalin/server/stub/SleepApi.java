// Stand-in for the app's backend server (test and start use only): sleep-breathing (ventilator) records.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep-breathing records of the signed-in user, kept in the list of the respirator monitor
 * ("new_respirator", the seed's device_type, so wellness/devices_and_records shows the newest as
 * last_record): added by hand (respirators/create_record, source 2), listed newest first
 * (respirators/records?page&limit), deleted (DELETE respirators/{id}/delete_record) and charted
 * (respirators/charts?type&start_time&end_time: one point per record started from start_time up to
 * the end of end_time's day).
 */
public class SleepApi implements ServerStub.Api {

	static final String LIST = "new_respirator";
	/** Manual entry, as SleepBreathRecordActivity reads source. */
	static final int SOURCE_MANUAL = 2;

	@Override
	public void register(Router router, Store store) {
		router.user("POST", "respirators/create_record", r -> create(r));
		router.user("GET", "respirators/records", r -> records(r));
		router.user("DELETE", "respirators/{id}/delete_record", r -> delete(r));
		router.user("GET", "respirators/charts", r -> charts(r));
	}

	private static float value(JsonObject in, String key, String name) throws Router.Failure {
		String s = Json.str(in, key);
		float v;
		try {
			v = Float.parseFloat(s);
		} catch (RuntimeException e) {
			throw new Router.Failure(1, name + "不能为空");
		}
		if (v < 0 || v > 100) {
			throw new Router.Failure(1, name + "范围是0到100");
		}
		return v;
	}

	private Object create(Request r) throws Router.Failure {
		JsonObject in = Json.object(r.json(), "record");
		if (in == null) {
			throw new Router.Failure(1, "缺少呼吸记录");
		}
		float ahi = value(in, "ahi_avg", "ahi");
		float p = value(in, "p_avg", "平均压力");
		float leak = value(in, "leak_avg", "平均漏气量");
		float use = value(in, "single_use_time", "使用时间");
		long start = Json.lng(in, "start_time", 0);
		if (start <= 0) {
			throw new Router.Failure(1, "开始时间不能为空");
		}
		JsonObject counters = r.user.object("counters");
		int id = Json.integer(counters, LIST, 0) + 1;
		counters.addProperty(LIST, id);
		// single_use_time is entered in hours.
		JsonObject record = Json.obj("id", id, "ahi_avg", ahi, "p_avg", p, "leak_avg", leak,
				"single_use_time", use, "comment", Json.str(in, "comment"), "start_time", start,
				"end_time", start + Math.round(use * 3600), "source", SOURCE_MANUAL, "timestamp", start);
		r.user.list(LIST).add(record);
		return record.deepCopy();
	}

	/** The records newest first (by start time, then id). */
	private static List<JsonObject> sorted(Request r) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : r.user.list(LIST)) {
			all.add(e.getAsJsonObject());
		}
		all.sort((a, b) -> {
			int c = Long.compare(Json.lng(b, "start_time", 0), Json.lng(a, "start_time", 0));
			return c != 0 ? c : Integer.compare(Json.integer(b, "id", 0), Json.integer(a, "id", 0));
		});
		return all;
	}

	private Object records(Request r) {
		int page = Math.max(1, r.integer("page", 1));
		int limit = Math.max(1, r.integer("limit", 10));
		List<JsonObject> all = sorted(r);
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
			out.add(all.get(i).deepCopy());
		}
		return out;
	}

	private Object delete(Request r) throws Router.Failure {
		JsonObject o = Json.find(r.user.list(LIST), "id", r.param("id"));
		if (o == null) {
			throw new Router.Failure(404, "记录不存在");
		}
		r.user.list(LIST).remove(o);
		return null;
	}

	/** Oldest first, each {start_time, <type>}. */
	private Object charts(Request r) throws Router.Failure {
		String type = r.str("type");
		if (!"ahi_avg".equals(type) && !"p_avg".equals(type) && !"leak_avg".equals(type)) {
			throw new Router.Failure(1, "type 只能是 ahi_avg、p_avg 或 leak_avg");
		}
		long start = Long.parseLong(r.str("start_time") == null ? "0" : r.str("start_time"));
		long end = Long.parseLong(r.str("end_time") == null ? "0" : r.str("end_time")) + 86400;
		List<JsonObject> all = sorted(r);
		JsonArray out = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i);
			long t = Json.lng(o, "start_time", 0);
			if (t >= start && t < end) {
				out.add(Json.obj("start_time", t, type, o.get(type)));
			}
		}
		return out;
	}
}
