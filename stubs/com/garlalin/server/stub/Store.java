// Stand-in for the app's backend server (test and start use only): what the server holds.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The server's data: the seed catalogue (read once from the seed file), the users with their
 * tokens and records, the SMS codes sent, the WeChat codes a test has registered and uploaded files.
 * Everything is in memory. The router runs each handler while holding this object's lock.
 */
public class Store {

	/** One account. Area handlers keep their own records in list(name) and object(name). */
	public static class User {
		public final int userId;
		public final String patientId;
		public String mobileNum;
		public String phone;
		public String name;
		public String nickname;
		public String avatarUrl = "";
		public String easemobAccount;
		public String easemobPassword;
		public int point;
		public boolean unbindable;
		public String yyid;
		/** "instant_logged" (guest), "init" (profile to fill), "default_binded", "real_binded". */
		public String status;
		public String weixinOpenid;
		public Integer clinicId;
		public final List<Integer> doctorIds = new ArrayList<Integer>();
		public final TreeSet<LocalDate> checkins = new TreeSet<LocalDate>();
		final Set<String> tokens = new LinkedHashSet<String>();
		private final JsonObject data = new JsonObject();

		User(int userId, String patientId) {
			this.userId = userId;
			this.patientId = patientId;
		}

		/** A named list of this user's records, made empty on first use. */
		public JsonArray list(String name) {
			if (!data.has(name) || !data.get(name).isJsonArray()) {
				data.add(name, new JsonArray());
			}
			return data.getAsJsonArray(name);
		}

		/** A named object of this user's records, made empty on first use. */
		public JsonObject object(String name) {
			if (!data.has(name) || !data.get(name).isJsonObject()) {
				data.add(name, new JsonObject());
			}
			return data.getAsJsonObject(name);
		}

		/** The profile as the app reads it (UserProfileInfo). */
		public JsonObject profile() {
			return Json.obj("user_id", userId, "patient_id", patientId, "name", name, "nickname", nickname,
					"mobile_num", mobileNum, "phone", phone, "avatar_url", avatarUrl,
					"easemob_account", easemobAccount, "easemob_password", easemobPassword, "point", point,
					"is_unbindable", unbindable, "yyid", yyid, "status", status);
		}

		/** The login answer (UserInfo) carrying the given token. */
		public JsonObject login(String token) {
			return Json.obj("user_id", userId, "patient_id", patientId, "token", token, "user_name", mobileNum,
					"mobile_num", mobileNum, "status", status);
		}
	}

	private final JsonObject seed;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String[]> weixinCodes = new HashMap<String, String[]>();
	private final Map<String, Object[]> files = new HashMap<String, Object[]>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;
	/** The server's clock; check-in days are counted on it. */
	Clock clock = Clock.systemDefaultZone();

	/** Reads the seed file (a path, relative to the working directory or absolute). */
	public Store(String seedPath) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
		seed = Json.parse(text).getAsJsonObject();
		JsonArray seedUsers = Json.array(seed, "users");
		if (seedUsers != null) {
			for (JsonElement e : seedUsers) {
				addSeedUser(e.getAsJsonObject());
			}
		}
	}

	/** The seed catalogue (read only by convention: copy what you change). */
	public JsonObject seed() {
		return seed;
	}

	/** A top-level array of the seed, or an empty one. */
	public JsonArray seedArray(String name) {
		JsonArray a = Json.array(seed, name);
		return a == null ? new JsonArray() : a;
	}

	public LocalDate today() {
		return LocalDate.now(clock);
	}

	private void addSeedUser(JsonObject o) {
		int id = Json.integer(o, "user_id", nextUserId);
		User u = new User(id, patientIdOf(id));
		u.mobileNum = Json.str(o, "mobile_num");
		u.phone = Json.str(o, "phone") != null ? Json.str(o, "phone") : u.mobileNum;
		u.name = Json.str(o, "name");
		u.nickname = Json.str(o, "nickname");
		u.point = Json.integer(o, "point", 0);
		u.status = Json.str(o, "status") != null ? Json.str(o, "status") : "default_binded";
		u.weixinOpenid = Json.str(o, "weixin_openid");
		u.clinicId = Json.str(o, "clinic_id") == null ? null : Json.integer(o, "clinic_id", 0);
		JsonArray doctors = Json.array(o, "doctor_ids");
		if (doctors != null) {
			for (JsonElement d : doctors) {
				u.doctorIds.add(d.getAsInt());
			}
		}
		fillAccount(u);
		users.add(u);
		nextUserId = Math.max(nextUserId, id + 1);
	}

	private static String patientIdOf(int userId) {
		return String.valueOf(10000 + userId);
	}

	private void fillAccount(User u) {
		u.easemobAccount = "patient_" + u.patientId;
		u.easemobPassword = Long.toHexString(random.nextLong());
		u.yyid = "YY" + u.patientId;
	}

	/** A new account with the given status. */
	public User newUser(String status) {
		User u = new User(nextUserId, patientIdOf(nextUserId));
		nextUserId++;
		u.status = status;
		fillAccount(u);
		users.add(u);
		return u;
	}

	public User userByPatientId(String patientId) {
		for (User u : users) {
			if (u.patientId.equals(patientId)) {
				return u;
			}
		}
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users) {
			if (phone != null && phone.equals(u.mobileNum)) {
				return u;
			}
		}
		return null;
	}

	public User userByOpenid(String openid) {
		for (User u : users) {
			if (openid != null && openid.equals(u.weixinOpenid)) {
				return u;
			}
		}
		return null;
	}

	/** Issues a new token for the user and keeps it. */
	public String issueToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		u.tokens.add(token);
		return token;
	}

	/** The user whose patient id and token match, or null. */
	public synchronized User signedIn(String patientId, String token) {
		User u = userByPatientId(patientId);
		return u != null && token != null && u.tokens.contains(token) ? u : null;
	}

	/** Makes and keeps a new 6-digit code for the phone (nothing is sent) and returns it. */
	public String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}

	/** True when a code was sent to the phone and equals code; "no code" reads as null. */
	public Boolean checkCode(String phone, String code) {
		String kept = smsCodes.get(phone);
		if (kept == null) {
			return null;
		}
		if (!kept.equals(code)) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** The last code made for the phone and not yet used, or null. */
	public synchronized String lastCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Makes a WeChat authorisation code valid once, for the given WeChat account. */
	public synchronized void registerWeixinCode(String code, String openid, String nickname) {
		weixinCodes.put(code, new String[] { openid, nickname });
	}

	/** The {openid, nickname} of a registered code, used up; null for an unknown code. */
	public String[] takeWeixinCode(String code) {
		return code == null ? null : weixinCodes.remove(code);
	}

	public void putFile(String path, String contentType, byte[] bytes) {
		files.put(path, new Object[] { contentType, bytes });
	}

	/** {contentType, bytes} of a stored file, or null. */
	public Object[] file(String path) {
		return files.get(path);
	}
}
