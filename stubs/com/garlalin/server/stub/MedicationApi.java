// Stand-in for the app's backend server (test and start use only): the medication-plan endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * Medication plans (prescriptions): the drug catalogue of the seed's "medication" key (catalog
 * groups, medicines with medicine_type/sub_type/form, and the plan forms by form name), a drug
 * search, the blank form for a new plan, and my plans: added, listed with their details drawn from
 * the form and the values kept, loaded, changed and deleted; every add, change and delete is also
 * written to the plan history.
 *
 * Per user: list "prescriptions" ({id, name, form, values, created}) and list
 * "prescription_history" ({name, action, date, details}).
 */
public class MedicationApi implements ServerStub.Api {

	private static final int PAGE_SIZE = 10;
	private int nextId = 1;

	@Override
	public void register(Router r, Store s) {
		r.user("GET", "prescriptions/medicines/catalog", q -> Json.array(medication(s), "catalog"));
		r.user("GET", "medicines/sub_types", q -> {
			String type = q.str("medicine_type");
			Set<String> out = new LinkedHashSet<String>();
			for (JsonElement e : Json.array(medication(s), "medicines")) {
				JsonObject m = e.getAsJsonObject();
				if (type != null && type.equals(Json.str(m, "medicine_type"))) {
					out.add(Json.str(m, "sub_type"));
				}
			}
			return out;
		});
		r.user("GET", "prescriptions/medicines", q -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : Json.array(medication(s), "medicines")) {
				JsonObject m = e.getAsJsonObject();
				if (same(q.str("medicine_type"), m, "medicine_type") && same(q.str("sub_type"), m, "sub_type")) {
					found.add(m);
				}
			}
			// 页码从 0 开始
			int size = Math.max(1, q.integer("page_size", PAGE_SIZE));
			int page = Math.max(0, q.integer("page", 0));
			JsonArray out = new JsonArray();
			for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
				out.add(Json.copy(found.get(i)));
			}
			return out;
		});
		r.user("POST", "prescriptions/medicines/search", q -> {
			JsonObject in = q.json();
			String query = Json.str(in, "query");
			if (query == null || query.trim().isEmpty()) {
				throw new Failure(1, "请输入要搜索的关键字");
			}
			JsonArray out = new JsonArray();
			for (JsonElement e : Json.array(medication(s), "medicines")) {
				JsonObject m = e.getAsJsonObject();
				if (Json.str(m, "name").contains(query.trim()) && same(Json.str(in, "medicine_type"), m, "medicine_type")
						&& same(Json.str(in, "sub_type"), m, "sub_type")) {
					out.add(Json.copy(m));
				}
			}
			return out;
		});

		r.user("POST", "prescriptions/new", q -> {
			JsonObject in = q.json();
			String name = Json.str(in, "name");
			if (name == null || name.trim().isEmpty()) {
				throw new Failure(1, "请选择药品");
			}
			JsonObject old = Json.find(q.user.list("prescriptions"), "name", name.trim());
			if (old != null) {
				return Json.obj("exists", true, "id", Json.integer(old, "id", 0));
			}
			return Json.obj("exists", false, "items", Json.array(Json.copy(form(s, Json.str(in, "form"))), "items"));
		});
		r.user("POST", "prescriptions", q -> {
			JsonObject in = Json.object(q.json(), "prescription");
			String name = in == null ? null : Json.str(in, "name");
			if (name == null || name.trim().isEmpty()) {
				throw new Failure(1, "请选择药品");
			}
			JsonArray kept = q.user.list("prescriptions");
			JsonObject old = Json.find(kept, "name", name.trim());
			if (old != null) {
				return Json.obj("exists", true, "id", Json.integer(old, "id", 0));
			}
			JsonObject f = form(s, Json.str(in, "form"));
			JsonObject plan = Json.obj("id", nextId++, "name", name.trim(), "form", Json.str(in, "form"),
					"values", values(f, in), "created", s.today().toString());
			kept.add(plan);
			history(s, q.user, plan, f, "添加");
			return Json.obj("id", Json.integer(plan, "id", 0), "exists", false);
		});
		r.user("GET", "prescriptions", q -> {
			JsonArray kept = q.user.list("prescriptions");
			int page = Math.max(1, q.integer("page", 1));
			JsonArray out = new JsonArray();
			// 新加的方案在前
			for (int i = kept.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
				JsonObject plan = kept.get(i).getAsJsonObject();
				out.add(Json.obj("id", Json.integer(plan, "id", 0), "name", Json.str(plan, "name"),
						"details", details(form(s, Json.str(plan, "form")), Json.object(plan, "values"))));
			}
			return out;
		});
		r.user("GET", "prescriptions/history", q -> {
			JsonArray kept = q.user.list("prescription_history");
			int page = Math.max(1, q.integer("page", 1));
			JsonArray out = new JsonArray();
			for (int i = kept.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
				out.add(Json.copy(kept.get(i).getAsJsonObject()));
			}
			return out;
		});
		r.user("GET", "prescriptions/{id}", q -> {
			JsonObject plan = plan(q);
			JsonObject f = Json.copy(form(s, Json.str(plan, "form")));
			JsonObject values = Json.object(plan, "values");
			for (JsonElement e : Json.array(f, "items")) {
				JsonObject item = e.getAsJsonObject();
				JsonElement value = values.get(Json.str(item, "name"));
				if (value != null && "number".equals(Json.str(item, "type")) && !"float".equals(Json.str(item, "validate"))
						&& value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
					// 整数项按小数形式返回（如 2.0），表单读取时把带 ".0" 的值当作整数
					item.addProperty("value", value.getAsDouble());
				} else if (value != null) {
					item.add("value", value);
				}
			}
			return Json.obj("id", Json.integer(plan, "id", 0), "name", Json.str(plan, "name"), "items",
					Json.array(f, "items"));
		});
		r.user("PUT", "prescriptions/{id}", q -> {
			JsonObject plan = plan(q);
			JsonObject in = Json.object(q.json(), "prescription");
			if (in == null) {
				throw new Failure(1, "缺少 prescription");
			}
			JsonObject f = form(s, Json.str(plan, "form"));
			JsonObject kept = Json.object(plan, "values");
			for (Map.Entry<String, JsonElement> v : values(f, in).entrySet()) {
				kept.add(v.getKey(), v.getValue());
			}
			history(s, q.user, plan, f, "修改");
			return Json.obj("id", Json.integer(plan, "id", 0), "exists", false);
		});
		r.user("DELETE", "prescriptions/{id}", q -> {
			JsonObject plan = plan(q);
			q.user.list("prescriptions").remove(plan);
			history(s, q.user, plan, form(s, Json.str(plan, "form")), "删除");
			return Json.obj("id", Json.integer(plan, "id", 0));
		});
	}

	private static JsonObject medication(Store s) {
		return Json.object(s.seed(), "medication");
	}

	/** An empty wanted value matches every medicine. */
	private static boolean same(String wanted, JsonObject m, String key) {
		return wanted == null || wanted.isEmpty() || "null".equals(wanted) || wanted.equals(Json.str(m, key));
	}

	private static JsonObject form(Store s, String name) throws Failure {
		JsonObject forms = Json.object(medication(s), "forms");
		JsonObject f = Json.object(forms, name == null ? "prescription_base_form" : name);
		if (f == null) {
			throw new Failure(1, "没有该用药表单");
		}
		return f;
	}

	/** The posted values of the form's items. */
	private static JsonObject values(JsonObject f, JsonObject in) {
		JsonObject out = new JsonObject();
		for (JsonElement e : Json.array(f, "items")) {
			String name = Json.str(e.getAsJsonObject(), "name");
			if (in.has(name) && !in.get(name).isJsonNull()) {
				out.add(name, in.get(name));
			}
		}
		return out;
	}

	/** One detail line per filled item: title, the value (an option's title) and the unit. */
	private static JsonArray details(JsonObject f, JsonObject values) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Json.array(f, "items")) {
			JsonObject item = e.getAsJsonObject();
			String name = Json.str(item, "name");
			if (values == null || !values.has(name) || values.get(name).isJsonNull()) {
				continue;
			}
			String value = Json.str(values, name);
			JsonObject option = Json.find(Json.array(item, "options"), "value", value);
			if (option != null) {
				value = Json.str(option, "title");
			} else if (values.get(name).isJsonPrimitive() && values.get(name).getAsJsonPrimitive().isNumber()) {
				double d = values.get(name).getAsDouble();
				value = d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
			}
			out.add(Json.obj("title", Json.str(item, "title"), "value", value, "surfix", Json.str(item, "surfix")));
		}
		return out;
	}

	private static void history(Store s, User u, JsonObject plan, JsonObject f, String action) {
		LocalDate today = s.today();
		u.list("prescription_history").add(Json.obj("name", Json.str(plan, "name"), "action", action, "date",
				today.toString(), "details", details(f, Json.object(plan, "values"))));
	}

	private static JsonObject plan(Request q) throws Failure {
		JsonObject plan = Json.find(q.user.list("prescriptions"), "id", q.param("id"));
		if (plan == null) {
			throw new Failure(1, "用药方案不存在");
		}
		return plan;
	}
}
