// Stand-in for the app's backend server (test and start use only): the account and start-up endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * Sign-in (SMS or voice code, guest, WeChat), binding a phone, the profile and its forms
 * (profiles/*), packed_info, check-in, points, version, ads, module config, devices and records,
 * the mall address and step uploads.
 */
public class AccountApi implements ServerStub.Api {

	/** success code for a wrong SMS code, as the login screens read it. */
	static final int WRONG_CODE = 1001;

	private int avatarCount;
	private int relativeCount;
	private int feedbackImageCount;

	@Override
	public void register(Router r, final Store s) {
		// the seeded users' points, growth records and projects
		for (JsonElement e : s.seedArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = s.userByPhone(Json.str(o, "mobile_num"));
			JsonArray records = Json.array(o, "point_records");
			if (u != null && records != null) {
				for (JsonElement rec : records) {
					JsonObject p = rec.getAsJsonObject();
					u.list("point_histories").add(Json.copy(p));
					u.list("grow_records").add(Json.obj("title", Json.str(p, "title"), "time", Json.lng(p, "time", 0),
							"value", Json.integer(p, "value", 0)));
				}
			}
			JsonArray projects = Json.array(o, "project_ids");
			if (u != null && projects != null) {
				u.list("project_ids").addAll(projects);
			}
		}
		// ---- codes and sign-in ----
		r.open("POST", "users/login", q -> {
			s.sendCode(phone(q.str("user_name")));
			return Router.ok(null, "验证码已发送");
		});
		r.open("POST", "users/voice_login", q -> {
			s.sendCode(phone(q.str("user_name")));
			return Router.ok(null, "稍后将通过电话告知您验证码，请注意接听");
		});
		r.open("POST", "users/check_login", q -> {
			String phone = phone(q.str("user_name"));
			verify(s, phone, q.str("verify"));
			User u = s.userByPhone(phone);
			if (u == null) {
				u = s.newUser("init");
				u.mobileNum = phone;
				u.phone = phone;
			}
			return u.login(s.issueToken(u));
		});
		r.open("POST", "users/instant_login", q -> {
			User u = s.newUser("instant_logged");
			u.nickname = "游客";
			return u.login(s.issueToken(u));
		});
		r.open("POST", "users/weixin_authorize", q -> {
			String[] wx = weixin(s, q.str("code"));
			User u = s.userByOpenid(wx[0]);
			if (u == null) {
				u = s.newUser("init");
				u.weixinOpenid = wx[0];
				u.nickname = wx[1];
			}
			return u.login(s.issueToken(u));
		});
		// A guest turns into an account: the phone's (or WeChat's) existing account if there is
		// one (with a new token), else the guest's own account gets the phone (or WeChat).
		r.user("POST", "myself/mobile_num_authenticate", q -> {
			String phone = phone(q.str("user_name"));
			verify(s, phone, q.str("verify"));
			User owner = s.userByPhone(phone);
			if (owner != null && owner != q.user) {
				return owner.login(s.issueToken(owner));
			}
			q.user.mobileNum = phone;
			if (isBlank(q.user.phone)) {
				q.user.phone = phone;
			}
			leaveGuest(q.user);
			return q.user.login(q.header("X-Patient-Token"));
		});
		r.user("POST", "myself/weixin_authenticate", q -> {
			String[] wx = weixin(s, q.str("code"));
			User owner = s.userByOpenid(wx[0]);
			if (owner != null && owner != q.user) {
				return owner.login(s.issueToken(owner));
			}
			q.user.weixinOpenid = wx[0];
			if (isBlank(q.user.nickname) || "instant_logged".equals(q.user.status)) {
				q.user.nickname = wx[1];
			}
			leaveGuest(q.user);
			return q.user.login(q.header("X-Patient-Token"));
		});
		r.user("POST", "myself/mobile_num", q -> {
			String phone = phone(q.str("mobile_num"));
			verify(s, phone, q.str("code"));
			User owner = s.userByPhone(phone);
			if (owner != null && owner != q.user) {
				throw new Failure(1, "该手机号已绑定其他账号");
			}
			q.user.mobileNum = phone;
			if (isBlank(q.user.phone)) {
				q.user.phone = phone;
			}
			leaveGuest(q.user);
			return q.user.profile();
		});

		// ---- the profile ----
		r.user("GET", "myself", q -> q.user.profile());
		r.user("PUT", "myself/profile", q -> {
			for (String key : new String[] { "phone", "name", "nickname" }) {
				String v = q.str(key);
				if (v != null) {
					setProfileField(q.user, key, v);
				}
			}
			return q.user.profile();
		});
		r.user("*", "myself/avatar", q -> {
			List<Request.Part> parts = q.files("avatar_file");
			if (parts.isEmpty() || parts.get(0).bytes.length == 0) {
				throw new Failure(1, "请选择头像图片");
			}
			Request.Part p = parts.get(0);
			String ext = p.filename != null && p.filename.lastIndexOf('.') > 0
					? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg";
			String path = "files/avatars/" + q.user.patientId + "-" + (++avatarCount) + ext;
			s.putFile(path, p.contentType == null ? "image/jpeg" : p.contentType, p.bytes);
			q.user.avatarUrl = q.base() + "/" + path;
			return Json.obj("avatar", q.user.avatarUrl, "avatar_url", q.user.avatarUrl);
		});
		r.open("GET", "files/avatars/{name}", q -> Router.Reply.file(s.file("files/avatars/" + q.param("name"))));
		r.user("GET", "myself/packed_info", q -> {
			JsonObject clinic = Json.copy(Json.find(s.seedArray("clinics"), "id", q.user.clinicId));
			JsonArray doctors = new JsonArray();
			for (Integer id : q.user.doctorIds) {
				JsonObject d = Json.find(s.seedArray("doctors"), "id", id);
				if (d != null) {
					doctors.add(Json.copy(d));
				}
			}
			return Json.obj("myself", q.user.profile(), "clinic", clinic, "doctors", doctors);
		});
		r.user("POST", "myself/skip_bind", q -> {
			if ("init".equals(q.user.status)) {
				q.user.status = "default_binded";
			}
			return q.user.profile();
		});

		// ---- check-in and points ----
		r.user("POST", "myself/checkin", q -> {
			User u = q.user;
			LocalDate today = s.today();
			int points = 0;
			if (!u.checkins.contains(today)) {
				u.checkins.add(today);
				points = pointsFor(s, streak(u, today));
				addPoints(s, u, "login", "每日签到", points);
			}
			return Json.obj("points", points, "duration", streak(u, today), "point", u.point);
		});
		r.user("GET", "myself/point", q -> Json.obj("point", q.user.point));
		// the login points: today's, the days in a row and the days of the check-in table from the
		// streak's first day
		r.user("GET", "myself/footprint", q -> {
			LocalDate today = s.today();
			int days = streak(q.user, today);
			LocalDate first = today.minusDays(Math.max(days, 1) - 1);
			int size = Json.array(Json.object(s.seed(), "checkin"), "points_by_day").size();
			JsonArray list = new JsonArray();
			for (int i = 0; i < size; i++) {
				LocalDate d = first.plusDays(i);
				list.add(Json.obj("date", d.toString(), "has_achieved", q.user.checkins.contains(d), "points",
						pointsFor(s, i + 1)));
			}
			int todayPoints = q.user.checkins.contains(today) ? pointsFor(s, days) : 0;
			return Json.obj("login_points_for_today", todayPoints, "sequential_logined_days", days,
					"sequential_logined_points", list);
		});
		// the points history, newest first, 10 a page
		r.user("GET", "points/histories", q -> {
			List<JsonObject> all = newestFirst(q.user.list("point_histories"));
			int page = Math.max(1, q.integer("page", 1));
			JsonArray out = new JsonArray();
			for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
				JsonObject h = all.get(i);
				out.add(Json.obj("title", Json.str(h, "title"), "time", Json.lng(h, "time", 0), "value",
						Json.integer(h, "value", 0)));
			}
			return out;
		});
		// today's points in all and by task (the seed's point tasks)
		r.user("GET", "myself/current_added_points", q -> {
			long from = s.today().atStartOfDay(s.clock.getZone()).toEpochSecond();
			int total = 0;
			JsonArray tasks = new JsonArray();
			for (JsonElement e : s.seedArray("point_tasks")) {
				JsonObject t = Json.copy(e.getAsJsonObject());
				int today = 0;
				for (JsonElement h : q.user.list("point_histories")) {
					JsonObject o = h.getAsJsonObject();
					if (Json.lng(o, "time", 0) >= from && Json.str(t, "type").equals(Json.str(o, "type"))) {
						today += Json.integer(o, "value", 0);
					}
				}
				t.addProperty("point", today);
				tasks.add(t);
			}
			for (JsonElement h : q.user.list("point_histories")) {
				if (Json.lng(h.getAsJsonObject(), "time", 0) >= from) {
					total += Json.integer(h.getAsJsonObject(), "value", 0);
				}
			}
			return Json.obj("total_point", total, "point_task", tasks);
		});

		// ---- membership: the growth value is the sum of the growth records; the level is the
		// highest whose min_rank it reaches ----
		r.user("POST", "user/getUserRank", q -> {
			int growth = 0;
			for (JsonElement e : q.user.list("grow_records")) {
				growth += Json.integer(e.getAsJsonObject(), "value", 0);
			}
			JsonObject member = Json.object(s.seed(), "membership");
			JsonArray levels = Json.array(member, "levels");
			JsonObject rank = null;
			for (JsonElement e : levels) {
				if (growth >= Json.integer(e.getAsJsonObject(), "min_rank", 0)) {
					rank = e.getAsJsonObject();
				}
			}
			return Json.obj("rank_points", growth, "banner_img", Json.str(member, "banner_img"), "nick_name",
					q.user.nickname, "rank_name", rank == null ? null : Json.str(rank, "name"), "rank_id",
					rank == null ? 0 : Json.integer(rank, "id", 0), "userLevels", levels);
		});
		r.user("GET", "user/{uid}/getGrouthExperience", q -> {
			if (!String.valueOf(q.user.userId).equals(q.param("uid"))) {
				throw new Failure(1, "只能查看自己的成长记录");
			}
			JsonArray out = new JsonArray();
			for (JsonObject g : newestFirst(q.user.list("grow_records"))) {
				out.add(Json.copy(g));
			}
			return out;
		});

		// ---- relatives who get SMS alerts: at most 3 ----
		r.user("GET", "relatives", q -> q.user.list("relatives"));
		r.user("POST", "relatives", q -> {
			String mobile = phone(q.str("mobile_num"));
			String role = q.str("role_name");
			if (isBlank(role)) {
				throw new Failure(1, "请选择亲友关系");
			}
			JsonArray kept = q.user.list("relatives");
			JsonObject folk;
			if (q.str("id") != null && q.integer("id", 0) > 0) {
				folk = Json.find(kept, "id", q.integer("id", 0));
				if (folk == null) {
					throw new Failure(404, "没有这位亲友");
				}
			} else {
				if (kept.size() >= 3) {
					throw new Failure(1, "亲友账户已达到上限！");
				}
				folk = Json.obj("id", ++relativeCount, "patient_id", Integer.parseInt(q.user.patientId));
				kept.add(folk);
			}
			folk.addProperty("mobile_num", mobile);
			folk.addProperty("role_name", role);
			folk.addProperty("glucose_sms_reminder", Boolean.parseBoolean(q.str("glucose_sms_reminder")));
			folk.addProperty("medicine_sms_reminder", Boolean.parseBoolean(q.str("medicine_sms_reminder")));
			return folk;
		});
		r.user("DELETE", "relatives/{id}", q -> {
			JsonObject folk = Json.find(q.user.list("relatives"), "id", q.param("id"));
			if (folk == null) {
				throw new Failure(404, "没有这位亲友");
			}
			q.user.list("relatives").remove(folk);
			return null;
		});

		// ---- my projects: the seed's projects the user has joined ----
		r.user("GET", "projects", q -> {
			JsonArray out = new JsonArray();
			for (JsonElement id : q.user.list("project_ids")) {
				JsonObject p = Json.find(s.seedArray("projects"), "id", id.getAsInt());
				if (p != null) {
					out.add(Json.copy(p));
				}
			}
			return out;
		});

		// ---- feedback: photos first, then the text naming them ----
		r.user("POST", "feedback/images", q -> {
			List<Request.Part> parts = q.files("image");
			if (parts.isEmpty() || parts.get(0).bytes.length == 0) {
				throw new Failure(1, "请选择图片");
			}
			String id = "fb-" + (++feedbackImageCount);
			s.putFile("feedback/" + id, parts.get(0).contentType, parts.get(0).bytes);
			return Json.obj("image_identifier", id, "image_url", q.base() + "/files/feedback/" + id);
		});
		r.open("GET", "files/feedback/{id}", q -> Router.Reply.file(s.file("feedback/" + q.param("id"))));
		r.user("POST", "feedback", q -> {
			JsonObject fb = Json.object(q.json(), "feedback");
			if (fb == null || isBlank(Json.str(fb, "content"))) {
				throw new Failure(1, "请输入反馈意见");
			}
			JsonArray images = Json.array(q.json(), "feedback_images");
			JsonArray kept = new JsonArray();
			if (images != null) {
				for (JsonElement e : images) {
					if (e.isJsonNull() || s.file("feedback/" + e.getAsString()) == null) {
						throw new Failure(1, "图片上传失败，请重新上传");
					}
					kept.add(e.getAsString());
				}
			}
			q.user.list("feedbacks").add(Json.obj("content", Json.str(fb, "content"), "email", Json.str(fb, "email"),
					"mobile_num", Json.str(fb, "mobile_num"), "feedback_images", kept));
			return null;
		});

		// ---- health record forms: profiles/list, profiles/{form}, target ----
		r.user("GET", "profiles/list", q -> s.seedArray("profile_list"));
		r.user("GET", "profiles/{form}", q -> filledForm(s, q.user, q.param("form")));
		r.user("PUT", "profiles/{form}", q -> saveForm(s, q, q.param("form")));
		r.user("GET", "target", q -> filledForm(s, q.user, "target"));
		r.user("PUT", "target", q -> saveForm(s, q, "target"));

		// ---- start-up data ----
		r.open("GET", "version", q -> {
			String platform = q.str("platform") == null ? "android" : q.str("platform");
			JsonObject v = Json.object(Json.object(s.seed(), "version"), platform);
			if (v == null) {
				throw new Failure(1, "没有该平台的版本信息");
			}
			return v;
		});
		// the update package at the address the version names: a small stand-in file, not a real apk
		r.open("GET", "android/{file}", q -> {
			JsonObject v = Json.object(Json.object(s.seed(), "version"), "android");
			if (!Router.tail(java.net.URI.create(Json.str(v, "url")).getPath()).equals(q.path)) {
				return Router.envelope(404, 404, "no such file", null);
			}
			return new Router.Reply(200, "application/vnd.android.package-archive",
					("stand-in package of version " + Json.str(v, "version")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		r.open("GET", "ads/new", q -> s.seedArray("ads"));
		r.open("GET", "config/statistics", q -> s.seedArray("modules"));
		r.user("GET", "myself/mall_url", q -> Json.obj("mall_url", Json.str(s.seed(), "mall_url")));
		r.user("GET", "wellness/devices_and_records", q -> {
			JsonArray out = new JsonArray();
			JsonObject bound = q.user.object("devices");
			for (JsonElement e : s.seedArray("monitors")) {
				JsonObject m = Json.copy(e.getAsJsonObject());
				String type = Json.str(m, "device_type");
				JsonObject device = Json.object(bound, type);
				m.addProperty("device_binded", device != null);
				m.addProperty("device_sn", device == null ? null : Json.str(device, "device_sn"));
				m.addProperty("added", MonitorApi.added(q.user, type));
				m.add("last_record", Json.tree(newest(q.user.list(type))));
				out.add(m);
			}
			return out;
		});

		// ---- steps ----
		r.user("POST", "myself/step_records", q -> {
			JsonArray posted = Json.array(q.json(), "step_records");
			if (posted == null) {
				throw new Failure(1, "缺少 step_records");
			}
			JsonArray kept = q.user.list("step_records");
			for (JsonElement e : posted) {
				JsonObject in = e.getAsJsonObject();
				long timestamp = Json.lng(in, "timestamp", 0);
				if (timestamp <= 0) {
					throw new Failure(1, "计步记录缺少时间");
				}
				JsonObject old = Json.find(kept, "timestamp", timestamp);
				if (old != null) {
					kept.remove(old);
				}
				// the step task's points (seed point_tasks step_counter): steps x rate, at most max_point a day
				JsonObject task = Json.find(s.seedArray("point_tasks"), "type", "step_counter");
				int points = (int) Math.min(Math.floor(Json.integer(in, "steps", 0) * task.get("rate").getAsDouble()),
						Json.integer(task, "max_point", 0));
				int more = points - (old == null ? 0 : Json.integer(old, "given_points", 0));
				if (more > 0) {
					addPoints(s, q.user, "step_counter", Json.str(task, "title"), more);
				}
				kept.add(Json.obj("timestamp", timestamp, "steps", Json.integer(in, "steps", 0),
						"calories", in.get("calories"), "distance", in.get("distance"), "given_points", points));
			}
			return Json.obj("count", posted.size());
		});
		r.user("GET", "myself/step_records", q -> {
			int page = Math.max(1, q.integer("page", 1));
			int limit = Math.max(1, q.integer("limit", 10));
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : q.user.list("step_records")) {
				all.add(e.getAsJsonObject());
			}
			all.sort((a, b) -> Long.compare(Json.lng(b, "timestamp", 0), Json.lng(a, "timestamp", 0)));
			JsonArray records = new JsonArray();
			for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
				records.add(Json.copy(all.get(i)));
			}
			return Json.obj("records", records, "page", page, "limit", limit, "total", all.size());
		});
	}

	private static String phone(String phone) throws Failure {
		if (phone == null || !phone.trim().matches("1\\d{10}")) {
			throw new Failure(1, "请输入正确的手机号码");
		}
		return phone.trim();
	}

	private static void verify(Store s, String phone, String code) throws Failure {
		Boolean ok = s.checkCode(phone, code);
		if (ok == null) {
			throw new Failure(1, "请先获取验证码");
		}
		if (!ok) {
			throw new Failure(WRONG_CODE, "验证码错误，请重新输入");
		}
	}

	private static String[] weixin(Store s, String code) throws Failure {
		String[] wx = s.takeWeixinCode(code);
		if (wx == null) {
			throw new Failure(1, "微信授权失败，请重试");
		}
		return wx;
	}

	/** A guest who now has a phone or WeChat becomes an account whose profile is still to fill. */
	private static void leaveGuest(User u) {
		if ("instant_logged".equals(u.status)) {
			u.status = "init";
		}
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String profileField(User u, String key) {
		switch (key) {
		case "name":
			return u.name;
		case "nickname":
			return u.nickname;
		case "phone":
			return u.phone;
		default:
			return null;
		}
	}

	private static void setProfileField(User u, String key, String value) {
		switch (key) {
		case "name":
			u.name = value;
			break;
		case "nickname":
			u.nickname = value;
			break;
		case "phone":
			u.phone = value;
			break;
		default:
			break;
		}
	}

	/** Points earned: the balance, the points history and the growth record (same value). */
	private static void addPoints(Store s, User u, String type, String title, int value) {
		long now = s.clock.millis() / 1000;
		u.point += value;
		u.list("point_histories").add(Json.obj("type", type, "title", title, "time", now, "value", value));
		u.list("grow_records").add(Json.obj("title", title, "time", now, "value", value));
	}

	private static List<JsonObject> newestFirst(JsonArray list) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : list) {
			all.add(e.getAsJsonObject());
		}
		all.sort((a, b) -> Long.compare(Json.lng(b, "time", 0), Json.lng(a, "time", 0)));
		return all;
	}

	/** Consecutive days of check-in ending on day. */
	private static int streak(User u, LocalDate day) {
		int n = 0;
		while (u.checkins.contains(day.minusDays(n))) {
			n++;
		}
		return n;
	}

	private static int pointsFor(Store s, int day) {
		JsonArray table = Json.array(Json.object(s.seed(), "checkin"), "points_by_day");
		if (table == null || table.size() == 0 || day <= 0) {
			return 0;
		}
		return table.get(Math.min(day, table.size()) - 1).getAsInt();
	}

	/** The element with the largest "timestamp", or null for an empty list. */
	private static JsonObject newest(JsonArray list) {
		JsonObject best = null;
		for (JsonElement e : list) {
			if (e.isJsonObject() && (best == null
					|| Json.lng(e.getAsJsonObject(), "timestamp", 0) >= Json.lng(best, "timestamp", 0))) {
				best = e.getAsJsonObject();
			}
		}
		return best;
	}

	private static JsonObject form(Store s, String key) throws Failure {
		JsonObject f = Json.object(Json.object(s.seed(), "profile_forms"), key);
		if (f == null) {
			throw new Failure(404, "没有这项档案: " + key);
		}
		return f;
	}

	/** The form with each item's value: the user's answer, else the profile's field, else the seed's. */
	private static JsonObject filledForm(Store s, User u, String key) throws Failure {
		JsonObject f = Json.copy(form(s, key));
		JsonObject answers = Json.object(u.object("profiles"), key);
		for (JsonElement e : Json.array(f, "items")) {
			JsonObject item = e.getAsJsonObject();
			String name = Json.str(item, "name");
			if (answers != null && answers.has(name)) {
				item.add("value", answers.get(name));
			} else if (profileField(u, name) != null) {
				item.addProperty("value", profileField(u, name));
			}
		}
		return f;
	}

	/**
	 * Keeps the values sent as {form name: {item: value}} for the form's items; name, nickname and
	 * phone also go to the profile. The init form answers with the profile, the others with the form.
	 */
	private static Object saveForm(Store s, Request q, String key) throws Failure {
		JsonObject f = form(s, key);
		JsonObject values = Json.object(q.json(), Json.str(f, "name"));
		if (values == null) {
			throw new Failure(1, "缺少 " + Json.str(f, "name"));
		}
		JsonObject answers = q.user.object("profiles");
		if (!answers.has(key)) {
			answers.add(key, new JsonObject());
		}
		JsonObject kept = answers.getAsJsonObject(key);
		for (Map.Entry<String, JsonElement> v : values.entrySet()) {
			if (Json.find(Json.array(f, "items"), "name", v.getKey()) == null) {
				continue;
			}
			kept.add(v.getKey(), v.getValue());
			if (v.getValue().isJsonPrimitive() && !isBlank(v.getValue().getAsString())) {
				setProfileField(q.user, v.getKey(), v.getValue().getAsString());
			}
		}
		return "init".equals(key) ? q.user.profile() : filledForm(s, q.user, key);
	}
}
