/*
 * Runs one payment for a TransactionInfo handed in by the caller: init reads the extras and calls
 * pay() at once, which picks UnionPay, Alipay or WeChat Pay from the pay code, or shows an error
 * dialog straight away. Each channel reports back by its own route: onActivityResult for UnionPay,
 * mHandler for Alipay, and the static WXPAY_FLAG read in onResume for WeChat. Each route ends in
 * showDialog with "success", "fail", "cancel", "confirmation" or a raw message. The dialog's OK
 * button then closes the screen in a way set by the FROM source: refreshing the cart count,
 * returning a pay_state extra, or cancelling the order first.
 */
package com.garlalin.activity.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.bean.PayResult;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.wxapi.WXPayProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 支付
 * <p>
 */
public class PayingActivity extends BaseActivity {

	// 商城支付
	public static final int FROM_MALL = 0;
	// 爱心捐赠
	public static final int FROM_LOVE_DONATION = 1;
	// 在线咨询
	public static final int FROM_IM_CONSULT_CARD = 2;
	// 电话咨询
	public static final int FROM_PHONE_CONSULT_CARD = 3;

	// 支付宝支付
	public static final int ALIPAY_PAY = 1;
	// 银联支付
	public static final int SYL_PAY = 3;
	// 微信支付
	public static final int WECHATPAY_PAY = 4;

	/**
	 * Read once in init and used by pay(), showDialog and cancelAutoBind without a null check, so
	 * callers must pass the "transaction" extra.
	 */
	private TransactionInfo transaction;

	/**
	 * Only used to build the cancel request for consult cards after a failed or cancelled payment;
	 * it is 0 when the caller passes none.
	 */
	private int order_id = 0;

	/**
	 * Chooses both the dialog wording and how the activity exits; it defaults to FROM_MALL when
	 * the "FROM" extra is missing.
	 */
	private int from = FROM_MALL;

	/**
	 * Shared WeChat Pay state read in onResume: -100 means nothing pending, -200 and -300 mean a
	 * payment was started, and 0, -1 and -2 are read as success, fail and cancel. Because it is
	 * public and static, it outlives this instance and can be written from outside the activity;
	 * onDestroy sets it to null, which onResume skips.
	 */
	public static Integer WXPAY_FLAG = -100;

	@Override
	protected void setCurrentContentView() {
		this.setContentView(R.layout.pay_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		transaction = (TransactionInfo) getIntent().getParcelableExtra(
				"transaction");
		order_id = getIntent().getIntExtra("order_id", 0);
		from = getIntent().getIntExtra("FROM", FROM_MALL);

		setTitleText("支付确认");

		this.setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Payment starts as soon as the screen is set up; there is no separate confirm step.
		pay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies with request code 10 are handled; the payment control puts its
		// outcome string in the "pay_result" extra, which is passed unchanged to showDialog.
		if (resultCode == RESULT_OK) {
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			switch (requestCode) {
			case 10:
				if (data != null) {
					String str = data.getExtras().getString("pay_result");
					showDialog(str);
				}

				break;
			default:
				break;
			}
		}
	}

	// 显示支付结果
	private void showDialog(String str) {
		String msg = "";
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功";
			// A phone-consult success skips the dialog entirely and returns at once, so the OK
			// handler's success branch below is reached only by the other sources.
			if (from == FROM_PHONE_CONSULT_CARD) {// 电话咨询直接返回支付结果
				Intent intent = new Intent();
				intent.putExtra("pay_state", "success");
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		} else if (str.equalsIgnoreCase("fail")) {
			if (from == FROM_LOVE_DONATION) {
				msg = "支付失败";
			} else if (from == FROM_IM_CONSULT_CARD
					|| from == FROM_PHONE_CONSULT_CARD) {
				msg = "支付失败，请重新发起购买";
			} else {
				msg = "支付失败，请到订单中心继续支付";
			}
		} else if (str.equalsIgnoreCase("cancel")) {
			if (from == FROM_LOVE_DONATION) {
				msg = "您取消了支付";
			} else if (from == FROM_IM_CONSULT_CARD
					|| from == FROM_PHONE_CONSULT_CARD) {
				msg = "您取消了支付，请重新发起购买";
			} else {
				msg = "您取消了支付，可到订单中心查看此订单。";
			}
		} else if (str.equalsIgnoreCase("confirmation")) {
			msg = "确认中";
		} else
			msg = str;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		if (!PayingActivity.this.isFinishing()) {
			dlg.show();
		}
		// The custom layout is set after show(), because an AlertDialog builds its own content
		// when first shown and would replace anything set earlier.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_pay_result);
		final ImageView pay_success = (ImageView) window.findViewById(R.id.pay_success);
		final TextView title = (TextView) window.findViewById(R.id.title);
		final TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(msg);
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		// Only a "success" outcome produces this message, so this branch lays out the success
		// view.
		if ("支付成功".equals(msg)) {
			pay_success.setVisibility(View.VISIBLE);
			title.setText("支付成功");
			// Orders with a smart device ask whether to keep the automatic binding; the extra
			// cancel button calls cancelAutoBind, which finishes the activity on its own.
			if(transaction.isHas_smart_device()){
				content.setText(R.string.smart_device_tips);
				cancel.setVisibility(View.VISIBLE);
			}else{
				if(from == FROM_MALL){
					content.setText(R.string.pay_success_tips);
				}else{
					content.setVisibility(View.GONE);
				}
			}			
		} else {
			title.setText("支付结果");
			content.setText(msg);
		}
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// Mall payments finish inside getShoppingCarCount's onEnd, after the cart badge is
				// refreshed.
				if (from == FROM_MALL) {
					getShoppingCarCount();
				} else if (from == FROM_LOVE_DONATION) {
					Intent intent = new Intent();

					if (str.equalsIgnoreCase("success")) {
						intent.putExtra("pay_state", "success");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						intent.putExtra("pay_state", "fail");
						setResult(RESULT_OK, intent);
						finish();
					}
				}else if (from == FROM_IM_CONSULT_CARD
						|| from == FROM_PHONE_CONSULT_CARD) {
					Intent intent = new Intent();

					if (str.equalsIgnoreCase("success")) {
						intent.putExtra("pay_state", "success");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// A failed or cancelled consult-card purchase is cancelled on the server;
						// the activity only finishes if that call reports success, otherwise it
						// stays open with the dialog gone.
						OrderListInfo orderInfo = new OrderListInfo();
						orderInfo.setOrder_id(order_id);
						orderInfo.setUser_id(getUser_id());
						cancelOrder(orderInfo);
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				//取消自动绑定
				cancelAutoBind(transaction.getOrder_sn());
			}
		});
	}

