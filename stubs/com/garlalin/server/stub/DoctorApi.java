// Stand-in for the app's backend server (test and start use only): the doctors' endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * A doctor's profile (doctors/{id}) from the seed catalogue, with its like count computed from the
 * likes the users have given (doctors/{id}/likes: one like a user and doctor); the clinics by area
 * (clinic/list, a page of limit clinics; area_id 0 for all areas) and the areas (clinic/areas);
 * finding doctors (first-rate, famous, by department, by name), a clinic's doctors, binding and
 * unbinding my doctor (with the welcome gifts), outpatient bookings, follow-ups, consultation
 * cards and their orders (unpaid until paid), donations, graphic, free and phone consultations,
 * my doctors and messages, and the medical-record folder.
 */
public class DoctorApi implements ServerStub.Api {

	/** success code when the user has liked this doctor already. */
	static final int LIKED_ALREADY = 1201;

	/** success code of doctors/{id}/call and call_new when the user has no phone number. */
	static final int NO_PHONE = 2084;
	/** success code when the points are not enough. */
	static final int FEW_POINTS = 1301;

	private int nextId = 1;
	/** The bookings made of each time slot (all users). */
	private final Map<Integer, Integer> booked = new HashMap<Integer, Integer>();

	/** The patient ids that liked each doctor. */
	private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();

