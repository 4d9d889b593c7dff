// Stand-in for the app's backend server (test and start use only): the mall's endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import com.garlalin.server.stub.Router.Failure;
import com.garlalin.server.stub.Store.User;

/**
 * The mall: the user's cart (shoppingCar/...: items of the seed products "mall_products", one item a
 * product and spec, its number added up), the delivery addresses (user/...Address...: kept per user,
 * one of them the default) and the regions for the address picker (other/..., seed "mall_regions").
 * Paths with a user id answer for the signed-in user only.
 */
public class MallApi implements ServerStub.Api {

	static final int NO_SUCH_GOODS = 1901;
	static final int NOT_IN_CART = 1902;
	static final int NO_SUCH_ADDRESS = 1903;
	static final int OUT_OF_STOCK = 1904;
	static final int OTHER_USER = 403;

	private int nextAddressId = 1;

	@Override
	public void register(Router r, final Store s) {
		// 购物车
		r.user("POST", "shoppingCar/getShoppingCarByUser/{uid}", q -> cart(self(q)));
		r.user("POST", "shoppingCar/getShoppingCarCountByUser/{uid}", q -> cart(self(q)).size());
		r.user("POST", "shoppingCar/addShoppingCar", q -> {
			JsonObject body = q.json();
			JsonObject product = product(s, Json.integer(body, "goods_id", 0));
			int number = Math.max(1, Json.integer(body, "goods_number", 1));
			JsonArray cart = cart(q.user);
			JsonObject item = item(cart, Json.integer(body, "goods_id", 0), attr(body));
			int total = number + (item == null ? 0 : Json.integer(item, "goods_number", 0));
			checkStock(product, total);
			if (item == null) {
				item = Json.obj("user_id", q.user.userId, "goods_id", Json.integer(product, "goods_id", 0),
						"goods_sn", Json.str(product, "goods_sn"), "goods_name", Json.str(product, "goods_name"),
						"market_price", product.get("market_price"), "goods_price", product.get("shop_price"),
						"goods_number", 0, "goods_thumb", Json.str(product, "goods_thumb"),
						"goods_detail", Json.str(product, "goods_desc"), "is_real", product.get("is_real"),
						"goods_attr_id", attr(body), "goods_attr", Json.str(body, "goods_attr"));
				cart.add(item);
			}
			item.addProperty("goods_number", total);
			return cart.size();
		});
		r.user("POST", "shoppingCar/updateShoppingCar", q -> {
			JsonObject body = q.json();
			JsonObject item = item(cart(q.user), Json.integer(body, "goods_id", 0), attr(body));
			if (item == null) {
				throw new Failure(NOT_IN_CART, "购物车中没有该商品");
			}
			int number = Json.integer(body, "goods_number", 0);
			if (number < 1) {
				throw new Failure(OUT_OF_STOCK, "商品数量不能小于1");
			}
			checkStock(product(s, Json.integer(item, "goods_id", 0)), number);
			item.addProperty("goods_number", number);
			return item;
		});
		r.user("POST", "shoppingCar/deleteShoppingCar", q -> {
			JsonArray cars = Json.array(q.json(), "cars");
			JsonArray cart = cart(q.user);
			if (cars != null) {
				for (JsonElement e : cars) {
					JsonObject car = e.getAsJsonObject();
					JsonObject item = item(cart, Json.integer(car, "goods_id", 0), attr(car));
					if (item != null) {
						cart.remove(item);
					}
				}
			}
			return cart.size();
		});

		// 收货地址
		r.user("POST", "user/getAddressList/{uid}", q -> addresses(self(q)));
		r.user("POST", "user/getDefaultAddress/{uid}", q -> {
			User u = self(q);
			JsonObject found = address(u, Json.integer(u.object("mall"), "default_address_id", 0));
			if (found == null && addresses(u).size() > 0) {
				found = addresses(u).get(0).getAsJsonObject();
			}
			return found;
		});
		r.user("POST", "user/addAddress", q -> {
			JsonObject a = fields(q.json());
			a.addProperty("address_id", nextAddressId++);
			a.addProperty("user_id", q.user.userId);
			addresses(q.user).add(a);
			if (addresses(q.user).size() == 1) {
				q.user.object("mall").addProperty("default_address_id", Json.integer(a, "address_id", 0));
			}
			return a;
		});
		r.user("POST", "user/updateAddress", q -> {
			JsonObject kept = address(q.user, Json.integer(q.json(), "address_id", 0));
			if (kept == null) {
				throw new Failure(NO_SUCH_ADDRESS, "收货地址不存在");
			}
			JsonObject a = fields(q.json());
			for (String key : a.keySet()) {
				kept.add(key, a.get(key));
			}
			return kept;
		});
		r.user("POST", "user/deleteAddress", q -> {
			int id = Json.integer(q.json(), "address_id", 0);
			JsonObject kept = address(q.user, id);
			if (kept == null) {
				throw new Failure(NO_SUCH_ADDRESS, "收货地址不存在");
			}
			addresses(q.user).remove(kept);
			if (Json.integer(q.user.object("mall"), "default_address_id", 0) == id) {
				q.user.object("mall").remove("default_address_id");
			}
			return null;
		});
		r.user("POST", "user/setDefaultAddress", q -> {
			int id = Json.integer(q.json(), "address_id", 0);
			if (address(q.user, id) == null) {
				throw new Failure(NO_SUCH_ADDRESS, "收货地址不存在");
			}
			q.user.object("mall").addProperty("default_address_id", id);
			return null;
		});

		// 省市区
		r.open("*", "other/getProvinces", q -> regions(s, 1));
		r.open("*", "other/getCityList/{id}", q -> regions(s, Integer.parseInt(q.param("id"))));
		r.open("*", "other/getRegionList/{id}", q -> regions(s, Integer.parseInt(q.param("id"))));
	}