	private void getShoppingCarCount() {
		// Asks the server for the user's cart item count, updates the badge, then returns
		// RESULT_OK. The finish at the end of onEnd runs whatever the response held, so a null or
		// failed reply still closes the screen.
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int maxSize) {

			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy json = result.getJsonObject();

						int success = json.getIntOrNull("success");

						String message = json.getStringOrNull("message");

						if (success == 0) {
							int count = json.getIntOrNull("data");
							// A count of 0 or less is passed on as -1.
							if (count > 0) {
								setShoppingCarNum(count);
							} else {
								setShoppingCarNum(-1);
							}
						} else {
							Toast.makeText(PayingActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/"
				+ getUser_id());
		setting.setUrl("https://mmall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		setting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(setting);
	}

	/**
	 * 支付
	 */
	private void pay() {
		// A trade with status 2 and nothing left to pay is treated as paid without opening any
		// SDK; for example, status 2 with amount 0 goes straight to showDialog("success").
		if (transaction.getTradeStatus() == 2
				&& transaction.getOrder_amount() <= 0) {
			showDialog("success");
		} else {
			if (transaction.getPay_code() == null
					|| transaction.getPay_code().trim().equals("")) {
				showDialog("支付方式未填写");
			} else if ("syl".equals(transaction.getPay_code())) {
				// UnionPay needs only the trade id; its result comes back through
				// onActivityResult.
				if (transaction.getTradeId() == null
						|| transaction.getTradeId().trim().equals("")) {
					showDialog("交易流水号生成失败！");
				} else {
					// 调用银联支付控件，传入交易流水号和支付模式
					UPPayAssistEx.startPay(PayingActivity.this, null, null,
							transaction.getTradeId(), "00");

				}
			} else if("alipay".equals(transaction.getPay_code())){
				// Alipay needs the order number and a positive amount, since both are sent to the
				// server to be signed.
				if (transaction.getOrder_sn() == null
						|| transaction.getOrder_sn().trim().equals("")
						|| transaction.getOrder_amount() <= 0) {
					showDialog("订单生成失败！");
				} else {
					// 订单生成成功，调起支付宝支付，传入流水号和支付金额
					alipaySignOrder(transaction.getOrder_sn(),
							transaction.getOrder_amount());
				}
			}else if("wechatpay".equals(transaction.getPay_code())){
				// WeChat Pay needs both the trade id and the order number.
				if(StringUtils.isEmpty(transaction.getTradeId())||StringUtils.isEmpty(transaction.getOrder_sn())){
					showDialog("订单生成失败！");
				}else{
					// Marks a WeChat payment as started before the app is left, so onResume can
					// tell a return with no result apart from an idle screen.
					WXPAY_FLAG = -200;
					WXPayProxy wxpay = WXPayProxy.getInstance(PayingActivity.this);
					wxpay.init(transaction);
					wxpay.startPay();
				}
			}else {
				showDialog("不支持的支付方式");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_OK but no pay_state extra, the same as the title's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trace: pay() sets -200, and the next onResume turns it into -300 without a dialog. If
		// the flag is then set to 0, -1 or -2 before another onResume, that result is shown; if it
		// is still -300, the payment is reported as cancelled. Each shown result resets the flag
		// to -100 so it is reported once.
		if(WXPAY_FLAG != null && WXPAY_FLAG != -100){
			switch (WXPAY_FLAG) {
			case -1:
				WXPAY_FLAG = -100;
				showDialog("fail");
				break;
			case -2:
				WXPAY_FLAG = -100;
				showDialog("cancel");
				break;
			case 0:
				WXPAY_FLAG = -100;
				showDialog("success");
				break;
			case -200:
				WXPAY_FLAG = -300;
				break;
			case -300:
				WXPAY_FLAG = -100;
				showDialog("cancel");
				break;
			default:
				// Any value not listed is reported as a cancel.
				WXPAY_FLAG = -100;
				showDialog("cancel");
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null stops onResume from acting on the flag once this screen is gone; the next wechatpay
		// payment sets it again.
		WXPAY_FLAG = null;
	}

	// 取消立即购买订单
	public void cancelOrder(OrderListInfo item) {
		// The OrderListInfo holding the order id and user id is sent as JSON to
		// /order/cancelOrder; a success of 0 returns pay_state "fail" to the caller.
		Gson gson = new Gson();
		String str = gson.toJson(item);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int maxSize) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 gives the user feedback; other errors are silent.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy json = result.getJsonObject();
						int success = json.getIntOrNull("success");
						if (success == 0) {
							Intent intent = new Intent();
							intent.putExtra("pay_state", "fail");
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/cancelOrder");
		setting.setUrl("https://mmall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(str);
		setting.setHttp_type(2);
		httpTask.executes(setting);
	}

	/**
	 * 支付宝
	 */
	// 支付宝支付标识符
	private static final int SDK_PAY_FLAG = 1;

	// 检查结果标识符
	private static final int SDK_CHECK_FLAG = 2;

	// 从后台获取签名后的订单信息并调起支付宝支付
	public void alipaySignOrder(String order_sn, double order_amount) {
		// The request body holds the order number and amount; a JSONException here is ignored, and
		// the request is still sent.
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("order_sn", order_sn);
			json.put("order_amount", order_amount);
		} catch (JSONException e) {
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int maxSize) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy json = result.getJsonObject();

						int success = json.getIntOrNull("success");

						String message = json.getStringOrNull("message");

						if (success == 0) {
							JSONObjectProxy data = json
									.getJSONObjectOrNull("data");
							if (data != null) {
								final String payInfo = data
										.getStringOrNull("order_signed");
								if (payInfo != null) {
									// PayTask.pay blocks while the Alipay UI runs, so it runs on a
									// new thread and hands its raw result string to mHandler under
									// SDK_PAY_FLAG.
									Runnable payRunnable = new Runnable() {
					
										@Override
										public void run() {
											// 构造PayTask 对象
											PayTask alipay = new PayTask(
													PayingActivity.this);
											// 调用支付接口
											String result = alipay.pay(payInfo,
													true);
					
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
					
									// 必须异步调用
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else {
									Toast.makeText(getCurrentActivity(),"订单签名信息为空", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getCurrentActivity(),"订单签名信息为空", Toast.LENGTH_SHORT).show();
							}
							
						}else{
							Toast.makeText(getCurrentActivity(),message, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/signOrder");
		setting.setUrl("https://mmall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(json.toString());
		setting.setHttp_type(2);
		httpTask.executes(setting);
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the activity, the main thread; showDialog therefore runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "";
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// Alipay status 9000 maps to success and 8000 to confirmation (result still
				// pending); every other status counts as a failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					str = "success";
				} else if (TextUtils.equals(resultStatus, "8000")) {
					str = "confirmation";
				} else {
					str = "fail";
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayingActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
			if (PayingActivity.this != null) {
				showDialog(str);
			}
		};
	};
	
	public void cancelAutoBind(String order_sn){
		// JSONObject.quote escapes order_sn and wraps it in quotes, so the hand-built body stays
		// valid JSON for any order number.
		String json = "{\"order_sn\":"+JSONObject.quote(order_sn)+"}";
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {}
			@Override
			public void onProgress(int progress, int maxSize) {}
			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy json = result.getJsonObject();

						int success = json.getIntOrNull("success");

						if (success == 0) {
							Toast.makeText(getCurrentActivity(), R.string.cancel_bind_success, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getCurrentActivity(), R.string.cancel_bind_failure, Toast.LENGTH_SHORT).show();
						}
						// Any JSON reply, success or not, closes the screen after its toast.
						finish();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/order/cancelAutoBind");
		setting.setUrl("https://mmall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(json);
		setting.setHttp_type(2);
		httpTask.executes(setting);
	}
}