	@Override
	public void register(Router r, final Store s) {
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

		// ---- find a doctor ----
		// the doctors, not the customer service
		r.open("GET", "doctors/firstrate", q -> page(famous(s, doctors(s, d -> "doctor".equals(Json.str(d, "level_enum")))), q.integer("page", 1),
				q.integer("size", 10)));
		// the famous doctors: those with the VIP service level
		r.open("GET", "doctors/eminence", q -> page(famous(s, doctors(s, d -> "VIP".equals(Json.str(d, "service_level")))),
				q.integer("page", 1), q.integer("size", 10)));
		r.open("GET", "departments", q -> s.seedArray("departments"));
		r.open("GET", "departments/{id}/doctors", q -> {
			JsonObject dep = Json.find(s.seedArray("departments"), "id", q.param("id"));
			String name = dep == null ? null : Json.str(dep, "name");
			int area = q.integer("area_id", 0);
			List<JsonObject> found = doctors(s, d -> name != null && name.equals(Json.str(d, "department"))
					&& (area == 0 || Json.integer(clinicOf(s, d), "area_id", 0) == area));
			if (q.integer("comment_count", 0) == 1) {
				found.sort(Comparator.comparingInt((JsonObject d) -> Json.integer(profile(s, q.user, d), "likes_count", 0))
						.reversed());
			}
			return page(famous(s, found), q.integer("page", 1), q.integer("limit", 10));
		});
		r.open("POST", "doctors/general_search", q -> {
			JsonArray groups = new JsonArray();
			for (String type : new String[] { "doctor_name", "clinic_name", "doctor_hospital" }) {
				List<JsonObject> found = search(s, type, q.str("q"));
				if (!found.isEmpty()) {
					groups.add(Json.obj("type", type, "total", found.size(), "items", page(found, 1, 3)));
				}
			}
			return groups;
		});
		r.open("POST", "doctors/search_text", q -> {
			List<JsonObject> found = search(s, q.str("type"), q.str("q"));
			return Json.obj("type", q.str("type"), "total", found.size(),
					"items", page(found, q.integer("page", 1), q.integer("limit", 10)));
		});

		// ---- clinics and their doctors ----
		r.open("GET", "clinic/{id}/doctors", q -> page(profiles(s, q.user,
				doctors(s, d -> Json.integer(d, "clinic_id", 0) == Integer.parseInt(q.param("id")))),
				q.integer("page", 1), 10));
		r.user("GET", "clinic/doctors", q -> page(mine(s, q.user), q.integer("page", 1), 10));
		r.user("GET", "clinic", q -> Json.find(s.seedArray("clinics"), "id", q.user.clinicId));

		// ---- my doctors ----
		r.user("GET", "doctors/infolist", q -> mine(s, q.user));
		r.user("GET", "doctors/infolist_mixed_all_line", q -> mine(s, q.user));
		r.user("GET", "doctors/consultlist", q -> mine(s, q.user));
		r.user("GET", "doctors/landing_with_doctors", q -> Json.obj("banners", s.seedArray("doctor_banners"),
				"doctors", mine(s, q.user)));
		r.user("GET", "messages", q -> q.user.list("messages"));

		// ---- bind and unbind ----
		r.user("POST", "myself/bind_doctor", q -> {
			String code = q.str("busicard_sn");
			JsonObject d = Json.find(s.seedArray("doctors"), "busicard_sn", code);
			if (d == null && q.str("doctor_signature") != null) {
				d = Json.find(s.seedArray("doctors"), "id", q.str("doctor_signature"));
			}
			if (d == null) {
				throw new Failure(1401, "无效的名片编码");
			}
			User u = q.user;
			int id = Json.integer(d, "id", 0);
			if (!u.doctorIds.contains(id)) {
				u.doctorIds.add(id);
			}
			u.clinicId = Json.integer(d, "clinic_id", 0);
			u.status = "real_binded";
			u.unbindable = true;
			JsonArray gifts = new JsonArray();
			if (!u.object("doctor").has("gifts_given")) {
				u.object("doctor").addProperty("gifts_given", true);
				for (JsonElement e : s.seedArray("bind_gifts")) {
					JsonObject g = e.getAsJsonObject();
					u.point += Json.integer(g, "point", 0);
					if (Json.str(g, "card_code") != null) {
						addCard(s, u, Json.find(s.seedArray("card_codes"), "code", Json.str(g, "card_code")));
					}
					gifts.add(Json.obj("title", Json.str(g, "title")));
				}
			}
			return gifts;
		});
		r.user("POST", "myself/unbind_doctor", q -> {
			if (!q.user.unbindable) {
				throw new Failure(1402, "当前不能解除绑定");
			}
			q.user.doctorIds.clear();
			q.user.clinicId = null;
			q.user.status = "default_binded";
			q.user.unbindable = false;
			return q.user.profile();
		});

		// ---- outpatient bookings ----
		r.user("GET", "doctors/{id}/time_slots", q -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.seedArray("time_slots")) {
				JsonObject t = e.getAsJsonObject();
				if (q.param("id").equals(Json.str(t, "doctor_id")) && left(s, t) > 0) {
					JsonObject c = Json.copy(t);
					c.addProperty("available_count", left(s, t));
					out.add(c);
				}
			}
			return out;
		});
		r.user("POST", "doctors/{id}/time_slots/{slot}/bookings", q -> {
			JsonObject t = Json.find(s.seedArray("time_slots"), "id", q.param("slot"));
			if (t == null || !q.param("id").equals(Json.str(t, "doctor_id"))) {
				throw new Failure(404, "预约时间不存在");
			}
			if (left(s, t) <= 0) {
				throw new Failure(1501, "该时间已约满");
			}
			JsonObject d = Json.find(s.seedArray("doctors"), "id", q.param("id"));
			JsonObject booking = Json.obj("id", nextId++, "doctor_id", Json.integer(d, "id", 0), "slot_id",
					Json.integer(t, "id", 0), "doctor_name", Json.str(d, "name"), "hospital", Json.str(d, "hospital"),
					"date", Json.str(t, "date"), "type", Json.str(t, "type"), "price", Json.tree(t.get("price")),
					"description", Json.str(Json.object(q.json(), "booking"), "description"));
			q.user.list("bookings").add(booking);
			booked.merge(Json.integer(t, "id", 0), 1, Integer::sum);
			return booking;
		});
		r.user("GET", "bookings", q -> {
			int doctor = q.integer("doctor_id", 0);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : q.user.list("bookings")) {
				if (doctor == 0 || Json.integer(e.getAsJsonObject(), "doctor_id", 0) == doctor) {
					found.add(0, e.getAsJsonObject());
				}
			}
			return page(found, q.integer("page", 1), 10);
		});
		r.user("*", "followups", q -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.seedArray("followups")) {
				if (Json.integer(e.getAsJsonObject(), "user_id", 0) == q.user.userId) {
					found.add(0, e.getAsJsonObject());
				}
			}
			return page(found, q.integer("page", 1), q.integer("page_size", 5));
		});

		// ---- consultation cards and orders ----
		for (final String kind : new String[] { "im", "phone" }) {
			r.user("GET", "doctors/{id}/" + kind + "_cards", q -> {
				JsonObject d = doctor(s, q);
				JsonArray cards = new JsonArray();
				for (JsonObject c : cards(s, q.user, 1)) {
					if (cardType(kind).equals(Json.str(c, "type"))) {
						cards.add(c);
					}
				}
				JsonObject free = Json.object(s.seed(), "free_consulting");
				return Json.obj("doctor_service_price", Json.tree(List.of(Json.obj("price", price(d, kind)))),
						"doctor_name", Json.str(d, "name"), "description", Json.str(d, "description"),
						"bonus_title", "", "need_point", Json.integer(free, "point", 0),
						"point_title", "使用" + Json.integer(free, "point", 0) + "积分抵扣",
						"total_point", q.user.point, "available_bonus", new JsonArray(),
						"available_" + kind + "_cards", cards);
			});
		}
		r.user("POST", "doctors/{id}/calculate_amount", q -> Json.obj("amount",
				price(doctor(s, q), "phone".equals(q.str("card_type")) ? "phone" : "im")));
		r.user("POST", "doctors/{id}/im_cards", q -> {
			JsonObject d = doctor(s, q);
			useCard(q.user, q.integer("card_id", 0), "im");
			return startIm(q.user, d, null);
		});
		r.user("POST", "doctors/{id}/call_with_card", q -> {
			JsonObject d = doctor(s, q);
			useCard(q.user, q.integer("card_id", 0), "phone");
			return applyCall(q.user, d);
		});
		r.user("POST", "yuyue_orders/buy", q -> {
			JsonObject d = Json.find(s.seedArray("doctors"), "id", q.str("doctor_id"));
			if (d == null) {
				throw new Failure(404, "医生不存在");
			}
			String kind = "phone".equals(q.str("card_type")) ? "phone" : "im";
			int points = q.integer("used_points", 0);
			double fee = points > 0 ? 0 : price(d, kind);
			if (points > 0) {
				if (q.user.point < points) {
					throw new Failure(FEW_POINTS, "积分不足");
				}
				q.user.point -= points;
			}
			JsonObject order = Json.obj("order_id", nextId++, "order_sn", "YY" + System.nanoTime(),
					"doctor_id", Json.integer(d, "id", 0), "card_type", kind, "pay_code", q.str("pay_code"),
					"order_amount", String.valueOf(fee), "used_points", points, "status", fee <= 0 ? 1 : 0);
			q.user.list("consult_orders").add(order);
			if (fee <= 0) {
				JsonObject done = Json.copy(order);
				done.addProperty("order_sn", "");
				done.add("order", "im".equals(kind) ? startIm(q.user, d, null) : applyCall(q.user, d));
				return done;
			}
			JsonObject unpaid = Json.copy(order);
			unpaid.addProperty("certificate", "CERT-" + Json.str(order, "order_sn"));
			unpaid.add("order", Json.obj("consulting", false));
			return unpaid;
		});
		r.user("GET", "myself/cards/{status}", q -> page(cards(s, q.user, Integer.parseInt(q.param("status"))),
				q.integer("page", 1), 10));
		r.user("POST", "myself/cards", q -> {
			JsonObject code = Json.find(s.seedArray("card_codes"), "code", q.str("code"));
			JsonObject used = q.user.object("doctor");
			if (code == null || (used.has("code_" + q.str("code")))) {
				throw new Failure(1601, "兑换码无效或已使用");
			}
			used.addProperty("code_" + q.str("code"), true);
			return addCard(s, q.user, code);
		});
		r.user("POST", "doctors/{id}/kindness", q -> {
			JsonObject d = doctor(s, q);
			int fee = q.integer("total_fee", 0);
			if (fee <= 0) {
				throw new Failure(1701, "不能支付0元");
			}
			String sn = "KD" + System.nanoTime();
			JsonObject donation = Json.obj("out_trade_no", sn, "doctor_id", Json.integer(d, "id", 0), "total_fee",
					String.valueOf(fee), "content", q.str("content"), "pay_type", q.str("pay_type"),
					"certificate", "CERT-" + sn, "paid", false);
			q.user.list("donations").add(donation);
			return donation;
		});

		// ---- graphic, free and phone consultations ----
		r.user("*", "doctors/{id}/im_new", q -> {
			JsonObject d = doctor(s, q);
			if ("POST".equals(q.method)) {
				if (price(d, "im") > 0) {
					throw new Failure(1801, "请先购买图文咨询服务");
				}
				return startIm(q.user, d, null);
			}
			boolean chatted = false;
			for (JsonElement e : q.user.list("im_orders")) {
				chatted |= Json.integer(e.getAsJsonObject(), "doctor_id", 0) == Json.integer(d, "id", 0);
			}
			return Json.obj("has_chatted", chatted, "im_price", price(d, "im"), "doctor_enable_im",
					enabled(d, "im") ? 1 : 0, "source", Json.str(d, "source"));
		});
		r.user("GET", "im_orders/is_consulting", q -> {
			JsonObject open = null;
			for (JsonElement e : q.user.list("im_orders")) {
				JsonObject o = e.getAsJsonObject();
				if ("air_flow_free".equals(Json.str(o, "source")) && Json.lng(o, "will_end_at", 0) > now()) {
					open = o;
				}
			}
			if (open == null) {
				return Json.obj("is_consulting", false);
			}
			JsonObject d = Json.find(s.seedArray("doctors"), "id", Json.str(open, "doctor_id"));
			return Json.obj("id", Json.integer(d, "id", 0), "is_consulting", true, "name", Json.str(d, "name"),
					"avatar_url", Json.str(d, "avatar_url"), "easemob_account", Json.str(d, "easemob_account"),
					"will_end_at", Json.lng(open, "will_end_at", 0));
		});
		r.user("GET", "free_air_flow_consultings/info", q -> Json.object(s.seed(), "free_consulting"));
		r.user("POST", "yuyue_orders/air_flow_free_consulting", q -> {
			JsonObject free = Json.object(s.seed(), "free_consulting");
			JsonObject d = Json.find(s.seedArray("doctors"), "id", Json.str(free, "doctor_id"));
			int points = Json.integer(free, "point", 0);
			if (q.user.point < points) {
				throw new Failure(FEW_POINTS, "积分不足");
			}
			q.user.point -= points;
			return startIm(q.user, d, "air_flow_free");
		});
		r.user("*", "doctors/{id}/call", q -> {
			JsonObject d = doctor(s, q);
			if (q.user.phone == null || q.user.phone.isEmpty()) {
				throw new Failure(NO_PHONE, "请先绑定手机号");
			}
			if ("POST".equals(q.method)) {
				// the paid call takes one count of a current phone card (doctors/{id}/action_new counts them)
				JsonObject card = null;
				for (JsonObject c : cards(s, q.user, 1)) {
					if (card == null && cardType("phone").equals(Json.str(c, "type"))) {
						card = c;
					}
				}
				if (card == null) {
					throw new Failure(1802, "请先购买电话咨询服务");
				}
				JsonObject applied = applyCall(q.user, d);
				useCard(q.user, Json.integer(card, "id", 0), "phone");
				return applied;
			}
			if ("DELETE".equals(q.method)) {
				JsonObject calls = q.user.object("calls");
				String id = Json.str(d, "id");
				if ("applying".equals(Json.str(calls, id))) {
					calls.remove(id);
					history(q.user, d, "canceled");
				}
			}
			return Json.obj("call_status", callStatus(q.user, d));
		});
		r.user("POST", "doctors/{id}/call_new", q -> {
			// the free call, for a doctor whose phone price is zero or less
			JsonObject d = doctor(s, q);
			if (q.user.phone == null || q.user.phone.isEmpty()) {
				throw new Failure(NO_PHONE, "请先绑定手机号");
			}
			if (price(d, "phone") > 0) {
				throw new Failure(1802, "请先购买电话咨询服务");
			}
			return applyCall(q.user, d);
		});
		r.user("GET", "doctors/{id}/callhistories", q -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : q.user.list("call_histories")) {
				if (q.param("id").equals(Json.str(e.getAsJsonObject(), "doctor_id"))) {
					found.add(0, e.getAsJsonObject());
				}
			}
			return page(found, q.integer("page", 1), 10);
		});
		r.user("GET", "doctors/{id}/action_new", q -> {
			int count = 0;
			for (JsonObject c : cards(s, q.user, 1)) {
				if (cardType("phone").equals(Json.str(c, "type"))) {
					count += Json.integer(c, "left_count", 0);
				}
			}
			return Json.obj("count", count, "title", count > 0 ? "您还有" + count + "次电话咨询" : "您还没有电话咨询卡",
					"prompt", count > 0 ? "" : "请先购买电话咨询服务");
		});

		// ---- medical-record folder ----
		r.user("GET", "anamneses", q -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : q.user.list("anamneses")) {
				found.add(0, e.getAsJsonObject());
			}
			return page(found, q.integer("page", 1), 10);
		});
		r.user("POST", "anamneses", q -> {
			if (q.files("image").isEmpty()) {
				throw new Failure(1901, "请上传病历图片");
			}
			int id = nextId++;
			JsonArray images = new JsonArray();
			for (Request.Part p : q.files("image")) {
				String path = "files/anamneses/" + id + "_" + images.size() + ".jpg";
				s.putFile(path, p.contentType == null ? "image/jpeg" : p.contentType, p.bytes);
				String url = q.base() + "/" + path;
				images.add(Json.obj("id", nextId++, "patient_id", q.user.patientId, "indentifier",
						path.substring(path.lastIndexOf('/') + 1), "thumb_url", url, "full_url", url));
			}
			JsonObject c = Json.obj("id", id, "type", "patient", "content", q.str("content"), "author",
					q.user.name, "timestamp", now() / 1000, "can_delete", true, "anamnesis_images", images);
			q.user.list("anamneses").add(c);
			return c;
		});
		r.user("DELETE", "anamneses/{id}", q -> {
			JsonArray list = q.user.list("anamneses");
			for (int i = 0; i < list.size(); i++) {
				JsonObject c = list.get(i).getAsJsonObject();
				if (q.param("id").equals(Json.str(c, "id"))) {
					if (!"true".equals(Json.str(c, "can_delete"))) {
						throw new Failure(1902, "当前病历不是您上传的，不能删除");
					}
					list.remove(i);
					return null;
				}
			}
			throw new Failure(404, "病历不存在");
		});
		r.open("GET", "files/anamneses/{name}", q -> {
			Object[] f = s.file("files/anamneses/" + q.param("name"));
			if (f == null) {
				throw new Failure(404, "no such file");
			}
			return new Router.Reply(200, (String) f[0], (byte[]) f[1]);
		});
		// after doctors/firstrate, doctors/eminence...: {id} matches any segment
		r.open("GET", "doctors/{id}", q -> profile(s, q.user, doctor(s, q)));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** The seed doctors that pass the test, in seed order. */
	private static List<JsonObject> doctors(Store s, java.util.function.Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : s.seedArray("doctors")) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	private static JsonObject clinicOf(Store s, JsonObject doctor) {
		return Json.find(s.seedArray("clinics"), "id", Json.str(doctor, "clinic_id"));
	}

	/** The doctors as FamousDoctor rows: the doctor and the name of the clinic. */
	private static List<JsonObject> famous(Store s, List<JsonObject> doctors) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : doctors) {
			JsonObject c = Json.copy(d);
			c.addProperty("clinic_name", Json.str(clinicOf(s, d), "name"));
			out.add(c);
		}
		return out;
	}

	/** Rows page (from 1) of size. */
	private static JsonArray page(List<JsonObject> all, int page, int size) {
		JsonArray out = new JsonArray();
		int from = (Math.max(1, page) - 1) * Math.max(1, size);
		for (int i = from; i < all.size() && i < from + Math.max(1, size); i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** Doctors whose name, clinic name or hospital (the search type) holds the keyword, as Search rows. */
	private static List<JsonObject> search(Store s, String type, String keyword) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (keyword == null || keyword.isEmpty()) {
			return found;
		}
		for (JsonObject d : doctors(s, d -> true)) {
			String clinic = Json.str(clinicOf(s, d), "name");
			String field = "doctor_name".equals(type) ? Json.str(d, "name")
					: "clinic_name".equals(type) ? clinic : "doctor_hospital".equals(type) ? Json.str(d, "hospital") : null;
			if (field != null && field.contains(keyword)) {
				found.add(Json.obj("id", Json.integer(d, "id", 0), "name", Json.str(d, "name"), "avatar",
						Json.str(d, "avatar_url"), "clinic_name", clinic, "hospital", Json.str(d, "hospital")));
			}
		}
		return found;
	}

	private List<JsonObject> profiles(Store s, User u, List<JsonObject> doctors) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : doctors) {
			out.add(profile(s, u, d));
		}
		return out;
	}

	/** The user's doctors as profiles. */
	private List<JsonObject> mine(Store s, User u) {
		return profiles(s, u, doctors(s, d -> u.doctorIds.contains(Json.integer(d, "id", 0))));
	}

	/** Places of a time slot not yet booked by any user. */
	private int left(Store s, JsonObject slot) {
		Integer taken = booked.get(Json.integer(slot, "id", 0));
		return Json.integer(slot, "available_count", 0) - (taken == null ? 0 : taken);
	}

	private static double price(JsonObject d, String kind) {
		String v = Json.str(d, kind + "_price");
		return v == null ? 0 : Double.parseDouble(v);
	}

	private static boolean enabled(JsonObject d, String service) {
		JsonArray all = Json.array(d, "services_status");
		JsonObject st = Json.find(all, "service", service);
		return st != null && "true".equals(Json.str(st, "enable"));
	}

	/** The user's cards by tab: 1 current (charged, not expired, counts left), 2 overdue, 0 unused. */
	private static List<JsonObject> cards(Store s, User u, int status) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String today = s.today().toString();
		for (JsonElement e : u.list("cards")) {
			JsonObject c = e.getAsJsonObject();
			boolean charged = Json.str(c, "charged_at") != null;
			boolean over = charged && (Json.str(c, "expired_at").compareTo(today) < 0 || Json.integer(c, "left_count", 0) <= 0);
			int tab = !charged ? 0 : over ? 2 : 1;
			if (tab == status) {
				found.add(c);
			}
		}
		return found;
	}

	/** A new card of the code's kind, charged today. */
	private JsonObject addCard(Store s, User u, JsonObject code) {
		LocalDate today = s.today();
		JsonObject c = Json.obj("id", nextId++, "name", Json.str(code, "name"), "type", Json.str(code, "type"),
				"title", Json.str(code, "title"), "left_count", Json.integer(code, "all_count", 1),
				"all_count", Json.integer(code, "all_count", 1), "charged_at", today.toString(),
				"expired_at", today.plusDays(Json.integer(code, "days", 30)).toString());
		u.list("cards").add(c);
		return c;
	}

	/** A card's type as the card package reads it, for a consultation kind ("im" or "phone"). */
	private static String cardType(String kind) {
		return "im".equals(kind) ? "ImCard" : "PhoneCard";
	}

	private static void useCard(User u, int cardId, String kind) throws Failure {
		JsonObject c = Json.find(u.list("cards"), "id", cardId);
		if (c == null || !cardType(kind).equals(Json.str(c, "type")) || Json.integer(c, "left_count", 0) <= 0) {
			throw new Failure(1602, "服务卡不可用");
		}
		c.addProperty("left_count", Json.integer(c, "left_count", 0) - 1);
	}

	/** Opens a graphic consultation with the doctor (24 hours); the doctor with will_end_at. */
	private JsonObject startIm(User u, JsonObject d, String source) {
		long end = now() + 24L * 3600 * 1000;
		u.list("im_orders").add(Json.obj("id", nextId++, "doctor_id", Json.integer(d, "id", 0), "source", source,
				"will_end_at", end));
		JsonObject e = Json.copy(d);
		e.addProperty("will_end_at", end);
		e.addProperty("is_consulting", true);
		return e;
	}

	private static String callStatus(User u, JsonObject d) {
		String st = Json.str(u.object("calls"), Json.str(d, "id"));
		return st == null ? "available" : st;
	}

	private static void history(User u, JsonObject d, String status) {
		u.list("call_histories").add(Json.obj("doctor_id", Json.integer(d, "id", 0), "created_at", now() / 1000,
				"call_status", status));
	}

	/** Applies for a phone call with the doctor. */
	private static JsonObject applyCall(User u, JsonObject d) throws Failure {
		if (!"available".equals(callStatus(u, d))) {
			throw new Failure(1803, "您已申请过电话咨询");
		}
		u.object("calls").addProperty(Json.str(d, "id"), "applying");
		history(u, d, "applying");
		return Json.obj("call_status", "applying");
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
