// Stand-in for the app's backend server (test and start use only): the mall's endpoints.
package com.garlalin.server.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
	static final int NO_SUCH_ORDER = 1905;
	static final int WRONG_STATUS = 1906;
	static final int NO_PAYMENT = 1907;
	static final int NOT_ENOUGH_POINTS = 1908;
	static final int BAD_CODE = 1909;

	private int nextAddressId = 1;
	private final Map<Integer, Integer> stock = new HashMap<Integer, Integer>();
	private int nextOrderId = 1;
	private int nextBonusId = 1;
	private int nextCommentId = 1;
	/** The reviews of all users, newest last. */
	private final JsonArray comments = new JsonArray();
	/** All users' orders by order number (for the payment notices, which come without a user). */
	private final Map<String, JsonObject> bySn = new HashMap<String, JsonObject>();
	/** Coupon codes already redeemed. */
	private final java.util.Set<String> redeemed = new java.util.HashSet<String>();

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
						"market_price", product.get("market_price"), "goods_price", price(product, attr(body)),
						"goods_number", 0, "goods_thumb", Json.str(product, "goods_thumb"),
						"goods_detail", Json.str(product, "goods_desc"), "is_real", product.get("is_real"),
						"goods_attr_id", attr(body), "goods_attr", attrNames(product, attr(body)));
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

		products(r, s);
		settlement(r, s);
		orders(r, s);
		payment(r, s);
		reviews(r, s);
		coupons(r, s);
	}

	/** The signed-in user, who must be the user of the {uid} segment. */
	static User self(Request q) throws Failure {
		if (!String.valueOf(q.user.userId).equals(q.param("uid"))) {
			throw new Failure(OTHER_USER, "无权查看其他用户的数据");
		}
		return q.user;
	}

	static JsonArray cart(User u) {
		return u.list("mall_cart");
	}

	private static JsonArray addresses(User u) {
		return u.list("mall_addresses");
	}

	/** The spec id of a cart item as the app compares it: never null. */
	static String attr(JsonObject o) {
		String a = Json.str(o, "goods_attr_id");
		return a == null ? "" : a;
	}

	static JsonObject item(JsonArray cart, int goodsId, String attrId) {
		for (JsonElement e : cart) {
			JsonObject o = e.getAsJsonObject();
			if (Json.integer(o, "goods_id", 0) == goodsId && attr(o).equals(attrId)) {
				return o;
			}
		}
		return null;
	}

	static JsonObject product(Store s, int goodsId) throws Failure {
		JsonObject p = Json.find(s.seedArray("mall_products"), "goods_id", goodsId);
		if (p == null) {
			throw new Failure(NO_SUCH_GOODS, "商品不存在");
		}
		return p;
	}

	void checkStock(JsonObject product, int number) throws Failure {
		if (number > stock(product)) {
			throw new Failure(OUT_OF_STOCK, "库存不足");
		}
	}

	/** The goods left of a product: the seed's number less what orders took. */
	int stock(JsonObject product) {
		Integer left = stock.get(Json.integer(product, "goods_id", 0));
		return left != null ? left : Json.integer(product, "goods_number", 0);
	}

	void take(JsonObject product, int number) {
		stock.put(Json.integer(product, "goods_id", 0), stock(product) - number);
	}

	static JsonObject address(User u, int id) {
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

	// ---------------------------------------------------------------- 商品

	private void products(Router r, final Store s) {
		r.open("*", "product/getProductById/{id}", q -> productInfo(s, q.user, product(s, intParam(q, "id"))));
		r.open("*", "product/checkProductStock", q -> {
			JsonObject body = q.json();
			checkStock(product(s, Json.integer(body, "goods_id", 0)), Math.max(1, Json.integer(body, "goods_number", 1)));
			return null;
		});
		r.open("*", "product/getCategoryList", q -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : s.seedArray("mall_categories")) {
				if (Json.integer(e.getAsJsonObject(), "parent_id", 0) == q.integer("value", 0)) {
					found.add(Json.copy(e.getAsJsonObject()));
				}
			}
			return page(found, q);
		});
		r.open("*", "product/getProductListByCategoryId", q -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : s.seedArray("mall_products")) {
				if (Json.integer(e.getAsJsonObject(), "cat_id", 0) == q.integer("value", 0)) {
					found.add(listInfo(e.getAsJsonObject()));
				}
			}
			return page(found, q);
		});
		r.user("POST", "other/getSupportPayments", q -> s.seedArray("mall_payments"));
	}

	/** A product as the product page reads it (ProductInfo): live stock, related goods and review figures. */
	private JsonObject productInfo(Store s, User u, JsonObject seed) {
		JsonObject p = Json.copy(seed);
		p.remove("link_products");
		p.remove("cat_id");
		p.addProperty("goods_number", stock(seed));
		if (!p.has("productAttrs")) {
			p.add("productAttrs", new JsonArray());
		}
		if (!p.has("goods_gallery")) {
			p.add("goods_gallery", new JsonArray());
		}
		JsonArray links = new JsonArray();
		JsonArray ids = Json.array(seed, "link_products");
		if (ids != null) {
			for (JsonElement id : ids) {
				JsonObject linked = Json.find(s.seedArray("mall_products"), "goods_id", id.getAsInt());
				if (linked != null) {
					links.add(listInfo(linked));
				}
			}
		}
		p.add("link_products", links);
		p.add("comment_statistics", statistics(Json.integer(seed, "goods_id", 0)));
		p.addProperty("is_collect", u != null && Json.find(u.list("collect_goods"), "goods_id",
				Json.integer(seed, "goods_id", 0)) != null);
		return p;
	}

	/** A product in a list (ProductListInfo). */
	private static JsonObject listInfo(JsonObject p) {
		JsonObject o = new JsonObject();
		for (String key : new String[] { "goods_id", "goods_name", "goods_thumb", "market_price", "shop_price",
				"exchange_money", "exchange_integral", "is_exchange", "is_real" }) {
			if (p.has(key)) {
				o.add(key, p.get(key));
			}
		}
		o.addProperty("goods_detail", Json.str(p, "goods_desc"));
		return o;
	}

	/** The price of a product with the chosen spec values (goods_attr_id "11,12"): shop price plus their extra prices. */
	private static double price(JsonObject product, String attrIds) {
		double price = number(product, "shop_price");
		for (JsonObject value : attrValues(product, attrIds)) {
			price += number(value, "attr_price");
		}
		return money(price);
	}

	/** The spec values of a product named by a goods_attr_id list; an unknown id fails. */
	private static java.util.List<JsonObject> attrValues(JsonObject product, String attrIds) {
		java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
		if (attrIds == null || attrIds.trim().isEmpty()) {
			return found;
		}
		for (String id : attrIds.split(",")) {
			JsonArray groups = Json.array(product, "productAttrs");
			if (groups != null) {
				for (JsonElement g : groups) {
					JsonObject value = Json.find(Json.array(g.getAsJsonObject(), "goods_attr"), "goods_attr_id", id.trim());
					if (value != null) {
						found.add(value);
					}
				}
			}
		}
		return found;
	}

	private static String attrNames(JsonObject product, String attrIds) {
		StringBuilder names = new StringBuilder();
		for (JsonObject value : attrValues(product, attrIds)) {
			names.append(names.length() > 0 ? "," : "").append(Json.str(value, "attr_value"));
		}
		return names.toString();
	}

	// ---------------------------------------------------------------- 结算

	private void settlement(Router r, final Store s) {
		r.user("POST", "settlement/calculateOrder", q -> settle(s, q.user, q.json()));
		r.user("POST", "user/getCouponList", q -> {
			double goods = number(settle(s, q.user, q.json()), "goods_amount");
			JsonArray usable = new JsonArray();
			for (JsonElement e : coupons(s, q.user)) {
				JsonObject c = e.getAsJsonObject();
				if (!bool(c, "used") && number(c, "min_goods_amount") <= goods) {
					usable.add(couponInfo(c));
				}
			}
			return usable;
		});
		r.user("POST", "settlement/leaseSettlement", q -> leaseSettle(s, q.json()));
	}

	/**
	 * Prices a SettlementInfo from the goods it names (server prices, spec extras), the shipping
	 * rule, the chosen coupon (when the user holds it unused and the goods reach its minimum) and the
	 * points (when use_integral is 1).
	 */
	private JsonObject settle(Store s, User u, JsonObject body) throws Failure {
		JsonObject rules = s.seed().getAsJsonObject("mall_shipping");
		JsonObject result = Json.copy(body);
		double goods = 0;
		JsonArray products = Json.array(body, "products");
		if (products != null) {
			for (JsonElement e : products) {
				JsonObject item = e.getAsJsonObject();
				JsonObject product = product(s, Json.integer(item, "goods_id", 0));
				int number = Json.integer(item, "goods_number", 1);
				if (number < 1) {
					throw new Failure(OUT_OF_STOCK, "商品数量不能小于1");
				}
				checkStock(product, number);
				goods += price(product, attr(item)) * number;
			}
		}
		goods = money(goods);
		double shipping = goods == 0 || goods >= number(rules, "free_over") ? 0 : number(rules, "fee");
		JsonObject coupon = null;
		int bonusId = Json.integer(Json.object(body, "coupon"), "bonus_id", 0);
		if (bonusId > 0) {
			JsonObject held = Json.find(coupons(s, u), "bonus_id", bonusId);
			if (held != null && !bool(held, "used") && number(held, "min_goods_amount") <= goods) {
				coupon = held;
			}
		}
		double bonus = coupon == null ? 0 : number(coupon, "type_money");
		int perYuan = Json.integer(rules, "integral_per_yuan", 100);
		int integral = (int) Math.min(u.point, Math.floor((goods - bonus) * number(rules, "integral_share") * perYuan));
		integral = Math.max(0, integral);
		double integralMoney = money((double) integral / perYuan);
		boolean useIntegral = Json.integer(body, "use_integral", 0) == 1 && integral > 0;
		result.addProperty("goods_amount", goods);
		result.addProperty("shipping_fee", shipping);
		result.addProperty("bonus", bonus);
		result.addProperty("bonus_id", coupon == null ? 0 : bonusId);
		result.add("coupon", coupon == null ? null : couponInfo(coupon));
		result.addProperty("integral", integral);
		result.addProperty("integral_money", integralMoney);
		result.addProperty("integral_hint", "可用" + integral + "积分，抵扣" + integralMoney + "元");
		result.addProperty("order_amount",
				money(Math.max(0, goods + shipping - bonus - (useIntegral ? integralMoney : 0))));
		return result;
	}

	/** Prices a LeaseSettlementInfo: the lease price times the cycles, the deposit, and the shipping rule. */
	private JsonObject leaseSettle(Store s, JsonObject body) throws Failure {
		JsonObject rules = s.seed().getAsJsonObject("mall_shipping");
		JsonObject product = product(s, Json.integer(Json.object(body, "product"), "goods_id", 0));
		if (!bool(product, "is_lease")) {
			throw new Failure(NO_SUCH_GOODS, "该商品不支持租赁");
		}
		int cycles = Json.integer(body, "lease_duration", 1);
		if (cycles < 1) {
			throw new Failure(NO_SUCH_GOODS, "租赁周期不能小于1");
		}
		checkStock(product, 1);
		double leasePrice = number(product, "lease_price");
		double deposit = number(product, "deposit");
		double goods = money(leasePrice * cycles);
		double shipping = goods + deposit >= number(rules, "free_over") ? 0 : number(rules, "fee");
		JsonObject result = Json.copy(body);
		result.addProperty("lease_price", leasePrice);
		result.addProperty("deposit", deposit);
		result.addProperty("duration_day", Json.integer(product, "duration_day", 0));
		result.addProperty("goods_amount", goods);
		result.addProperty("shipping_fee", shipping);
		result.addProperty("order_amount", money(goods + deposit + shipping));
		return result;
	}

	// ---------------------------------------------------------------- 订单

	private void orders(Router r, final Store s) {
		r.user("POST", "order/submitOrder", q -> {
			JsonObject body = q.json();
			JsonObject priced = settle(s, q.user, body);
			JsonArray products = Json.array(body, "products");
			if (products == null || products.size() == 0) {
				throw new Failure(NO_SUCH_GOODS, "没有要结算的商品");
			}
			JsonObject order = newOrder(s, q.user, body, priced);
			JsonArray goods = order.getAsJsonArray("goods");
			for (JsonElement e : products) {
				JsonObject item = e.getAsJsonObject();
				JsonObject product = product(s, Json.integer(item, "goods_id", 0));
				int number = Json.integer(item, "goods_number", 1);
				JsonObject line = line(order, product, attr(item), number, price(product, attr(item)));
				goods.add(line);
				take(product, number);
				if (Json.integer(body, "is_direct_buy", 0) != 1) {
					JsonObject inCart = item(cart(q.user), Json.integer(product, "goods_id", 0), attr(item));
					if (inCart != null) {
						cart(q.user).remove(inCart);
					}
				}
			}
			int bonusId = Json.integer(priced, "bonus_id", 0);
			if (bonusId > 0) {
				JsonObject coupon = Json.find(coupons(s, q.user), "bonus_id", bonusId);
				coupon.addProperty("used", true);
				coupon.addProperty("order_id", Json.integer(order, "order_id", 0));
			}
			if (Json.integer(body, "use_integral", 0) == 1) {
				order.addProperty("integral", Json.integer(priced, "integral", 0));
				order.addProperty("integral_money", number(priced, "integral_money"));
				q.user.point -= Json.integer(priced, "integral", 0);
			}
			return keep(q.user, order);
		});
		r.user("POST", "order/submitLeaseOrder", q -> {
			JsonObject body = q.json();
			JsonObject priced = leaseSettle(s, body);
			JsonObject order = newOrder(s, q.user, body, priced);
			JsonObject product = product(s, Json.integer(Json.object(body, "product"), "goods_id", 0));
			String attr = attr(Json.object(body, "product"));
			int cycles = Json.integer(body, "lease_duration", 1);
			int days = cycles * Json.integer(product, "duration_day", 0);
			order.addProperty("source", "lease");
			order.addProperty("deposit", number(priced, "deposit"));
			order.addProperty("lease_amount", number(priced, "goods_amount"));
			order.addProperty("lease_day", days);
			order.addProperty("surplus_lease_day", days);
			JsonObject line = line(order, product, attr, 1, number(product, "lease_price"));
			line.addProperty("duration_day", Json.integer(product, "duration_day", 0));
			order.getAsJsonArray("goods").add(line);
			take(product, 1);
			return keep(q.user, order);
		});
		r.user("POST", "order/integralExchangeOrder", q -> {
			JsonObject body = q.json();
			JsonObject product = product(s, Json.integer(body, "goods_id", 0));
			int integral = Json.integer(product, "exchange_integral", 0);
			double cash = number(product, "exchange_money");
			if (!bool(product, "is_exchange")) {
				throw new Failure(NO_SUCH_GOODS, "该商品不能兑换");
			}
			if (Json.integer(body, "integral", -1) != integral || money(number(body, "money")) != money(cash)) {
				throw new Failure(NO_SUCH_GOODS, "兑换信息已变化，请刷新后再试");
			}
			if (q.user.point < integral) {
				throw new Failure(NOT_ENOUGH_POINTS, "积分不足，无法兑换");
			}
			checkStock(product, 1);
			if (!bool(body, "confirm")) {
				String reminder = "<p>兑换后剩余<font color=\"#ff0000\">" + (q.user.point - integral) + "</font>积分</p>";
				return Router.ok(reminder, "确定使用" + integral + "积分" + (cash > 0 ? "+" + cash + "元" : "") + "兑换"
						+ Json.str(product, "goods_name") + "吗？");
			}
			JsonObject priced = Json.obj("goods_amount", cash, "shipping_fee", 0, "bonus", 0, "bonus_id", 0,
					"integral", integral, "integral_money", 0, "order_amount", cash);
			JsonObject order = newOrder(s, q.user, body, priced);
			JsonObject line = line(order, product, "", 1, cash);
			line.addProperty("is_exchange", true);
			line.addProperty("exchange_integral", integral);
			line.addProperty("exchange_money", cash);
			order.addProperty("integral", integral);
			order.getAsJsonArray("goods").add(line);
			take(product, 1);
			q.user.point -= integral;
			keep(q.user, order);
			JsonObject answer = Json.copy(order);
			for (java.util.Map.Entry<String, JsonElement> e : transaction(order).entrySet()) {
				answer.add(e.getKey(), e.getValue());
			}
			return answer;
		});
		r.user("POST", "order/getOrderDetailById/{id}", q -> {
			JsonObject order = order(q.user, intParam(q, "id"));
			JsonObject info = view(s, order);
			info.remove("goods");
			return Json.obj("order", info, "shoppings", order.get("goods"));
		});
		for (final String list : new String[] { "allOrder", "noPayOrder", "noReceiveOrder", "commentOrder", "returnedOrder" }) {
			r.user("POST", "order/" + list, q -> {
				if (q.integer("value", q.user.userId) != q.user.userId) {
					throw new Failure(OTHER_USER, "无权查看其他用户的数据");
				}
				JsonArray found = new JsonArray();
				JsonArray all = orders(q.user);
				for (int i = all.size() - 1; i >= 0; i--) {
					JsonObject o = all.get(i).getAsJsonObject();
					int status = Json.integer(o, "synthetical_status", 0);
					boolean in = list.equals("allOrder") || list.equals("noPayOrder") && status == 1
							|| list.equals("noReceiveOrder") && status == 2 || list.equals("commentOrder") && status == 3
							|| list.equals("returnedOrder") && inService(o);
					if (in) {
						found.add(view(s, o));
					}
				}
				return page(found, q);
			});
		}
		r.user("POST", "order/cancelOrder", q -> {
			// not a mall order: a consultation card's unpaid order (yuyue_orders/buy) is cancelled as it is
			int id = Json.integer(q.json(), "order_id", 0);
			JsonObject card = Json.find(orders(q.user), "order_id", id) == null
					? Json.find(q.user.list("consult_orders"), "order_id", id) : null;
			if (card != null) {
				if (Json.integer(card, "status", 0) != 0) {
					throw new Failure(WRONG_STATUS, "订单已付款或已取消，不能取消");
				}
				card.addProperty("status", 2);
				return null;
			}
			JsonObject order = order(q.user, id);
			if (Json.integer(order, "synthetical_status", 0) != 1) {
				throw new Failure(WRONG_STATUS, "订单已付款或已取消，不能取消");
			}
			status(order, 2, 0, 0, 0, "已取消");
			for (JsonElement e : order.getAsJsonArray("goods")) {
				JsonObject line = e.getAsJsonObject();
				take(product(s, Json.integer(line, "goods_id", 0)), -Json.integer(line, "goods_number", 0));
			}
			JsonObject coupon = Json.find(coupons(s, q.user), "order_id", Json.integer(order, "order_id", 0));
			if (coupon != null) {
				coupon.addProperty("used", false);
				coupon.remove("order_id");
			}
			q.user.point += Json.integer(order, "integral", 0);
			return null;
		});
		r.user("POST", "order/payOrder", q -> {
			JsonObject order = order(q.user, Json.integer(q.json(), "order_id", 0));
			if (Json.integer(order, "synthetical_status", 0) != 1) {
				throw new Failure(WRONG_STATUS, "订单已付款或已取消");
			}
			return transaction(order);
		});
		r.user("POST", "order/confirmOrder", q -> {
			JsonObject order = order(q.user, Json.integer(q.json(), "order_id", 0));
			if (Json.integer(order, "synthetical_status", 0) != 2) {
				throw new Failure(WRONG_STATUS, "订单尚未发货，不能确认收货");
			}
			status(order, 5, 2, 2, 3, "待评价");
			order.addProperty("receive_time", now(s));
			for (JsonElement e : order.getAsJsonArray("goods")) {
				e.getAsJsonObject().addProperty("can_comment", true);
				e.getAsJsonObject().addProperty("can_apply_service", true);
			}
			return null;
		});
		r.user("POST", "order/applyReturnOrder", q -> {
			JsonObject body = q.json();
			JsonObject order = order(q.user, Json.integer(body, "order_id", 0));
			JsonObject line = Json.find(order.getAsJsonArray("goods"), "goods_id", Json.integer(body, "goods_id", 0));
			if (line == null) {
				throw new Failure(NO_SUCH_GOODS, "订单中没有该商品");
			}
			int service = Json.integer(line, "service_status", 0);
			if (service == 1) {
				throw new Failure(WRONG_STATUS, "您的售后申请正在处理中");
			}
			if (service == 2) {
				throw new Failure(WRONG_STATUS, "您的售后申请已处理完成");
			}
			if (!order.has("receive_time")) {
				throw new Failure(WRONG_STATUS, "订单尚未收货，不能申请售后");
			}
			long days = Json.integer(s.seed().getAsJsonObject("mall_shipping"), "service_days", 7);
			if (now(s) - Json.lng(order, "receive_time", 0) > days * 24 * 3600) {
				throw new Failure(WRONG_STATUS, "您已错过了申请售后的时间段");
			}
			if (Json.integer(body, "status", 0) == 1) {
				if (Json.str(body, "reason") == null || Json.str(body, "reason").isEmpty()) {
					throw new Failure(WRONG_STATUS, "请选择申请原因");
				}
				line.addProperty("service_status", 1);
				order.addProperty("order_status", 4);
				q.user.list("mall_returns").add(Json.obj("order_id", Json.integer(order, "order_id", 0), "order_sn",
						Json.str(order, "order_sn"), "goods_id", Json.integer(line, "goods_id", 0), "return_type",
						Json.integer(body, "return_type", 0), "reason", Json.str(body, "reason"), "note",
						Json.str(body, "note"), "add_time", now(s)));
			}
			return null;
		});
	}

	/** A new unpaid order of the user from a posted settlement (address, payment, invoice) and its priced figures. */
	private JsonObject newOrder(Store s, User u, JsonObject body, JsonObject priced) throws Failure {
		JsonObject address = Json.object(body, "address");
		JsonObject payment = Json.object(body, "payment");
		JsonObject invoice = Json.object(body, "invoice");
		if (address == null || Json.str(address, "consignee") == null || Json.integer(address, "district", 0) < 1) {
			throw new Failure(NO_SUCH_ADDRESS, "请填写收货地址");
		}
		if (number(priced, "order_amount") > 0) {
			payment = payment == null ? null : Json.find(s.seedArray("mall_payments"), "pay_id", Json.integer(payment, "pay_id", 0));
			if (payment == null) {
				throw new Failure(NO_PAYMENT, "请选择支付方式");
			}
		}
		int id = nextOrderId++;
		String place = Json.str(address, "province_name") + " " + Json.str(address, "city_name") + " "
				+ Json.str(address, "district_name") + " " + Json.str(address, "address");
		JsonObject order = Json.obj("order_id", id, "order_sn", String.format("%d%06d", 2026000000L + u.userId, id),
				"user_id", u.userId, "add_time", now(s), "source", "", "is_virtual", false,
				"consignee", Json.str(address, "consignee"), "mobile", Json.str(address, "mobile"), "address", place,
				"best_time", Json.str(address, "best_time"),
				"pay_id", payment == null ? 0 : Json.integer(payment, "pay_id", 0),
				"pay_code", payment == null ? null : Json.str(payment, "pay_code"),
				"pay_name", payment == null ? null : Json.str(payment, "pay_name"),
				"shipping_name", Json.str(s.seed().getAsJsonObject("mall_shipping"), "shipping_name"),
				"goods_amount", number(priced, "goods_amount"), "shipping_fee", number(priced, "shipping_fee"),
				"bonus", number(priced, "bonus"), "bonus_id", Json.integer(priced, "bonus_id", 0),
				"integral", 0, "integral_money", 0, "order_amount", number(priced, "order_amount"),
				"inv_type", invoice == null ? null : Json.str(invoice, "inv_type"),
				"inv_payee", invoice == null ? null : Json.str(invoice, "inv_payee"),
				"inv_content", invoice == null ? null : Json.str(invoice, "inv_content"),
				"is_comment", false, "goods", new JsonArray());
		status(order, 0, 0, 0, 1, "待付款");
		return order;
	}

	/** Keeps the order; one with nothing to pay is paid at once. Answers its TransactionInfo. */
	private JsonObject keep(User u, JsonObject order) {
		orders(u).add(order);
		bySn.put(Json.str(order, "order_sn"), order);
		if (number(order, "order_amount") <= 0) {
			paid(order);
		}
		return transaction(order);
	}

	/** One line of an order (OrderGoodsInfo). */
	private static JsonObject line(JsonObject order, JsonObject product, String attrId, int number, double price) {
		return Json.obj("order_id", Json.integer(order, "order_id", 0), "order_sn", Json.str(order, "order_sn"),
				"goods_id", Json.integer(product, "goods_id", 0), "goods_name", Json.str(product, "goods_name"),
				"goods_thumb", Json.str(product, "goods_thumb"), "goods_attr_id", attrId,
				"goods_attr", attrNames(product, attrId), "goods_number", number, "goods_price", price,
				"market_price", number(product, "market_price"), "is_real", bool(product, "is_real"),
				"is_exchange", false, "service_status", 0, "is_comment", false, "can_comment", false,
				"can_apply_service", false);
	}

	private static void status(JsonObject order, int orderStatus, int payStatus, int shippingStatus, int synthetical,
			String text) {
		order.addProperty("order_status", orderStatus);
		order.addProperty("pay_status", payStatus);
		order.addProperty("shipping_status", shippingStatus);
		order.addProperty("synthetical_status", synthetical);
		order.addProperty("order_status_text", text);
		order.addProperty("show_status", text);
	}

	/** Paid: the stand-in has no warehouse, so the goods count as shipped at once (awaiting receipt). */
	private static void paid(JsonObject order) {
		status(order, 1, 2, 1, 2, "待收货");
	}

	/** An order as it is read: a lease counts its days left from the day of receipt. */
	private static JsonObject view(Store s, JsonObject order) {
		JsonObject o = Json.copy(order);
		if ("lease".equals(Json.str(o, "source")) && o.has("receive_time")) {
			long used = (now(s) - Json.lng(o, "receive_time", 0)) / (24 * 3600);
			o.addProperty("surplus_lease_day", Math.max(0, Json.integer(o, "lease_day", 0) - used));
		}
		return o;
	}

	private static boolean inService(JsonObject order) {
		for (JsonElement e : order.getAsJsonArray("goods")) {
			if (Json.integer(e.getAsJsonObject(), "service_status", 0) > 0) {
				return true;
			}
		}
		return false;
	}

	/** The TransactionInfo of an order: what the paying screen needs for its pay_code. */
	private static JsonObject transaction(JsonObject order) {
		String sn = Json.str(order, "order_sn");
		String code = Json.str(order, "pay_code");
		String tradeId = sn;
		if ("syl".equals(code)) {
			tradeId = "UP" + sn;
		} else if ("wechatpay".equals(code)) {
			// The WeChat Pay fields are made locally: appid and partnerid are fixed values,
			// prepayid is "wx" plus the order number, and sign is this stub's own SHA-256 hex. In
			// real use, WeChat Pay issues the prepay id and the request is signed with the
			// merchant's key.
			tradeId = Json.text(Json.obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid",
					"wx" + sn, "package", "Sign=WXPay", "noncestr", Integer.toHexString(sn.hashCode()), "timestamp",
					String.valueOf(Json.lng(order, "add_time", 0)), "sign", sign("wechatpay" + sn)));
		}
		return Json.obj("order_sn", sn, "pay_code", code, "tradeId", tradeId, "tradeStatus",
				Json.integer(order, "pay_status", 0) == 2 ? 2 : 1, "order_amount", number(order, "order_amount"),
				"has_smart_device", false);
	}

	private static JsonArray orders(User u) {
		return u.list("mall_orders");
	}

	/**
	 * Any order the server made, by its number, as {order_sn, order_amount, synthetical_status} (1:
	 * unpaid): a mall order, a consultation card's (yuyue_orders/buy) or a donation (doctors/{id}/kindness).
	 */
	private static JsonObject payable(User u, String sn) {
		JsonObject order = Json.find(orders(u), "order_sn", sn);
		if (order != null) {
			return order;
		}
		JsonObject card = Json.find(u.list("consult_orders"), "order_sn", sn);
		if (card != null) {
			return Json.obj("order_sn", sn, "order_amount", Json.str(card, "order_amount"), "synthetical_status",
					Json.integer(card, "status", 0) == 0 ? 1 : 2);
		}
		JsonObject gift = Json.find(u.list("donations"), "out_trade_no", sn);
		if (gift != null) {
			return Json.obj("order_sn", sn, "order_amount", Json.str(gift, "total_fee"), "synthetical_status",
					gift.get("paid").getAsBoolean() ? 2 : 1);
		}
		return null;
	}

	private static JsonObject order(User u, int orderId) throws Failure {
		JsonObject o = Json.find(orders(u), "order_id", orderId);
		if (o == null) {
			throw new Failure(NO_SUCH_ORDER, "订单不存在");
		}
		return o;
	}

	// ---------------------------------------------------------------- 支付

	private void payment(Router r, final Store s) {
		// 支付宝: the order string the app hands to the Alipay SDK, signed here
		r.user("POST", "order/signOrder", q -> {
			JsonObject body = q.json();
			JsonObject order = payable(q.user, Json.str(body, "order_sn"));
			if (order == null) {
				throw new Failure(NO_SUCH_ORDER, "订单不存在");
			}
			if (Json.integer(order, "synthetical_status", 0) != 1) {
				throw new Failure(WRONG_STATUS, "订单已付款或已取消");
			}
			if (money(number(body, "order_amount")) != number(order, "order_amount")) {
				throw new Failure(WRONG_STATUS, "订单金额不符");
			}
			String fields = "out_trade_no=\"" + Json.str(order, "order_sn") + "\"&subject=\"订单"
					+ Json.str(order, "order_sn") + "\"&total_fee=\"" + String.format("%.2f", number(order, "order_amount")) + "\"";
			// The order string is signed with this stub's own SHA-256 hash and labelled "SHA-256".
			// Alipay order strings are signed with RSA keys, so only alipayNotify below checks
			// this signature. It rebuilds the same fields text from out_trade_no and total_fee, so
			// total_fee must come back exactly as formatted here, with two decimals.
			return Json.obj("order_signed", fields + "&notify_url=\"" + q.base() + "/order/alipayNotify\"&sign=\""
					+ sign(fields) + "\"&sign_type=\"SHA-256\"");
		});
		// 支付宝异步通知: Alipay tells the server of a payment made on an order string signed above
		r.open("POST", "order/alipayNotify", q -> {
			String sn = q.str("out_trade_no");
			String fields = "out_trade_no=\"" + sn + "\"&subject=\"订单" + sn + "\"&total_fee=\"" + q.str("total_fee") + "\"";
			// The notice is checked against the stub's local hash rather than an Alipay RSA
			// signature, so only notices built with this class's sign pass. Any other notice gets
			// "fail", and the order stays unpaid.
			if (!sign(fields).equals(q.str("sign")) || !"TRADE_SUCCESS".equals(q.str("trade_status"))) {
				return Router.Reply.json(200, new com.google.gson.JsonPrimitive("fail"));
			}
			JsonObject order = bySn.get(sn);
			if (order != null && Json.integer(order, "synthetical_status", 0) == 1) {
				paid(order);
			}
			return Router.Reply.json(200, new com.google.gson.JsonPrimitive("success"));
		});
	}

	// ---------------------------------------------------------------- 评价

	private void reviews(Router r, final Store s) {
		r.user("POST", "product/addComment", q -> {
			JsonObject line = reviewable(q.user, q.json());
			review(s, q.user, q.json(), line);
			return null;
		});
		r.user("POST", "product/addComments", q -> {
			JsonArray posted = Json.array(q.json(), "comments");
			if (posted == null || posted.size() == 0) {
				throw new Failure(NO_SUCH_GOODS, "没有要提交的评价");
			}
			java.util.List<JsonObject> lines = new java.util.ArrayList<JsonObject>();
			for (JsonElement e : posted) {
				lines.add(reviewable(q.user, e.getAsJsonObject()));
			}
			for (int i = 0; i < posted.size(); i++) {
				review(s, q.user, posted.get(i).getAsJsonObject(), lines.get(i));
			}
			return null;
		});
		r.open("*", "product/getCommentListByProductId", q -> {
			int status = q.integer("status", 0);
			JsonArray of = commentsOf(s, q);
			JsonArray found = new JsonArray();
			for (int i = of.size() - 1; i >= 0; i--) {
				JsonObject c = of.get(i).getAsJsonObject();
				if (Json.integer(c, "id_value", 0) == q.integer("value", 0) && (status == 0 || level(c) == status)) {
					found.add(Json.copy(c));
				}
			}
			return page(found, q);
		});
		r.open("*", "product/countCommentByProductId", q -> statistics(commentsOf(s, q), q.integer("value", 0)));
	}

	/** The reviews a query is about: source 1 the doctors' (seed), otherwise the products' kept here. */
	private JsonArray commentsOf(Store s, Request q) {
		return q.integer("source", 0) == 1 ? s.seedArray("doctor_comments") : comments;
	}

	/** The order line a posted review (CommentInfo) is for: a received item of the user's order not yet reviewed. */
	private static JsonObject reviewable(User u, JsonObject c) throws Failure {
		if (Json.str(c, "content") == null || Json.str(c, "content").trim().isEmpty()) {
			throw new Failure(WRONG_STATUS, "评论内容不能为空");
		}
		int rank = Json.integer(c, "comment_rank", 0);
		if (rank < 1 || rank > 5) {
			throw new Failure(WRONG_STATUS, "请选择评分");
		}
		JsonObject order = order(u, Json.integer(c, "order_id", 0));
		JsonObject line = Json.find(order.getAsJsonArray("goods"), "goods_id", Json.integer(c, "id_value", 0));
		if (line == null) {
			throw new Failure(NO_SUCH_GOODS, "订单中没有该商品");
		}
		if (!bool(line, "can_comment") || bool(line, "is_comment")) {
			throw new Failure(WRONG_STATUS, bool(line, "is_comment") ? "该商品已评价" : "确认收货后才能评价");
		}
		return line;
	}

	private void review(Store s, User u, JsonObject c, JsonObject line) throws Failure {
		boolean anonymous = Json.integer(c, "is_anonymous", 0) == 1;
		String phone = u.mobileNum == null ? "" : u.mobileNum;
		String name = anonymous ? "匿名用户"
				: phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
		comments.add(Json.obj("comment_id", nextCommentId++, "id_value", Json.integer(line, "goods_id", 0),
				"order_id", Json.integer(line, "order_id", 0), "user_id", u.userId, "user_name", name, "content",
				Json.str(c, "content").trim(), "comment_type", Json.integer(c, "comment_type", 0), "comment_rank",
				Json.integer(c, "comment_rank", 0), "comment_images", Json.str(c, "comment_images"), "is_anonymous",
				anonymous ? 1 : 0, "add_time", now(s), "goods_name", Json.str(line, "goods_name"), "goods_thumb",
				Json.str(line, "goods_thumb")));
		line.addProperty("is_comment", true);
		line.addProperty("can_comment", false);
		JsonObject order = order(u, Json.integer(line, "order_id", 0));
		boolean all = true;
		for (JsonElement e : order.getAsJsonArray("goods")) {
			all &= bool(e.getAsJsonObject(), "is_comment");
		}
		if (all) {
			order.addProperty("is_comment", true);
			order.addProperty("synthetical_status", 4);
			order.addProperty("order_status_text", "已完成");
			order.addProperty("show_status", "已完成");
		}
	}

	/** The rating level of a review as the tabs ask for it: 5 good (4-5 stars), 3 medium (2-3), 1 bad. */
	private static int level(JsonObject c) {
		int rank = Json.integer(c, "comment_rank", 0);
		return rank >= 4 ? 5 : rank >= 2 ? 3 : 1;
	}

	/** A product's review figures (CommentStatistics), counted from the reviews kept. */
	private JsonObject statistics(int goodsId) {
		return statistics(comments, goodsId);
	}

	private static JsonObject statistics(JsonArray comments, int goodsId) {
		int good = 0, medium = 0, bad = 0;
		java.util.Set<Integer> users = new java.util.HashSet<Integer>();
		JsonObject lastGood = null;
		JsonArray last = new JsonArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject c = comments.get(i).getAsJsonObject();
			if (Json.integer(c, "id_value", 0) != goodsId) {
				continue;
			}
			int level = level(c);
			good += level == 5 ? 1 : 0;
			medium += level == 3 ? 1 : 0;
			bad += level == 1 ? 1 : 0;
			users.add(Json.integer(c, "user_id", 0));
			if (lastGood == null && level == 5) {
				lastGood = Json.copy(c);
			}
			if (last.size() < 3) {
				last.add(Json.copy(c));
			}
		}
		int total = good + medium + bad;
		return Json.obj("good_num", good, "medium_num", medium, "bad_num", bad, "total_num", total, "user_num",
				users.size(), "good_comment_rate", total == 0 ? 0 : (double) good / total, "last_good_comment", lastGood,
				"last_comments", last);
	}

	// ---------------------------------------------------------------- 优惠券

	private void coupons(Router r, final Store s) {
		r.user("POST", "user/getMyCoupons", q -> myCoupons(s, q, false));
		r.user("POST", "user/getMyUsedCoupons", q -> myCoupons(s, q, true));
		r.user("POST", "user/redeemCouponByCode", q -> {
			String code = q.str("code");
			JsonObject known = code == null ? null : Json.find(s.seedArray("mall_coupon_codes"), "code", code.toUpperCase());
			if (known == null) {
				throw new Failure(BAD_CODE, "兑换码无效");
			}
			if (!redeemed.add(Json.str(known, "code"))) {
				throw new Failure(BAD_CODE, "兑换码已被使用");
			}
			coupons(s, q.user);
			return give(s, q.user, Json.integer(known, "bonus_type_id", 0));
		});
	}

	private JsonArray myCoupons(Store s, Request q, boolean used) throws Failure {
		if (q.integer("value", q.user.userId) != q.user.userId) {
			throw new Failure(OTHER_USER, "无权查看其他用户的数据");
		}
		JsonArray found = new JsonArray();
		for (JsonElement e : coupons(s, q.user)) {
			if (bool(e.getAsJsonObject(), "used") == used) {
				found.add(couponInfo(e.getAsJsonObject()));
			}
		}
		return page(found, q);
	}

	/** The user's coupons, the seed's ones given on first use. */
	private JsonArray coupons(Store s, User u) {
		if (!bool(u.object("mall"), "coupons_given")) {
			u.object("mall").addProperty("coupons_given", true);
			for (JsonElement e : s.seedArray("mall_user_coupons")) {
				if (Json.integer(e.getAsJsonObject(), "user_id", 0) == u.userId) {
					give(s, u, Json.integer(e.getAsJsonObject(), "bonus_type_id", 0));
				}
			}
		}
		return u.list("mall_coupons");
	}

	private JsonObject give(Store s, User u, int typeId) {
		JsonObject type = Json.copy(Json.find(s.seedArray("mall_coupon_types"), "bonus_type_id", typeId));
		int id = nextBonusId++;
		type.addProperty("bonus_id", id);
		type.addProperty("used", false);
		type.addProperty("detail_url", "https://work.shop.example/coupons/detail?bonus_id=" + id);
		u.list("mall_coupons").add(type);
		return couponInfo(type);
	}

	/** A coupon as the app reads it (CouponInfo). */
	private static JsonObject couponInfo(JsonObject c) {
		return Json.obj("bonus_id", Json.integer(c, "bonus_id", 0), "bonus_name", Json.str(c, "bonus_name"),
				"detail_url", Json.str(c, "detail_url"));
	}

	// ---------------------------------------------------------------- 工具

	/** The slice start..end (QueryListInfo) of a list. */
	private static JsonArray page(JsonArray all, Request q) {
		int start = Math.max(0, q.integer("start", 0));
		int end = q.integer("end", all.size());
		JsonArray slice = new JsonArray();
		for (int i = start; i < Math.min(end, all.size()); i++) {
			slice.add(all.get(i));
		}
		return slice;
	}

	private static double number(JsonObject o, String key) {
		String v = Json.str(o, key);
		try {
			return v == null ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean bool(JsonObject o, String key) {
		String v = Json.str(o, key);
		return "true".equals(v) || "1".equals(v);
	}

	private static int intParam(Request q, String name) throws Failure {
		try {
			return Integer.parseInt(q.param(name));
		} catch (NumberFormatException e) {
			throw new Failure(NO_SUCH_GOODS, "参数错误");
		}
	}

	private static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static long now(Store s) {
		return s.clock.millis() / 1000;
	}

	private static String sign(String text) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
					.digest(("mall-stand-in:" + text).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
