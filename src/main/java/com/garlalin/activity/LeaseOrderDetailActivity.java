/*
 * Shows one lease order, loaded by the order id passed in the intent, and lets the user pay for
 * it, confirm it, cancel it or track its delivery. getOrderDetail fetches the order and fills
 * orderDetail and orderListInfo, loads the goods adapter, then calls initOrderView to fill the
 * text and decide which action buttons show. The pay, confirm and cancel buttons send
 * orderListInfo, serialized with Gson, to the server. A successful confirm or cancel, and a
 * RESULT_OK return from payment, comment or return screens, reloads the whole detail through
 * refresh. orderDetail and orderListInfo stay null until the first successful load, and the button
 * handlers read them.
 */
package com.garlalin.activity;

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
import com.garlalin.adapter.LeaseOrderGoodsAdapter;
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

/**
 * 租赁订单详情Activity
 */
public class LeaseOrderDetailActivity extends BaseActivity {
	private LinearLayout lease_left_layout;
	private TextView lease_left_day;
	private TextView lease_day;
	private RelativeLayout order_detail_layout;
	private LinearLayout order_address_layout;
	private LinearLayout order_shipping_layout;
	private RelativeLayout order_shipping_time_layout;
	
	private TextView order_amount;
	private TextView lease_deposit;
	private TextView lease_cost;
	
	private TextView order_status;
	private TextView order_user_name;
	private TextView order_mobile_num;
	private TextView order_address;
	private MyListView order_goods_list;
	private TextView order_payment;
	private TextView order_shipping;
	private TextView order_shipping_time;
	
	private LeaseOrderGoodsAdapter adapter;

	private Button pay_bt;
	private Button confirm_bt;
	private Button cancel_bt;
	private Button logistics_bt;
	
	/**
	 * Falls back to -1 when the intent carries no "order_id"; the request is still sent with that
	 * value in its path.
	 */
	private int order_id;
	/**
	 * Replaced on every successful load; the logistics button reads the order serial number from
	 * it.
	 */
	private OrderDetailInfo orderDetail;
	/**
	 * Summary rebuilt from orderDetail on each load and used as the request body for pay, confirm
	 * and cancel.
	 */
	private OrderListInfo orderListInfo;
	
