/*
 * Lets a user confirm and submit an order for goods bought with points, or with points plus money.
 * init reads the product, reminder text and level tag from the launching intent. initView binds
 * the views and fills in the price and shipping rows, and initData builds the one
 * IntegralExchangeInfo request object that each later step edits. Address, payment method and
 * delivery time come back from child screens through onActivityResult and are written into both
 * that object and the views. submitOrder posts the object as JSON and uses the returned order
 * amount to open either the payment screen or the finished screen.
 */
package com.garlalin.activity.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.bean.AddressInfo;
import com.garlalin.bean.IntegralExchangeInfo;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.bean.ProductInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

/**
 * 积分兑换商品的订单填写
 */
public class IntegralOrderFillActivity extends BaseActivity {
	/**
	 * Request codes for the child screens whose results onActivityResult handles; each case there
	 * reads the "info", "address_id" or "best_time" extra that belongs to its screen.
	 */
	public static final int addressRequestCode = 100;
	public static final int payRequestCode = 101;
	public static final int shippingRequestCode = 102;
	public static final int newressRequestCode = 105;
	
	private ImageView goods_thumb;
	private TextView point;
	private TextView goods_name;
	private TextView goods_integral;
	private TextView goods_num;
	private TextView shipping_fees;
	private TextView remider;
	private LinearLayout point_layout;
	private LinearLayout select_address_layout;
	private TextView no_select_address;
	private TextView consignee;
	private TextView mobile;
	private TextView detail_address;
	private TextView shipping_time;
	private TextView actual_payment_name;
	private TextView unit;
	private TextView order_amount;
	private Button ok;
	private TextView pay_way;
	private LinearLayout pay_layout;
	private LinearLayout address_layout;
	private LinearLayout shipping_layout;
	private LinearLayout view_goods_layout;
	private LinearLayout additional;
	private LinearLayout all_address_layout;

	/**
	 * Product passed in by the caller; initView and submitOrderCheck call it without a null check,
	 * so callers must supply it.
	 */
	private ProductInfo product;
	private String reminder_word = "";
	private IntegralExchangeInfo integralExchangeInfo;
	/**
	 * Last address known to this screen, from the default-address fetch or the address list. It is
	 * used to preselect an entry in the list and to match a returned address_id.
	 */
	private AddressInfo address_info;
	
