/*
 * Shows one order, loaded by the id passed in the intent, and lets the user pay for it, cancel it,
 * confirm it or view its logistics, depending on its status. getOrderDetail fetches the order
 * asynchronously. On success it fills the goods adapter, builds orderListInfo from the order and
 * calls initOrderView, which fills the text fields and picks which bottom buttons are shown. The
 * pay, confirm and cancel handlers send orderListInfo to the server as Gson JSON. A successful
 * confirm or cancel, or an OK result from the pay, comment or return screens, calls refresh to
 * reload the whole order.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.adapter.OrderGoodsAdapter;
import com.garlalin.bean.OrderDetailInfo;
import com.garlalin.bean.OrderGoodsInfo;
import com.garlalin.bean.OrderInfo;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * 订单详情
	 */
	public static final int ORDER_DETAIL_REQUEST = 121;
	/**
	 * 订单支付
	 */
	public static final int pay_order = 11;
	/**
	 * Last parsed server response. It is replaced on every successful load, and the logistics
	 * button reads the order number from it.
	 */
	private OrderDetailInfo orderDetail;
	//由订单详情生成的订单对象
	private OrderListInfo orderListInfo;
	private OrderGoodsAdapter adapter;
	/**
	 * Set to -1 when the intent carries no "order_id" extra, and sent unchanged in the request
	 * path.
	 */
	private int order_id;

	/**
	 * Made visible by initOrderView once an order has been loaded.
	 */
	private RelativeLayout order_detail_layout;
	/**
	 * The address, shipping and shipping-time rows are hidden for virtual orders.
	 */
	private LinearLayout order_address_layout;
	private LinearLayout order_shipping_layout;
	private LinearLayout order_shipping_time_layout;

	private TextView order_status;
	private TextView order_user_name;
	private TextView order_mobile_num;
	private TextView order_address;
	private MyListView order_goods_list;
	private TextView order_payment;
	private TextView order_shipping;
	private TextView order_shipping_time;
	private TextView goods_amount;
	private TextView order_shipping_fee;
	private TextView order_coupon;
	private TextView integral_money;
	private TextView order_amount;

	/**
	 * Which of these four buttons is shown is decided by synthetical_status in initOrderView.
	 */
	private Button pay_bt;
	private Button confirm_bt;
	private Button cancel_bt;
	private Button logistics_bt;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.order_detail_layout);
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.order_detail);
		setTitleLeftBtn(R.string.back, new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The back button always returns RESULT_OK, whether or not anything changed here.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		// This must be read before initView, because initView ends by starting the request that
		// uses order_id.
		order_id = getIntent().getIntExtra("order_id", -1);
		initView();
	}

	private void initView() {
		order_detail_layout = (RelativeLayout) findViewById(R.id.order_detail_layout);
		order_address_layout = (LinearLayout) findViewById(R.id.order_address_layout);
		order_shipping_layout = (LinearLayout) findViewById(R.id.order_shipping_layout);
		order_shipping_time_layout = (LinearLayout) findViewById(R.id.order_shipping_time_layout);

		order_status = (TextView) findViewById(R.id.order_status);
		order_user_name = (TextView) findViewById(R.id.order_user_name);
		order_mobile_num = (TextView) findViewById(R.id.order_mobile_num);
		order_address = (TextView) findViewById(R.id.order_address);
		order_goods_list = (MyListView) findViewById(R.id.order_goods_list);
		order_payment = (TextView) findViewById(R.id.order_payment);
		order_shipping = (TextView) findViewById(R.id.order_shipping);
		order_shipping_time = (TextView) findViewById(R.id.order_shipping_time);
		goods_amount = (TextView) findViewById(R.id.goods_amount);
		order_shipping_fee = (TextView) findViewById(R.id.order_shipping_fee);
		order_coupon = (TextView) findViewById(R.id.order_coupon);
		integral_money = (TextView) findViewById(R.id.integral_money);
		order_amount = (TextView) findViewById(R.id.order_amount);

		// The adapter is attached before the request starts, so setData in the response handler
		// always has a list to fill.
		adapter = new OrderGoodsAdapter(this);
		order_goods_list.setAdapter(adapter);

		pay_bt = (Button) findViewById(R.id.pay_bt);
		pay_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the summary built by the most recent successful load.
				payOrder(orderListInfo);
			}
		});
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmOrder(orderListInfo);
			}
		});
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrder(orderListInfo);
			}
		});
		logistics_bt = (Button) findViewById(R.id.logistics_bt);
		logistics_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a web page for the order, with the order number taken from orderDetail and
				// appended as a query parameter.
				Intent intent = new Intent(OrderDetailActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://portal.medservice.example/expresses/detail?order_sn="
						+ orderDetail.getOrder().getOrder_sn());
				startActivity(intent);
			}
		});
		getOrderDetail();
	}

	/*
	 * 根据状态 初始化页面
	 */
	private void initOrderView(OrderInfo order){
		// The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50", which is then
		// shown as "￥12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		order_status.setText(order.getShow_status());
		order_user_name.setText(order.getConsignee());
		order_mobile_num.setText(order.getMobile());
		order_address.setText(order.getAddress());
		order_payment.setText(order.getPay_name());
		// Falls back to a fixed label when the order has no shipping name.
		if(order.getShipping_name() != null){
			order_shipping.setText(order.getShipping_name());
		}else{
			order_shipping.setText("快递");
		}
		order_shipping_time.setText(order.getBest_time());
		goods_amount.setText("￥"+df.format(order.getGoods_amount()));
		order_shipping_fee.setText("￥"+df.format(order.getShipping_fee()));
		order_coupon.setText("￥"+df.format(order.getBonus()));
		integral_money.setText("￥"+df.format(order.getIntegral_money()));
		order_amount.setText("￥"+df.format(order.getOrder_amount()));
		order_detail_layout.setVisibility(View.VISIBLE);
		// Virtual orders have no delivery, so the address and shipping rows are hidden.
		if(order.isIs_virtual()){
			order_address_layout.setVisibility(View.GONE);
			order_shipping_layout.setVisibility(View.GONE);
			order_shipping_time_layout.setVisibility(View.GONE);
		}
		//已下单，去支付或者取消订单
		if(1 == order.getSynthetical_status()){
			logistics_bt.setVisibility(View.GONE);
			confirm_bt.setVisibility(View.GONE);
			pay_bt.setVisibility(View.VISIBLE);
			cancel_bt.setVisibility(View.VISIBLE);
		}
		//已发货，确认收货
		else if(2 == order.getSynthetical_status()){
			pay_bt.setVisibility(View.GONE);
			cancel_bt.setVisibility(View.GONE);
			logistics_bt.setVisibility(View.VISIBLE);
			confirm_bt.setVisibility(View.VISIBLE);
		}
		//其他状态，隐藏底部按钮
		else{
			// Any status other than 1 or 2 hides all four action buttons.
			pay_bt.setVisibility(View.GONE);
			cancel_bt.setVisibility(View.GONE);
			logistics_bt.setVisibility(View.GONE);
			confirm_bt.setVisibility(View.GONE);
		}
	}
	private void getOrderDetail() {
		// Only the success path changes the screen. A null result, a non-zero success, missing
		// data, an empty goods list or a missing order all leave the screen as it was, and onError
		// does nothing.
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					if (jsonObject != null) {
						// A success value of 0 is the only value treated as success.
						int success = jsonObject.getIntOrNull("success");
						if (success == 0) {
							JSONObjectProxy data = jsonObject
									.getJSONObjectOrNull("data");
							if (data != null) {
								orderDetail = OrderDetailInfo.jsonObj2JavaObj(data);
								// Both a non-empty goods list and an order object are required
								// before anything is shown.
								if (orderDetail != null
										&& orderDetail.getShoppings() != null
										&& !orderDetail.getShoppings().isEmpty()
										&& orderDetail.getOrder() != null) {
									List<OrderGoodsInfo> orderGoods = orderDetail.getShoppings();
									OrderInfo order = orderDetail.getOrder();
									for(int i=0;i<orderGoods.size();i++){
										// Every goods item is stamped with the order number. Only
										// statuses 3, 4 and 7 turn on the service and comment
										// flags; for other statuses the flags keep their parsed
										// values.
										orderGoods.get(i).setOrder_sn(order.getOrder_sn());
										if(3 == order.getSynthetical_status() || 4 == order.getSynthetical_status() || 7 == order.getSynthetical_status()){
											orderGoods.get(i).setCan_apply_service(true);
											orderGoods.get(i).setCan_comment(true);
										}
									}
									adapter.setData(orderGoods);
									// Copies the subset of order fields that the pay, confirm and
									// cancel endpoints receive, plus the goods list.
									orderListInfo = new OrderListInfo();
									orderListInfo.setUser_id(order.getUser_id());
									// The cast narrows add_time to int.
									orderListInfo.setAdd_time((int) order.getAdd_time());
									orderListInfo.setIntegral(order.getIntegral());
									orderListInfo.setIs_virtual(order.isIs_virtual());
									orderListInfo.setOrder_amount(order.getOrder_amount());
									orderListInfo.setOrder_id(order.getOrder_id());
									orderListInfo.setOrder_sn(order.getOrder_sn());
									orderListInfo.setOrder_status(order.getOrder_status());
									orderListInfo.setPay_status(order.getPay_status());
									orderListInfo.setShipping_status(order.getShipping_status());
									orderListInfo.setGoods(orderDetail.getShoppings());
									initOrderView(orderDetail.getOrder());
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onProgress(int total, int current) {
			}
		};
		HttpSetting httpsetting = new HttpSetting();
		// The order id is appended to the path, so id 42 gives "/order/getOrderDetailById/42".
		httpsetting.setFunctionId("/order/getOrderDetailById/" + order_id);
		httpsetting.setUrl("https://shop.medservice.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setHttp_type(2);
		httpTask.executes(httpsetting);
	}
	public void confirmOrder(OrderListInfo item) {
		Gson gson = new Gson();
		// Serializes the whole orderListInfo object as the JSON body of the request.
		String json_order = gson.toJson(item);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					if (jsonObject != null) {
						int success = jsonObject.getIntOrNull("success");
						String message = jsonObject.getStringOrNull("message");
						if (success == 0) {
							// On success the order is reloaded so the status and buttons update.
							// Otherwise the server's message is shown.
							refresh();
						} else {
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 produces a toast; every other error is silent.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int total, int current) {

			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/confirmOrder");
		httpsetting.setUrl("https://shop.medservice.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json_order);
		httpsetting.setHttp_type(2);
		httpTask.executes(httpsetting);
	}
	public void cancelOrder(OrderListInfo item) {
		Gson gson = new Gson();
		// Uses the same request pattern as confirmOrder, against the cancel endpoint.
		String json_order = gson.toJson(item);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					if (jsonObject != null) {
						int success = jsonObject.getIntOrNull("success");						
						// A failed cancel reply shows nothing, unlike confirm and pay, which show
						// the server's message.
						if (success == 0) {
							refresh();
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int total, int current) {

			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/cancelOrder");
		httpsetting.setUrl("https://shop.medservice.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json_order);
		httpsetting.setHttp_type(2);
		httpTask.executes(httpsetting);
	}
	public void payOrder(OrderListInfo item) {
		Gson gson = new Gson();
		String json_order = gson.toJson(item);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					if (jsonObject != null) {
						int success = jsonObject.getIntOrNull("success");
						String message = jsonObject.getStringOrNull("message");
						JSONObjectProxy jsonData = jsonObject.getJSONObjectOrNull("data");
						// Both a success value of 0 and a data object are needed. Otherwise the
						// server's message is shown as a toast.
						if(success == 0 && jsonData != null){
							Gson gson =new Gson();
							// Parses the data object into a TransactionInfo, which is passed on to
							// PayingActivity.
							TransactionInfo transactionInfo = gson.fromJson(jsonData.toString(), new
									TypeToken<TransactionInfo>() {
									}.getType());
							// When payCheck returns false it has already shown its own toast, and
							// no payment screen is opened.
							if(OrderDetailActivity.this.payCheck(transactionInfo.getPay_code())){
								Intent intent = new Intent(getCurrentActivity(), PayingActivity.class);
								intent.putExtra("transaction", transactionInfo);
								intent.putExtra("FROM", 0);
								// Request code pay_order routes the result back to
								// onActivityResult, where RESULT_OK triggers a reload.
								startActivityForResult(intent,pay_order);
							}
						}else{
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int total, int current) {

			}
		};
		HttpSetting httpsetting = new HttpSetting();
		httpsetting.setFunctionId("/order/payOrder");
		httpsetting.setUrl("https://shop.medservice.example");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setJsonParams(json_order);
		httpsetting.setHttp_type(2);
		httpTask.executes(httpsetting);
	}
	/**
	 * 检查支付组件安装情况
	 * @param payCode
	 */
	private boolean payCheck(String payCode){
		//判断是否需要安装支付插件
		//微信如果没安装就不跳转
		boolean isPaySuccess = true;
		// Only the "wechatpay" code is checked; every other pay code passes.
		if("wechatpay".equals(payCode)){
			final IWXAPI api =  WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID",true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			// Blocks payment when the app is not installed or does not support the required API
			// level.
			if(api != null&&!((api.isWXAppInstalled()&&api.isWXAppSupportAPI()))){
				Toast.makeText(getCurrentActivity(),"请先安装微信", Toast.LENGTH_LONG).show();
				isPaySuccess = false;
			}
		}
		return isPaySuccess;
	}
	private void refresh() {
		// Reruns the full load, so on success the adapter data, orderListInfo and every field are
		// replaced.
		getOrderDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK coming back from payment, comment or return screens triggers a reload.
		// Other request codes are ignored, and super is always called.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case pay_order:
				case AddCommentActivity.ADD_COMMENT_REQUEST:
				case ApplyReturnActivity.APPLY_RETURN_REQUEST:
					refresh();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