	/**
	 * Request code for PayingActivity; onActivityResult matches it to trigger a reload.
	 */
	public static final int pay_order = 11;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.lease_order_detail_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.order_detail);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back always reports RESULT_OK to the caller, whether or not the order changed
				// here.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		order_id=getIntent().getIntExtra("order_id", -1);
		
		// Init views
		initView();
	}

	private void initView() {
		lease_left_layout=(LinearLayout)findViewById(R.id.lease_left_layout);
		
		order_amount=(TextView)findViewById(R.id.order_amount);
		lease_left_day=(TextView)findViewById(R.id.lease_left_day);
		lease_deposit=(TextView)findViewById(R.id.lease_deposit);
		lease_day=(TextView)findViewById(R.id.lease_day);
		lease_cost=(TextView)findViewById(R.id.lease_cost);
		
		order_detail_layout=(RelativeLayout)findViewById(R.id.order_detail_layout);
		order_address_layout=(LinearLayout)findViewById(R.id.order_address_layout);
		order_shipping_layout=(LinearLayout)findViewById(R.id.order_shipping_layout);
		order_shipping_time_layout=(RelativeLayout)findViewById(R.id.order_shipping_time_layout);
		
		order_status=(TextView)findViewById(R.id.order_status);
		order_user_name=(TextView)findViewById(R.id.order_user_name);
		order_mobile_num=(TextView)findViewById(R.id.order_mobile_num);
		order_address=(TextView)findViewById(R.id.order_address);
		order_goods_list=(MyListView)findViewById(R.id.order_goods_list);
		order_payment=(TextView)findViewById(R.id.order_payment);
		order_shipping=(TextView)findViewById(R.id.order_shipping);
		order_shipping_time=(TextView)findViewById(R.id.order_shipping_time);

		// The adapter is attached empty; getOrderDetail fills it once the response arrives.
		adapter=new LeaseOrderGoodsAdapter(this);
		order_goods_list.setAdapter(adapter);
		
		pay_bt=(Button)findViewById(R.id.pay_bt);
		pay_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payOrder(orderListInfo);
			}
		});
		confirm_bt=(Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmOrder(orderListInfo);
			}
		});
		cancel_bt=(Button)findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelOrder(orderListInfo);
			}
		});
		logistics_bt=(Button)findViewById(R.id.logistics_bt);
		logistics_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LeaseOrderDetailActivity.this, WebViewActivity.class);
				// The tracking page is keyed by the loaded order's serial number.
				intent.putExtra("url", "https://portal.example/expresses/detail?order_sn="+orderDetail.getOrder().getOrder_sn());
				startActivity(intent);
			}
		});
		
		// The request starts only after every view and listener is bound, because its callback
		// writes to them.
		getOrderDetail();
	}
	
	private void initOrderView(OrderInfo order) {
		// Amounts are concatenated as returned, with no rounding or formatting.
		order_amount.setText("￥"+order.getOrder_amount()+"(含运费)");
		lease_deposit.setText("￥"+order.getDeposit()+"/台(可退)");
		// The remaining-days row shows only for a positive count; 0 or a negative value hides it.
		if(order.getSurplus_lease_day()>0) {
			lease_left_day.setText(order.getSurplus_lease_day()+"天");
			lease_left_layout.setVisibility(View.VISIBLE);
		} else {
			lease_left_layout.setVisibility(View.GONE);
		}
		lease_day.setText(order.getLease_day()+"天");
		lease_cost.setText("￥"+order.getLease_amount());
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		order_status.setText(order.getShow_status());
		order_user_name.setText(order.getConsignee());
		order_mobile_num.setText(order.getMobile());
		order_address.setText(order.getAddress());
		order_payment.setText(order.getPay_name());
		// A null shipping name falls back to a fixed express label.
		if(order.getShipping_name()!=null) {
			order_shipping.setText(order.getShipping_name());
		} else {
			order_shipping.setText("快递");
		}
		order_shipping_time.setText(order.getBest_time());
		order_detail_layout.setVisibility(View.VISIBLE);
		
		//是否是虚拟商品
		if(order.isIs_virtual()) {
			order_address_layout.setVisibility(View.GONE);
			order_shipping_layout.setVisibility(View.GONE);
			order_shipping_time_layout.setVisibility(View.GONE);;
		}
		// Status 1 shows pay and cancel, status 2 shows logistics and confirm, and any other value
		// hides all four buttons.
		if(1==order.getSynthetical_status()) {
			logistics_bt.setVisibility(View.GONE);
			confirm_bt.setVisibility(View.GONE);
			pay_bt.setVisibility(View.VISIBLE);
			cancel_bt.setVisibility(View.VISIBLE);
		} else if (2==order.getSynthetical_status()) {
			pay_bt.setVisibility(View.GONE);
			cancel_bt.setVisibility(View.GONE);
			logistics_bt.setVisibility(View.VISIBLE);
			confirm_bt.setVisibility(View.VISIBLE);
		} else {
			pay_bt.setVisibility(View.GONE);
			cancel_bt.setVisibility(View.GONE);
			logistics_bt.setVisibility(View.GONE);
			confirm_bt.setVisibility(View.GONE);
		}
	}

	private void getOrderDetail() {
		HttpTask task = new HttpTask(this) {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onEnd(HttpResult result) {
				// Any failed check below leaves the screen as it is, with no message.
				if(result!=null&&result.getJsonObject()!=null) {
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					if(success==0) {
						JSONObjectProxy orderObject=json.getJSONObjectOrNull("data");
						if(orderObject!=null) {
							orderDetail=OrderDetailInfo.jsonObj2JavaObj(orderObject);
							// A load is used only if it has an order and at least one goods item;
							// otherwise the adapter and views are not updated.
							if(orderDetail!=null&&orderDetail.getShoppings()!=null&&!orderDetail.getShoppings().isEmpty()&&orderDetail.getOrder()!=null) {
								List<OrderGoodsInfo> orderGoods=orderDetail.getShoppings();
								OrderInfo order=orderDetail.getOrder();
								for(int i=0;i<orderGoods.size();i++) {
									// Each goods item gets the order's serial number; for statuses
									// 3, 4 and 7 it is also marked as able to apply for service
									// and to be commented on.
									orderGoods.get(i).setOrder_sn(order.getOrder_sn());
									if(3==order.getSynthetical_status()||4==order.getSynthetical_status()||7==order.getSynthetical_status()) {
										orderGoods.get(i).setCan_apply_service(true);
										orderGoods.get(i).setCan_comment(true);
									}
								}
								adapter.setData(orderGoods);
								// Copies the fields the pay, confirm and cancel requests send; the
								// (int) cast narrows add_time to an int.
								orderListInfo=new OrderListInfo();
								orderListInfo.setUser_id(order.getUser_id());
								orderListInfo.setAdd_time((int)order.getAdd_time());
								orderListInfo.setIntegral(order.getIntegral());
								orderListInfo.setIs_virtual(order.isIs_virtual());
								orderListInfo.setOrder_amount(order.getOrder_amount());
								orderListInfo.setOrder_id(order.getOrder_id());
								orderListInfo.setOrder_sn(order.getOrder_sn());
								orderListInfo.setOrder_status(order.getOrder_status());
								orderListInfo.setPay_status(order.getPay_status());
								orderListInfo.setShipping_status(order.getShipping_status());
								orderListInfo.setGoods(orderDetail.getShoppings());
								// The views are filled only after orderListInfo is ready, so the
								// buttons they reveal have a request body.
								initOrderView(orderDetail.getOrder());
							}
						}
					}
				}
			}

			@Override
			public void onProgress(int completed, int total) {
				
			}

			@Override
			public void onError(HttpError error) {
				
			}
		};
		HttpSetting setting = new HttpSetting();
		// The order id is part of the request path, not a parameter.
		setting.setFunctionId("/order/getOrderDetailById/"+order_id);
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	/**
	 * Sends the order summary as a JSON body; on success it reloads the detail, otherwise it shows
	 * the server's message.
	 */
	public void confirmOrder(OrderListInfo item) {

		Gson gson=new Gson();
		String jsonStr=gson.toJson(item);
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if(result!=null&&result.getJsonObject()!=null) {
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					String message=json.getStringOrNull("message");
					if(success==0) {
						refresh();
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int completed, int total) {
			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					// Only error code 101 gets a toast; other errors fail silently.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/confirmOrder");
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(jsonStr);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	/**
	 * Same request as confirmOrder to a different endpoint, except that a server-side failure
	 * shows no message.
	 */
	public void cancelOrder(OrderListInfo item) {
		
		Gson gson=new Gson();
		String jsonStr=gson.toJson(item);
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if(result!=null&&result.getJsonObject()!=null) {
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					// A success value of 0 means success; the reload then redraws the status and
					// buttons.
					if(success==0) {
						refresh();
					}
				}
			}

			@Override
			public void onProgress(int completed, int total) {
			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/cancelOrder");
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(jsonStr);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	/**
	 * Asks the server to start payment; on success it parses the returned transaction and, if the
	 * payment app check passes, opens PayingActivity for a result.
	 */
	public void payOrder(OrderListInfo item) {
		
		Gson gson=new Gson();
		String jsonStr=gson.toJson(item);
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if(result!=null&&result.getJsonObject()!=null) {
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					String message=json.getStringOrNull("message");
					JSONObjectProxy data=json.getJSONObjectOrNull("data");
					// Both a 0 success and a data object are needed; otherwise the server message
					// is shown, which may be null.
					if(success==0&&data!=null) {
						Gson gson=new Gson();
						TransactionInfo info=gson.fromJson(data.toString(), new TypeToken<TransactionInfo>(){}.getType());
						//检测是否安装微信等支付工具
						boolean checkFlag=payCheck(info.getPay_code());
						// When the check fails, payCheck has already shown its own toast and
						// nothing more happens.
						if(checkFlag) {
							Intent intent=new Intent(getCurrentActivity(), PayingActivity.class);
							intent.putExtra("transaction", info);
							// PayingActivity receives FROM = 0 along with the transaction.
							intent.putExtra("FROM", 0);
							startActivityForResult(intent, pay_order);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int completed, int total) {
			}

			@Override
			public void onError(HttpError error) {
				if (null != error) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/payOrder");
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(jsonStr);
		setting.setHttp_type(2);
		task.executes(setting);
	}

	/**
	 * 检测是否安装微信
	 */
	private boolean payCheck(String pay_code) {
		// Only the "wechatpay" code is checked. For it, the result is true only if the WeChat app
		// is installed and supports the API. Any other code, including null, returns true.
		boolean flag=false;
		if("wechatpay".equals(pay_code)) {
			IWXAPI wxApi= WXAPIFactory.createWXAPI(getCurrentActivity(),"YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			if(wxApi!=null) {
				boolean isInstalled=(wxApi.isWXAppInstalled()&&wxApi.isWXAppSupportAPI());
				if(!isInstalled) {
					Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
					flag=false;
				} else {
					flag=true;
				}
			}
		} else {
			flag=true;
		}
		return flag;
	}
	
	/**
	 * Reloads the whole detail instead of patching the current state.
	 */
	private void refresh() {
		getOrderDetail();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only on RESULT_OK for payment, comment or return requests; other results just
		// pass to the superclass.
		if (resultCode == RESULT_OK){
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
