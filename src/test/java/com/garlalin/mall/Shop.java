/*
 * Drives the server as the signed-in test account and makes the mall calls its screens make. The
 * constructor asks the server's store for the seeded user, issues it a token and writes both into
 * the app's preferences, so app screens and these helpers share one identity. Every request goes
 * through post, which sends the patient id and token as headers and parses the JSON reply. The
 * order helpers build on one another: submit fetches the default address and the chosen payment,
 * pay signs the order and sends the payment notice, and received confirms the paid order. The
 * submit body carries whatever the default-address call returns, so address() comes first in a
 * flow that needs a real address.
 */
package com.garlalin.mall;

import android.content.Context;

import com.garlalin.bean.TransactionInfo;
import com.garlalin.server.stub.ServerStub;
import com.garlalin.server.stub.Store;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The seeded account 13800138000 signed in with a token the server issued (the "androidClient" keys
 * the login code writes), and the mall's calls made the way its screens make them.
 */
final class Shop {

	/**
	 * The store finds the seeded user by this phone; it is also stored as the preferences' phone
	 * number and sent as the address's mobile.
	 */
	static final String PHONE = "13800138000";

	final ServerStub server;
	final Store.User user;
	/**
	 * Issued once per Shop and sent with user.patientId on every post, so a Shop only works
	 * against the server whose store issued it.
	 */
	final String token;

	Shop(ServerStub server) {
		this.server = server;
		user = server.store().userByPhone(PHONE);
		token = server.store().issueToken(user);
		// commit() writes synchronously, so the preferences are in place before any screen built
		// after the constructor reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
				.putInt("user_id", user.userId).putString("patient_id", user.patientId).putString("token", token)
				.putString("phone_number", PHONE).commit();
	}

