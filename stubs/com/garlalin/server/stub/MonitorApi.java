// Stand-in for the app's backend server (test and start use only): monitoring items and devices.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's monitoring items (the seed's "monitors") and bound devices. Every item starts
 * added; wellness/remove_monitor and wellness/add_monitor take one out or put it back
 * (user object "monitors_added", by device_type). A device is bound by its serial: the serial must
 * be in the seed's device catalogue ("devices": device_sn, device_class_id) and not bound by
 * another user; wellness/bind_device also checks the class the app names, wellness/bind_sn_device
 * takes it from the catalogue. Bound devices are kept by device_type in user object "devices", as
 * AccountApi's wellness/devices_and_records reads them. Each monitor carries the newest record of
 * the user's list named by its device_type as last_record. The wellness switches (seed
 * "wellness_monitors", by slug) are kept in user object "wellness_monitors". The old measurement
 * tab's myself/devices lists the bound devices ({id, name, sn, img_url}, id the monitor's) and its
 * myself/bind_device binds as wellness/bind_sn_device does, answering true, or false when it can't.
 */
public class MonitorApi implements ServerStub.Api {

	/** Who holds each bound serial. */
	private final Map<String, Store.User> boundBy = new HashMap<String, Store.User>();

	@Override
	public void register(Router router, Store store) {
		router.user("GET", "wellness/monitors", r -> monitors(store, r.user, false));
		router.user("POST", "wellness/add_monitor", r -> setAdded(store, r, true));
		router.user("POST", "wellness/remove_monitor", r -> setAdded(store, r, false));
		router.user("POST", "wellness/bind_device", r -> bind(store, r, true));
		router.user("POST", "wellness/bind_sn_device", r -> bind(store, r, false));
		router.user("POST", "wellness/update_wellness_monitors", r -> updateWellness(store, r));
		router.user("GET", "myself/devices", r -> devices(store, r.user));
		router.user("POST", "myself/bind_device", r -> {
			try {
				bind(store, r, false);
				return true;
			} catch (Router.Failure e) {
				return false;
			}
		});
	}

	static boolean added(Store.User u, String type) {
		JsonObject added = u.object("monitors_added");
		return !added.has(type) || added.get(type).getAsBoolean();
	}

	/** One monitor as the app reads it (MonitorInfo). */
	static JsonObject monitor(Store.User u, JsonObject seed) {
		JsonObject m = Json.copy(seed);
		String type = Json.str(m, "device_type");
		JsonObject device = Json.object(u.object("devices"), type);
		m.addProperty("device_binded", device != null);
		m.addProperty("device_sn", device == null ? null : Json.str(device, "device_sn"));
		m.addProperty("added", added(u, type));
		JsonObject last = null;
		for (JsonElement e : u.list(type)) {
			if (e.isJsonObject() && (last == null
					|| Json.lng(e.getAsJsonObject(), "timestamp", 0) >= Json.lng(last, "timestamp", 0))) {
				last = e.getAsJsonObject();
			}
		}
		m.add("last_record", last == null ? null : last.deepCopy());
		return m;
	}

	/** All monitors (onlyAdded false) or the ones the user has added. */
	static JsonArray monitors(Store s, Store.User u, boolean onlyAdded) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.seedArray("monitors")) {
			JsonObject m = monitor(u, e.getAsJsonObject());
			if (!onlyAdded || m.get("added").getAsBoolean()) {
				out.add(m);
			}
		}
		return out;
	}

	private static JsonObject seedMonitor(Store s, int deviceClassId) throws Router.Failure {
		JsonObject m = Json.find(s.seedArray("monitors"), "device_class_id", deviceClassId);
		if (m == null) {
			throw new Router.Failure(1, "没有这个监测项");
		}
		return m;
	}

	private Object setAdded(Store s, Request r, boolean add) throws Router.Failure {
		JsonObject m = seedMonitor(s, r.integer("device_class_id", 0));
		r.user.object("monitors_added").addProperty(Json.str(m, "device_type"), add);
		return monitors(s, r.user, true);
	}

	private Object bind(Store s, Request r, boolean classGiven) throws Router.Failure {
		String sn = r.str("device_sn");
		if (sn == null || sn.isEmpty()) {
			throw new Router.Failure(1, "设备序列号不能为空");
		}
		JsonObject device = Json.find(s.seedArray("devices"), "device_sn", sn);
		if (device == null) {
			throw new Router.Failure(1, "无效的设备序列号");
		}
		int classId = Json.integer(device, "device_class_id", 0);
		if (classGiven && r.integer("device_class_id", 0) != classId) {
			throw new Router.Failure(1, "该序列号不是此类设备");
		}
		JsonObject m = seedMonitor(s, classId);
		String type = Json.str(m, "device_type");
		Store.User holder = boundBy.get(sn);
		if (holder != null && holder != r.user) {
			throw new Router.Failure(1, "该设备已被其他用户绑定");
		}
		boundBy.put(sn, r.user);
		r.user.object("devices").add(type, Json.obj("device_sn", sn, "device_class_id", classId));
		r.user.object("monitors_added").addProperty(type, true);
		return monitors(s, r.user, true);
	}

	/** The user's bound devices in the seed's monitor order. */
	private static JsonArray devices(Store s, Store.User u) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.seedArray("monitors")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject device = Json.object(u.object("devices"), Json.str(m, "device_type"));
			if (device != null) {
				out.add(Json.obj("id", Json.integer(m, "monitor_id", 0), "name", Json.str(m, "device_name"),
						"sn", Json.str(device, "device_sn"), "img_url", Json.str(m, "device_img_url")));
			}
		}
		return out;
	}

	private Object updateWellness(Store s, Request r) throws Router.Failure {
		String slug = r.str("slug");
		JsonObject item = Json.find(s.seedArray("wellness_monitors"), "slug", slug);
		if (item == null) {
			throw new Router.Failure(1, "没有这个监测方案");
		}
		if (item.has("editable") && !item.get("editable").getAsBoolean()) {
			throw new Router.Failure(1, "该监测方案不可修改");
		}
		String open = r.str("open");
		if (!"true".equals(open) && !"false".equals(open)) {
			throw new Router.Failure(1, "缺少 open");
		}
		r.user.object("wellness_monitors").addProperty(slug, Boolean.parseBoolean(open));
		JsonObject out = Json.copy(item);
		out.addProperty("open", Boolean.parseBoolean(open));
		return out;
	}
}
