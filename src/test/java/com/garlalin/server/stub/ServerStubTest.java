package com.garlalin.server.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

/**
 * The server stand-in's rules, over plain HTTP: the envelope and routing, the token, sign-in with an
 * SMS code, and records posted and read back.
 */
public class ServerStubTest {

	private static final String PHONE = "13800138000"; // a seeded account
	private ServerStub stub;
	private int status;

	@Before
	public void setUp() throws Exception {
		stub = new ServerStub().start(0);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/** Sends a request (body may be null) with the user's headers when given; returns the JSON reply. */
	private JsonObject call(String method, String url, String body, String[] user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(stub.getUrl() + url).openConnection();
		c.setRequestMethod(method);
		if (user != null) {
			c.setRequestProperty("X-Patient-Id", user[0]);
			c.setRequestProperty("X-Patient-Token", user[1]);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		status = c.getResponseCode();
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}

	/** Signs in with an SMS code the server made; returns {patient_id, token}. */
	private String[] smsLogin(String phone) throws Exception {
		assertEquals(0, call("POST", "/api/v4/users/login", "{\"user_name\":\"" + phone + "\"}", null)
				.get("success").getAsInt());
		String code = stub.lastSmsCode(phone);
		assertNotNull(code);
		JsonObject data = call("POST", "/api/v4/users/check_login",
				"{\"user_name\":\"" + phone + "\",\"verify\":\"" + code + "\",\"user_id\":0}", null)
				.getAsJsonObject("data");
		return new String[] { data.get("patient_id").getAsString(), data.get("token").getAsString() };
	}

	@Test
	public void envelopeAndRoutingByPathTail() throws Exception {
		JsonObject r = call("GET", "/api/v4/version?platform=android", null, null);
		assertEquals(200, status);
		assertEquals(0, r.get("success").getAsInt());
		assertTrue(r.has("message"));
		assertEquals("2.11.7", r.getAsJsonObject("data").get("version").getAsString());
		// other bases and double slashes reach the same routes
		assertEquals(0, call("GET", "/config/statistics", null, null).get("success").getAsInt());
		String[] user = smsLogin(PHONE);
		assertEquals(0, call("GET", "/api/v4//myself/mall_url", null, user).get("success").getAsInt());
		assertEquals("profile_base",
				call("GET", "/api/profiles/base", null, user).getAsJsonObject("data").get("name").getAsString());
		// an unknown path is an envelope failure too
		r = call("GET", "/api/v4/no/such/path", null, null);
		assertEquals(404, status);
		assertNotEquals(0, r.get("success").getAsInt());
	}

	@Test
	public void userEndpointsRejectAMissingOrWrongToken() throws Exception {
		JsonObject r = call("GET", "/api/v4/myself/packed_info", null, null);
		assertEquals(Router.NOT_SIGNED_IN, r.get("success").getAsInt());
		assertEquals("登录已失效，请重新登录", r.get("message").getAsString());
		String[] user = smsLogin(PHONE);
		r = call("GET", "/api/v4/myself/packed_info", null, new String[] { user[0], "wrong" });
		assertEquals(Router.NOT_SIGNED_IN, r.get("success").getAsInt());
	}

	@Test
	public void smsLoginGivesATokenThatReadsPackedInfo() throws Exception {
		String[] user = smsLogin(PHONE);
		JsonObject r = call("GET", "/api/v4/myself/packed_info", null, user);
		assertEquals(0, r.get("success").getAsInt());
		JsonObject data = r.getAsJsonObject("data");
		assertEquals(user[0], data.getAsJsonObject("myself").get("patient_id").getAsString());
		assertEquals(PHONE, data.getAsJsonObject("myself").get("mobile_num").getAsString());
		assertEquals("default_binded", data.getAsJsonObject("myself").get("status").getAsString());
		assertEquals("城东糖尿病云诊所", data.getAsJsonObject("clinic").get("name").getAsString());
		assertEquals(2, data.getAsJsonArray("doctors").size());
		// a new phone makes a new account whose profile is still to fill
		String[] fresh = smsLogin("13900000001");
		assertEquals("init", call("GET", "/api/v4/myself", null, fresh).getAsJsonObject("data").get("status")
				.getAsString());
	}

	@Test
	public void wrongOrMissingCodeGivesTheServersMessage() throws Exception {
		call("POST", "/api/v4/users/login", "{\"user_name\":\"" + PHONE + "\"}", null);
		String wrong = stub.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
		JsonObject r = call("POST", "/api/v4/users/check_login",
				"{\"user_name\":\"" + PHONE + "\",\"verify\":\"" + wrong + "\"}", null);
		assertEquals(AccountApi.WRONG_CODE, r.get("success").getAsInt());
		assertEquals("验证码错误，请重新输入", r.get("message").getAsString());
		r = call("POST", "/api/v4/users/check_login", "{\"user_name\":\"13700000000\",\"verify\":\"123456\"}", null);
		assertEquals("请先获取验证码", r.get("message").getAsString());
		r = call("POST", "/api/v4/users/login", "{\"user_name\":\"12345\"}", null);
		assertEquals("请输入正确的手机号码", r.get("message").getAsString());
	}

	@Test
	public void guestBecomesAnAccountAndWeixinNeedsARegisteredCode() throws Exception {
		JsonObject guest = call("POST", "/api/v4/users/instant_login", null, null).getAsJsonObject("data");
		assertEquals("instant_logged", guest.get("status").getAsString());
		String[] user = { guest.get("patient_id").getAsString(), guest.get("token").getAsString() };
		call("POST", "/api/v4/users/login", "{\"user_name\":\"13911112222\"}", null);
		JsonObject r = call("POST", "/api/v4/myself/mobile_num_authenticate",
				"{\"user_name\":\"13911112222\",\"verify\":\"" + stub.lastSmsCode("13911112222") + "\"}", user);
		assertEquals(user[0], r.getAsJsonObject("data").get("patient_id").getAsString());
		assertEquals("init", r.getAsJsonObject("data").get("status").getAsString());

		assertNotEquals(0, call("POST", "/api/v4/users/weixin_authorize", "{\"code\":\"c1\"}", null)
				.get("success").getAsInt());
		stub.registerWeixinCode("c1", "openid-1", "微信用户");
		r = call("POST", "/api/v4/users/weixin_authorize", "{\"code\":\"c1\"}", null);
		assertEquals(0, r.get("success").getAsInt());
		assertNotNull(r.getAsJsonObject("data").get("token"));
		assertNotEquals(0, call("POST", "/api/v4/users/weixin_authorize", "{\"code\":\"c1\"}", null)
				.get("success").getAsInt());
	}

	@Test
	public void recordsPostedAreReadBack() throws Exception {
		String[] user = smsLogin(PHONE);
		// steps
		call("POST", "/api/v4/myself/step_records", "{\"step_records\":[{\"timestamp\":1700000000,\"steps\":4321,"
				+ "\"calories\":120.5,\"distance\":3.2},{\"timestamp\":1700086400,\"steps\":800}]}", user);
		JsonObject r = call("GET", "/api/v4/myself/step_records?page=1&limit=1", null, user);
		assertEquals(1, r.getAsJsonObject("data").getAsJsonArray("records").size());
		assertEquals(800, r.getAsJsonObject("data").getAsJsonArray("records").get(0).getAsJsonObject()
				.get("steps").getAsInt());
		// a profile form
		assertEquals(0, call("PUT", "/api/profiles/physical", "{\"profile_physical\":{\"weight\":71.5}}", user)
				.get("success").getAsInt());
		r = call("GET", "/api/v4/profiles/physical", null, user);
		String items = r.getAsJsonObject("data").getAsJsonArray("items").toString();
		assertTrue(items, items.contains("\"name\":\"weight\"") && items.contains("\"value\":71.5"));
		// check-in: points and consecutive days come from the stored check-ins
		int before = call("GET", "/api/v4/myself/point", null, user).getAsJsonObject("data").get("point").getAsInt();
		stub.store().clock = Clock.fixed(Instant.parse("2024-03-01T04:00:00Z"), ZoneId.of("UTC"));
		JsonObject day1 = call("POST", "/api/v4/myself/checkin", null, user).getAsJsonObject("data");
		JsonObject again = call("POST", "/api/v4/myself/checkin", null, user).getAsJsonObject("data");
		stub.store().clock = Clock.fixed(Instant.parse("2024-03-02T04:00:00Z"), ZoneId.of("UTC"));
		JsonObject day2 = call("POST", "/api/v4/myself/checkin", null, user).getAsJsonObject("data");
		assertEquals(1, day1.get("duration").getAsInt());
		assertEquals(5, day1.get("points").getAsInt());
		assertEquals(0, again.get("points").getAsInt());
		assertEquals(2, day2.get("duration").getAsInt());
		assertEquals(before + 10,
				call("GET", "/api/v4/myself/point", null, user).getAsJsonObject("data").get("point").getAsInt());
	}
}