	/**
	 * Copied unchanged into the request in initData; defaults to 0 when the extra is absent.
	 */
	private int level_tag;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.integral_order_fill);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Extras are read before initView because initView and initData both depend on these
		// fields.
		product = getIntent().getParcelableExtra("product");
		reminder_word = getIntent().getStringExtra("reminder");
		level_tag=getIntent().getIntExtra("level_tag", 0);
		setTitleText(R.string.integral_order);
		// The title back button goes through the same confirmation dialog as the hardware back key
		// in onKeyDown.
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelConfirmDialog();
			}
		});
		initView();
	}

	private void initView() {
		point = (TextView) findViewById(R.id.point);
		point_layout = (LinearLayout) findViewById(R.id.point_layout);
		actual_payment_name = (TextView) findViewById(R.id.actual_payment_name);
		unit = (TextView) findViewById(R.id.unit);
		pay_way = (TextView) findViewById(R.id.pay_way);
		pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		address_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralOrderFillActivity.this, AddressListActivity.class);
				// Sends 0 when no address is known yet, so the list has nothing to preselect.
				intent.putExtra("address_id", address_info == null ? 0 : address_info.getAddress_id());
				startActivityForResult(intent, addressRequestCode);
			}
		});
		select_address_layout = (LinearLayout) findViewById(R.id.select_address_layout);
		no_select_address = (TextView) findViewById(R.id.no_select_address);
		consignee = (TextView) findViewById(R.id.consignee);
		mobile = (TextView) findViewById(R.id.mobile);
		detail_address = (TextView) findViewById(R.id.detail_address);
		shipping_layout = (LinearLayout) findViewById(R.id.shipping_layout);
		shipping_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralOrderFillActivity.this, ShippingListActivity.class);
				// Passes the stored delivery time only when it is non-blank; otherwise the
				// shipping list opens with no time given.
				if (integralExchangeInfo != null&&integralExchangeInfo.getAddress()!=null &&
						integralExchangeInfo.getAddress().getBest_time() != null 
						&& !integralExchangeInfo.getAddress().getBest_time().trim().equals("")) {
					intent.putExtra("best_time", integralExchangeInfo.getAddress().getBest_time());
				}
				startActivityForResult(intent, shippingRequestCode);
			}
		});
		shipping_time = (TextView) findViewById(R.id.shipping_time);
		view_goods_layout = (LinearLayout) findViewById(R.id.view_goods_layout);
		view_goods_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralOrderFillActivity.this, ProductDetailsActivity.class);
				intent.putExtra("goods_id", product.getGoods_id());
				startActivity(intent);
			}
		});
		order_amount = (TextView) findViewById(R.id.order_amount);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrderCheck();
			}
		});
		goods_thumb = (ImageView) findViewById(R.id.goods_thumb);
		goods_name = (TextView) findViewById(R.id.goods_name);
		goods_integral = (TextView) findViewById(R.id.goods_integral);
		goods_num = (TextView) findViewById(R.id.goods_num);
		shipping_fees = (TextView) findViewById(R.id.shipping_fees);
		if (product != null) {
			Glide.with(this).load(product.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(goods_thumb);
			goods_name.setText(product.getGoods_name());
			// With a money part, both amounts are shown. For example, money 10 and integral 200
			// label the goods with both values, while the total shows only the money. Points-only
			// goods show the points as the total, without the currency sign.
			if (product.getExchange_money() > 0) {
				goods_integral.setText("￥"+product.getExchange_money() + "+" + product.getExchange_integral() + "积分");
				order_amount.setText("￥"+String.valueOf(product.getExchange_money()));
			} else {
				goods_integral.setText(product.getExchange_integral() + "积分");
				order_amount.setText(String.valueOf(product.getExchange_integral()));
			}
			// Either flag sets the fixed free-shipping label; otherwise the fee text keeps
			// whatever the layout defines.
			if (product.isIs_shipping() || product.isIs_exchange()) {
				shipping_fees.setText("包邮");
			}
		}
		goods_num.setText("X1");
		remider = (TextView) findViewById(R.id.remider);
		// The reminder text is rendered as HTML, so tags in it become formatting.
		remider.setText(Html.fromHtml(reminder_word));
		additional = (LinearLayout) findViewById(R.id.additional);
		all_address_layout = (LinearLayout) findViewById(R.id.all_address_layout);

		// Only real goods need delivery, so the address and additional sections are hidden for
		// other goods, and initData skips the address fetch.
		if (product.isIs_real()) {
			all_address_layout.setVisibility(View.VISIBLE);
			additional.setVisibility(View.VISIBLE);
		} else {
			all_address_layout.setVisibility(View.GONE);
			additional.setVisibility(View.GONE);
		}
		// Runs after every view is bound, because the default-address callback writes into those
		// views. It also creates integralExchangeInfo, which the pay_layout listener below reads
		// without a null check.
		initData();
		// A money part makes the payment method selectable and shows the points deducted. For
		// example, 200 integral shows "-200".
		if (product.getExchange_money() > 0) {
			pay_layout.setVisibility(View.VISIBLE);
			unit.setVisibility(View.GONE);
			actual_payment_name.setText(getString(R.string.actual_pay));
			ok.setText(getString(R.string.confirm_payment));
			point_layout.setVisibility(View.VISIBLE);
			point.setText("-" + product.getExchange_integral());
		} else {
			pay_layout.setVisibility(View.GONE);
			unit.setVisibility(View.VISIBLE);
			actual_payment_name.setText(getString(R.string.summation));
			ok.setText(getString(R.string.exchange));
			point_layout.setVisibility(View.GONE);
		}
		pay_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralOrderFillActivity.this, PaymentListActivity.class);
				// Preselects the current method only when one with a positive id has already been
				// chosen.
				if (integralExchangeInfo.getPayment() != null && integralExchangeInfo.getPayment().getPay_id() > 0) {
					intent.putExtra("check_id", integralExchangeInfo.getPayment().getPay_id());
				}
				startActivityForResult(intent, payRequestCode);
			}
		});
	}

	/**
	 * Builds a fresh request with goods, price, user identity and confirm set to true. The
	 * address, payment and delivery time are added later by the update methods.
	 */
	private void initData() {
		integralExchangeInfo = new IntegralExchangeInfo();
		
		integralExchangeInfo.setConfirm(true);//确认提交
		if (product != null) {
			integralExchangeInfo.setGoods_id(product.getGoods_id());
			integralExchangeInfo.setIntegral(product.getExchange_integral());
			integralExchangeInfo.setMoney(product.getExchange_money());
			integralExchangeInfo.setLevel_tag(level_tag);
		}
		integralExchangeInfo.setToken(getUser_token());
		integralExchangeInfo.setUser_name(getPhoneNumber());
		integralExchangeInfo.setUser_id(getUser_id());
		// The fetch is asynchronous, so the address appears only when the response arrives. Until
		// then the request has no address, and submitOrderCheck rejects it.
		if (product.isIs_real()) {
			getDefaultAddress();
		}
	}

	/**
	 * Real goods need an address with a consignee and a province, city and district of at least 1
	 * each; other goods are submitted without any address check.
	 */
	private void submitOrderCheck() {
		if (product.isIs_real()) {
			if (integralExchangeInfo.getAddress() != null
					&& integralExchangeInfo.getAddress().getConsignee() != null
					&& integralExchangeInfo.getAddress().getProvince() >= 1
					&& integralExchangeInfo.getAddress().getCity() >= 1
					&& integralExchangeInfo.getAddress().getDistrict() >= 1) {
				submitOrder();
			} else {
				Toast.makeText(IntegralOrderFillActivity.this, R.string.no_address, Toast.LENGTH_SHORT).show();
			}
		} else {
			submitOrder();
		}
	}

	private void submitOrder() {
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		String json = gb.create().toJson(integralExchangeInfo);
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
					// A success value of 0 means the order was accepted; any other value shows the
					// server's message. If data or order_amount is missing, nothing happens and
					// the screen stays open.
					if (success == 0) {
						if (data != null) {
							Double order_amount = data.getDoubleOrNull("order_amount");
							if (order_amount != null) {
								// A positive amount still needs payment, so the data is parsed as
								// a TransactionInfo and handed to the payment screen. An amount of
								// 0 or less means the exchange is already complete, and it is
								// parsed as an OrderListInfo for the finish screen.
								if (order_amount > 0) {
									Gson gson = new Gson();
									TransactionInfo transaction = gson.fromJson(data.toString(),
											new TypeToken<TransactionInfo>() {
											}.getType());
									Intent intent = new Intent(IntegralOrderFillActivity.this, PayingActivity.class);
									intent.putExtra("transaction", transaction);
									intent.putExtra("FROM", 0);
									startActivity(intent);
									// Reports RESULT_OK to whichever screen started this one for a
									// result; the finish branch below does not set a result.
									setResult(RESULT_OK, null);
									finish();
								} else {
									Gson gson = new Gson();
									OrderListInfo info = gson.fromJson(data.toString(),
											new TypeToken<OrderListInfo>() {
											}.getType());
									Intent intent = new Intent(IntegralOrderFillActivity.this, IntegralOrderFinishActivity.class);
									intent.putExtra("is_real", product.isIs_real());
									intent.putExtra("bonus_type_id", product.getBonus_type_id());
									intent.putExtra("orderInfo", info);
									startActivity(intent);
									finish();
								}
							}
						}
					} else {
						Toast.makeText(IntegralOrderFillActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					// Only error code 101 shows a toast; other errors leave the screen silent.
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/order/integralExchangeOrder");
		httpSetting.setUrl("https://shop.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}

	/** 获取默认地址 */
	private void getDefaultAddress() {
		// On success the parsed address is stored in address_info and, through updateAddressInfo,
		// in the request and the views. A failed or empty response leaves the no-address view
		// showing.
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							address_info = gson.fromJson(data.toString(), new TypeToken<AddressInfo>() {
							}.getType());
							updateAddressInfo(address_info);
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int count, int progress) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// The user id goes into the path itself, and no JSON body is sent.
		httpSetting.setFunctionId("/user/getDefaultAddress/" + getUser_id());
		httpSetting.setUrl("https://shop.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}

	/**
	 * Passing null clears the request's address and switches to the no-address view. It recreates
	 * the request if needed, because this can run from an async callback.
	 */
	private void updateAddressInfo(AddressInfo addressInfo) {
		if (integralExchangeInfo == null) {
			integralExchangeInfo = new IntegralExchangeInfo();
		}
		integralExchangeInfo.setAddress(addressInfo);
		if (addressInfo != null) {
			select_address_layout.setVisibility(View.VISIBLE);
			no_select_address.setVisibility(View.GONE);
			if (addressInfo.getConsignee() != null) {
				consignee.setText(addressInfo.getConsignee());
			}
			if (addressInfo.getMobile() != null) {
				mobile.setText(addressInfo.getMobile());
			}
			if (addressInfo.getAddress() != null) {
				// When the province and city names are equal, the city is left out. For example,
				// province "P", city "P", district "D" and address "A" display as "P D A", but
				// city "C" would give "P C D A".
				if (addressInfo.getProvince_name() != null
						&& addressInfo.getProvince_name().equals(addressInfo.getCity_name())) {
					detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getDistrict_name() + " "
							+ addressInfo.getAddress());
				} else {
					detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getCity_name() + " "
							+ addressInfo.getDistrict_name() + " " + addressInfo.getAddress());
				}
			}

			// A blank delivery time is replaced by the "no restriction" string and written back
			// into the address. That way the request carries it, and the shipping list receives it
			// as best_time. The shipping_time view itself is not updated here.
			String best_time = addressInfo.getBest_time();
			if (best_time == null || best_time.trim().equals("")) {
				best_time = getResources().getString(R.string.delivery_time_no_restricted);
			}
			addressInfo.setBest_time(best_time);
		} else {
			select_address_layout.setVisibility(View.GONE);
			no_select_address.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null result is ignored, which keeps the previous method and label.
	 */
	private void updatePaymentInfo(PaymentInfo info) {
		if (info != null) {
			integralExchangeInfo.setPayment(info);
			pay_way.setText(info.getPay_name());
		}
	}

	private void updateShippingTime(String best_time) {
		// Creates an empty address so the chosen time has somewhere to be stored before any
		// address is picked.
		if (integralExchangeInfo.getAddress() == null) {
			integralExchangeInfo.setAddress(new AddressInfo());
		}
		integralExchangeInfo.getAddress().setBest_time(best_time);
		shipping_time.setText(best_time);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so backing out of a child screen keeps the
		// current choices.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case addressRequestCode:
				AddressInfo addressInfos = data.getParcelableExtra("info");
				int address_id = data.getIntExtra("address_id", 0);
				// A positive address_id clears the display only when it matches the current
				// address. For example, id 7 returned while address 7 is shown clears it, and any
				// other id leaves the display unchanged. With no id, the returned address is
				// displayed instead.
				if (address_id > 0) {
					if (address_info != null && address_info.getAddress_id() == address_id) {
						updateAddressInfo(null);
					}
				} else {
					updateAddressInfo(addressInfos);
				}
				// The known address is replaced by any non-null returned info, even when the
				// display above was left unchanged.
				if (addressInfos != null) {
					address_info = addressInfos;
				}
				break;
			case payRequestCode:
				PaymentInfo paymentInfo = data.getParcelableExtra("info");
				updatePaymentInfo(paymentInfo);
				break;
			case shippingRequestCode:
				String best_time = data.getStringExtra("best_time");
				updateShippingTime(best_time);
				break;
				
			case newressRequestCode:
				// Sends the new address as the default, then shows it at once without waiting for
				// the server's reply.
				AddressInfo newAddress =  (AddressInfo) data.getParcelableExtra("info");
				setDefaultAddress(newAddress);
				updateAddressInfo(newAddress);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 设置与更新默认地址   */
	private void setDefaultAddress(AddressInfo info) {
		// Serializes with default Gson settings, so HTML escaping stays on here, unlike in
		// submitOrder. The reply changes no screen state, and the caller updates the display
		// itself.
		Gson gson = new Gson();
		String json = gson.toJson(info);
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}
			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
				}
			}
			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),  "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onProgress(int count, int progress) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/user/setDefaultAddress/");
		httpSetting.setUrl("https://shop.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
	private void cancelConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this.getCurrentActivity()).create();
		// The dialog is shown first so that its window exists. The custom layout set next then
		// replaces the default AlertDialog content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("订单确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("确认放弃当前订单?");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole screen, abandoning the order, before dismissing the dialog.
				IntegralOrderFillActivity.this.finish();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets views in the custom layout take focus and the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// The back key is consumed and opens the confirmation dialog, so leaving the screen needs
		// an explicit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelConfirmDialog();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
