/*
 * Holds one order with its list of purchased goods and is Serializable. It builds itself from a
 * JSONObjectProxy by handing the JSON text of each part to Gson.
 */
package com.garlalin.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.tool.JSONObjectProxy;

import java.io.Serializable;
import java.util.List;

public class OrderDetailInfo implements Serializable{

	private static final long serialVersionUID = 3461340651787727262L;
	private OrderInfo order;
	private List<OrderGoodsInfo> shoppings;
	public OrderInfo getOrder() {
		return order;
	}
	public void setOrder(OrderInfo order) {
		this.order = order;
	}
	public List<OrderGoodsInfo> getShoppings() {
		return shoppings;
	}
	public void setShoppings(List<OrderGoodsInfo> shoppings) {
		this.shoppings = shoppings;
	}
	/**
	 * Returns null for a null input and otherwise always returns an instance. Its order or
	 * shoppings field stays null when getJSONObjectOrNull or getJSONArrayOrNull returns null for
	 * that key.
	 */
	public static OrderDetailInfo jsonObj2JavaObj(JSONObjectProxy jsonObj){
		OrderDetailInfo order = null;
		if(null == jsonObj){
			return order;
		}
		order = new OrderDetailInfo();
		Gson gson = new Gson();
		OrderInfo orderInfo = jsonObj.getJSONObjectOrNull("order") == null ? null : gson.fromJson(jsonObj.getJSONObjectOrNull("order").toString(), OrderInfo.class);
		// The anonymous TypeToken subclass keeps the element type OrderGoodsInfo available at
		// runtime, which a plain List.class could not carry.
		List<OrderGoodsInfo> shoppings = jsonObj.getJSONArrayOrNull("shoppings") == null ? null : gson.<List<OrderGoodsInfo>>fromJson(jsonObj.getJSONArrayOrNull("shoppings").toString(), new TypeToken<List<OrderGoodsInfo>>(){}.getType());
		order.setOrder(orderInfo);
		order.setShoppings(shoppings);
		return order;
	}
	
}