	/** POSTs the JSON body to the server's path as the app does and returns the answer. */
	JsonObject post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("X-Patient-Id", user.patientId);
		c.setRequestProperty("X-Patient-Token", token);
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// A null body is sent as zero bytes; cart, order and the other calls that carry everything
		// in the path rely on this.
		out.write((json == null ? "" : json).getBytes("UTF-8"));
		out.close();
		// Replies with status 400 and above come on the error stream; reading it here gives the
		// test the server's JSON error instead of an IOException from getInputStream.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		// Every reply has to be a JSON object; the helpers then pick its data or success member.
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}

	/** Keeps a delivery address (李梅, 广东 广州 天河区) as AddressDetailActivity posts it; the first one is the default. */
	JsonObject address() throws Exception {
		return post("/user/addAddress", "{\"consignee\":\"李梅\",\"mobile\":\"" + PHONE + "\",\"province\":3,"
				+ "\"province_name\":\"广东\",\"city\":76,\"city_name\":\"广州\",\"district\":700,"
				+ "\"district_name\":\"天河区\",\"address\":\"天河路100号\"}").getAsJsonObject("data");
	}

	/** Puts goods in the cart as the product page does; returns the server's cart count. */
	int addToCart(int goodsId, int number) throws Exception {
		return post("/shoppingCar/addShoppingCar", "{\"goods_id\":" + goodsId + ",\"user_id\":" + user.userId
				+ ",\"goods_number\":" + number + "}").get("data").getAsInt();
	}

	/**
	 * The user's cart rows, read from data; the user id goes in the path and the body is empty.
	 */
	JsonArray cart() throws Exception {
		return post("/shoppingCar/getShoppingCarByUser/" + user.userId, null).getAsJsonArray("data");
	}

	/** One of the order lists (allOrder, noPayOrder...), newest first. */
	JsonArray orders(String list) throws Exception {
		// The same paging window is always sent: start 0, end 10.
		return post("/order/" + list, "{\"value\":" + user.userId + ",\"start\":0,\"end\":10}").getAsJsonArray("data");
	}

	/** The order as the server holds it now. */
	JsonObject order(JsonObject order) throws Exception {
		// Only order_id is read from the given object, so any order row from orders() can be
		// passed; the result is the nested order inside data.
		return post("/order/getOrderDetailById/" + order.get("order_id").getAsInt(), null).getAsJsonObject("data")
				.getAsJsonObject("order");
	}

	/** Submits a direct-buy order of the goods to the default address, paid with pay_id, as FillOrderActivity does. */
	TransactionInfo submit(int goodsId, int number, int payId) throws Exception {
		JsonArray products = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("goods_id", goodsId);
		item.addProperty("goods_number", number);
		products.add(item);
		return submit(products, payId);
	}

	/** The same with one of each of the goods. */
	TransactionInfo submitEach(int payId, int... goodsIds) throws Exception {
		JsonArray products = new JsonArray();
		for (int id : goodsIds) {
			JsonObject item = new JsonObject();
			item.addProperty("goods_id", id);
			item.addProperty("goods_number", 1);
			products.add(item);
		}
		return submit(products, payId);
	}

	/**
	 * Shared by both public submit forms; products is an array of goods_id and goods_number pairs.
	 */
	private TransactionInfo submit(JsonArray products, int payId) throws Exception {
		JsonObject address = post("/user/getDefaultAddress/" + user.userId, null).getAsJsonObject("data");
		JsonObject payment = null;
		// Picks the payment whose pay_id matches; if none matches, payment stays null and the
		// body's payment becomes JSON null, and with duplicates the last match wins.
		for (com.google.gson.JsonElement e : post("/other/getSupportPayments", null).getAsJsonArray("data")) {
			if (e.getAsJsonObject().get("pay_id").getAsInt() == payId) {
				payment = e.getAsJsonObject();
			}
		}
		JsonObject body = new JsonObject();
		body.addProperty("is_direct_buy", 1);
		body.addProperty("user_id", user.userId);
		body.add("products", products);
		body.add("address", address);
		body.add("payment", payment);
		JsonObject answer = post("/order/submitOrder", body.toString());
		// Gson maps the data member onto TransactionInfo, whose order_sn and order_amount pay()
		// sends back to be signed.
		return new Gson().fromJson(answer.get("data"), TransactionInfo.class);
	}

	/** The newest order, paid through Alipay (its order string signed by the server, then Alipay's notice). */
	JsonObject pay(TransactionInfo t) throws Exception {
		JsonObject signed = post("/order/signOrder", "{\"order_sn\":\"" + t.getOrder_sn() + "\",\"order_amount\":"
				+ t.getOrder_amount() + "}").getAsJsonObject("data");
		// The notice carries the out_trade_no and total_fee the server itself put in the signed
		// string, so it reports exactly the signed amount.
		assertTrue("success".equals(alipayNotify(signed.get("order_signed").getAsString())));
		// Relies on allOrder listing newest first: element 0 is the order just paid only if no
		// other order was created in between.
		return orders("allOrder").get(0).getAsJsonObject();
	}

	/** An order of the goods (one each), paid and received: its items can be reviewed and serviced. */
	JsonObject received(int... goodsIds) throws Exception {
		// Submits one of each goods with pay_id 1, the payment that pay() then settles through the
		// notice.
		JsonObject order = pay(submitEach(1, goodsIds));
		// success 0 is taken as the server accepting the confirmation; the listed order's JSON is
		// sent as the body.
		assertTrue(post("/order/confirmOrder", order.toString()).get("success").getAsInt() == 0);
		// Re-reads the order so the caller gets its state after confirmation, not the copy from
		// the list.
		return order(order);
	}

	/** Alipay's notice to the server that the order string it was given (signed) is paid. */
	String alipayNotify(String signed) throws Exception {
		StringBuilder form = new StringBuilder("trade_status=TRADE_SUCCESS");
		for (String key : new String[] { "out_trade_no", "total_fee", "sign" }) {
			// Each key is matched as key="value" and the first match is used; a missing key fails
			// the test with the key as its message.
			Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(signed);
			assertTrue(key, m.find());
			// Values are URL-encoded because the form rides in the query string; a sign containing
			// + or = would otherwise be split or misread.
			form.append('&').append(key).append('=').append(URLEncoder.encode(m.group(1), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/order/alipayNotify?" + form)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The parameters are all in the URL, so opening and closing the output stream sends an
		// empty POST body.
		c.getOutputStream().close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		c.getInputStream().transferTo(bytes);
		// The reply is a bare JSON string such as "success", not an object, hence getAsString.
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsString();
	}

	/** Lets the app's requests finish: idles the main looper until the condition holds (at most 10 s). */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of one idle plus a 50 ms sleep give about 10 s; idling runs the main-looper
		// callbacks the app's requests posted.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		// One last idle and check after the final sleep, so a result that arrived during it still
		// counts.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}