	/** The signed-in user, who must be the user of the {uid} segment. */
	private static User self(Request q) throws Failure {
		if (!String.valueOf(q.user.userId).equals(q.param("uid"))) {
			throw new Failure(OTHER_USER, "无权查看其他用户的数据");
		}
		return q.user;
	}

	private static JsonArray cart(User u) {
		return u.list("mall_cart");
	}

	private static JsonArray addresses(User u) {
		return u.list("mall_addresses");
	}

	/** The spec id of a cart item as the app compares it: never null. */
	private static String attr(JsonObject o) {
		String a = Json.str(o, "goods_attr_id");
		return a == null ? "" : a;
	}

	private static JsonObject item(JsonArray cart, int goodsId, String attrId) {
		for (JsonElement e : cart) {
			JsonObject o = e.getAsJsonObject();
			if (Json.integer(o, "goods_id", 0) == goodsId && attr(o).equals(attrId)) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject product(Store s, int goodsId) throws Failure {
		JsonObject p = Json.find(s.seedArray("mall_products"), "goods_id", goodsId);
		if (p == null) {
			throw new Failure(NO_SUCH_GOODS, "商品不存在");
		}
		return p;
	}

	private static void checkStock(JsonObject product, int number) throws Failure {
		if (number > Json.integer(product, "goods_number", 0)) {
			throw new Failure(OUT_OF_STOCK, "库存不足");
		}
	}

	private static JsonObject address(User u, int id) {
		return id <= 0 ? null : Json.find(addresses(u), "address_id", id);
	}

	/** The address fields the app posts (AddressInfo), without its ids. */
	private static JsonObject fields(JsonObject body) {
		JsonObject a = new JsonObject();
		for (String key : new String[] { "consignee", "mobile", "zipcode", "province", "province_name", "city",
				"city_name", "district", "district_name", "address", "best_time" }) {
			if (body.has(key)) {
				a.add(key, body.get(key));
			}
		}
		return a;
	}

	private static JsonArray regions(Store s, int parentId) {
		JsonArray found = new JsonArray();
		for (Iterator<JsonElement> it = s.seedArray("mall_regions").iterator(); it.hasNext();) {
			JsonObject o = it.next().getAsJsonObject();
			if (Json.integer(o, "parent_id", 0) == parentId) {
				found.add(Json.copy(o));
			}
		}
		return found;
	}
}
