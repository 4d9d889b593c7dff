/*
 * Lets a user ask for after-sales service on one item of an order. Intent extras fill an
 * OrderReturnInfo with the order id, goods id and order number. The is_real flag picks the
 * starting reason labels and whether the service-type choices show. On opening, the info is posted
 * with its status untouched so the server can say whether service is available, and the reply
 * toggles between the form and a tip panel. The radio group, reason picker and note field each
 * write into that same object, and the confirm button sets status 1 and posts it to the same
 * endpoint.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectStringActivity;
import com.garlalin.bean.OrderReturnInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

public class ApplyReturnActivity extends BaseActivity implements OnClickListener {
	private RadioGroup return_type_rg;
	private EditText return_reason,return_note;
	private LinearLayout return_reason_layout;
	private Button btn_ok;
	/**
	 * Reason labels offered by the picker. The array is replaced as a whole whenever the product
	 * kind or return type changes, and its first entry becomes the default reason each time.
	 */
	private String[] display = new String[2];
	private OrderReturnInfo orderReturnInfo;
	private int order_id,goods_id;
	private LinearLayout apply_service_layout;
	private LinearLayout no_apply_service_layout,service_type_layout;
	private TextView no_apply_service_tips;
	private ImageView tips_image;
	private String order_sn;
	private boolean is_real;
	
	public static final int APPLY_RETURN_REQUEST = 123;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.apply_return_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.order_return);
		setTitleLeftBtn(R.string.back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
		initView();
	}
	      
	private void initData(){
		// -1 stands for an id absent from the intent and is passed on in the request as is.
		order_id = getIntent().getIntExtra("order_id", -1);
		goods_id = getIntent().getIntExtra("goods_id", -1);
		order_sn = getIntent().getStringExtra("order_sn");
		is_real = getIntent().getBooleanExtra("is_real", false);
		// Chooses between the two starting reason sets; the non-real set has two labels, and
		// initView hides the service-type choices for it.
		if(is_real){
			display = new String[3];
			display[0] = "商品漏发";
			display[1] = "未收到货";
			display[2] = "重新下单";
		}else{
			display = new String[2];
			display[0] =  "医生未回复";
			display[1] =  "医生未解决我的问题";
		}
		// One request object shared by every listener below and by both network calls. The ids set
		// here stay fixed, while reason, type, note and status follow user input.
		orderReturnInfo = new OrderReturnInfo();
		orderReturnInfo.setOrder_id(order_id);
		orderReturnInfo.setGoods_id(goods_id);
		orderReturnInfo.setOrder_sn(order_sn);
	}
	
	private void initView(){
		apply_service_layout = (LinearLayout)findViewById(R.id.apply_service_layout);
		no_apply_service_layout = (LinearLayout)findViewById(R.id.no_apply_service_layout);
		tips_image = (ImageView)findViewById(R.id.tips_image);
		no_apply_service_tips = (TextView)findViewById(R.id.no_apply_service_tips);
		service_type_layout = (LinearLayout)findViewById(R.id.service_type_layout);
		if(!is_real){
			service_type_layout.setVisibility(View.GONE);
		}
		return_reason_layout = (LinearLayout)findViewById(R.id.return_reason_layout);
		// Tapping the row or the reason field opens the same picker with the current labels. The
		// chosen label comes back through onActivityResult under the name return_reason.
		return_reason_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), SelectStringActivity.class);
				intent.putExtra("name", "return_reason");
				intent.putExtra("display", display);
				// Preselects the first label, not the reason currently shown.
				intent.putExtra("value", display[0]);
				startActivityForResult(intent, SelectStringActivity.SelectStringRequestCode);
			}
		});
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		return_type_rg = (RadioGroup)findViewById(R.id.return_type_rg);
		// Switching the return type swaps the reason list and resets the reason to its first
		// label, so a reason picked under another type never carries over. return_money and the
		// default case give the same three labels with type 0. return_goods_money and
		// exchange_goods share four labels and differ only in type, 1 versus 2.
		return_type_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.return_money:
					display = new String[3];
					display[0] = "商品漏发";
					display[1] = "未收到货";
					display[2] = "重新下单";
					orderReturnInfo.setReturn_type(0);
					// return_reason is looked up later in initView; this handler runs only on a
					// user change, after initView has finished.
					return_reason.setText(display[0]);
					orderReturnInfo.setReason(display[0]);
					break;

				case R.id.return_goods_money:
					display = new String[4];
					display[0] = "收到商品破损";
					display[1] = "商品错发";
					display[2] = "商品需要维修";
					display[3] = "商品质量问题";
					orderReturnInfo.setReturn_type(1);
					return_reason.setText(display[0]);
					orderReturnInfo.setReason(display[0]);
					break;
					
				case R.id.exchange_goods:
					display = new String[4];
					display[0] = "收到商品破损";
					display[1] = "商品错发";
					display[2] = "商品需要维修";
					display[3] = "商品质量问题";
					orderReturnInfo.setReturn_type(2);
					return_reason.setText(display[0]);
					orderReturnInfo.setReason(display[0]);
					break;

				default:
					display = new String[3];
					display[0] =  "商品漏发";
					display[1] =  "未收到货";
					display[2] =  "重新下单";
					orderReturnInfo.setReturn_type(0);
					return_reason.setText(display[0]);
					orderReturnInfo.setReason(display[0]);
					break;
				}
			}
		});
		
		return_note = (EditText)findViewById(R.id.return_note);
		// keep the parent from stealing touch events while scrolling inside the note field
		return_note.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Claiming the gesture on down and move lets the field scroll its own text, and
				// releasing it on up hands later gestures back to the parent. Returning false
				// keeps the normal EditText handling.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					v.getParent()
							.requestDisallowInterceptTouchEvent(true);
				} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		
		return_note.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Copies the whole note on every edit, so the object holds the field's current
				// text when it is submitted.
				orderReturnInfo.setNote(s.toString());
			}
		});
		
		return_reason = (EditText)findViewById(R.id.return_reason);
		return_reason.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), SelectStringActivity.class);
				intent.putExtra("name", "return_reason");
				intent.putExtra("display", display);
				intent.putExtra("value", display[0]);
				startActivityForResult(intent, SelectStringActivity.SelectStringRequestCode);
			}
		});
		// Sets the initial reason from the set chosen in initData, before any radio change.
		return_reason.setText(display[0]);
		orderReturnInfo.setReason(display[0]);
		// Runs last because its response handler shows or hides layouts that must already be
		// looked up.
		checkApplyReturn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Status 1 makes the post a real application rather than the availability check that
			// checkApplyReturn sends.
			orderReturnInfo.setStatus(1);
			applyReturnOrder();
			break;

		default:
			break;
		}
	}
	
	private void applyReturnOrder() {
		  // disableHtmlEscaping keeps characters such as <, > and & literal in the JSON text
		  // instead of writing them as unicode escapes.
		  GsonBuilder gb = new GsonBuilder();
		  gb.disableHtmlEscaping();
		  // An empty or null reason stops here with a toast, and nothing is sent.
		  if(StringUtils.isEmpty(orderReturnInfo.getReason())){
			  Toast.makeText(getCurrentActivity(),"申请原因不能为空", Toast.LENGTH_SHORT).show();
		  }else{
			  String json = gb.create().toJson(orderReturnInfo);
			  HttpTask httpTask = new HttpTask(getCurrentActivity()) {
				  public void onStart() {
				  }
	 
				  public void onEnd(HttpResult httpResult) {
					  if(httpResult !=null && httpResult.getJsonObject()!=null){
						  JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
						  int success =jSONObjectProxy.getIntOrNull("success"); 
						  String message =jSONObjectProxy.getStringOrNull("message"); 
						  // A success value of 0 means accepted: RESULT_OK goes back to the caller
						  // and the screen closes. Any other value shows the server's message and
						  // keeps the form open.
						  if (success == 0) { 
							  setResult(RESULT_OK);
							  finish();
						  }else{ 
							  Toast.makeText(ApplyReturnActivity.this, message, Toast.LENGTH_SHORT).show(); 
						  }
					  }
				  }
	 
				  public void onError(HttpError httpError) {
					  if(httpError != null){
						  // Only error code 101 produces a toast; any other error passes silently.
						  if(httpError.getErrorCode() == 101){
							  Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
						  }
					  }
				  }
	 
				  public void onProgress(int totalLen, int received) {
				  }
			  };
			  HttpSetting httpSetting = new HttpSetting();
			  httpSetting.setFunctionId("/order/applyReturnOrder/");
			  httpSetting.setUrl("https://mall.example");
			  httpSetting.setType(ConstHttpProp.TYPE_JSON);
			  httpSetting.setJsonParams(json);
			  httpSetting.setHttp_type(2);
			  httpTask.executes(new HttpSetting[] { httpSetting });
		  }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK, such as a cancelled picker, leaves the reason unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SelectStringActivity.SelectStringRequestCode:
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				// The name check skips results from pickers for other fields that share the same
				// request code.
				if ("return_reason".equals(name)) {
					return_reason.setText(value);
					orderReturnInfo.setReason(value);
				}
			}
		}
	}
	
	// a request with status 0 asks the server whether after-sales service can be applied for
	private void checkApplyReturn() {
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		// After the confirm button has set status 1, this check sends nothing.
		if(orderReturnInfo.getStatus() == 0){
		String json = gb.create().toJson(orderReturnInfo);
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			public void onStart() {
			}

			public void onEnd(HttpResult httpResult) {
				if(httpResult !=null && httpResult.getJsonObject()!=null){
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success =jSONObjectProxy.getIntOrNull("success"); 
					String message =jSONObjectProxy.getStringOrNull("message"); 
					// On success the form shows. Otherwise the tip panel shows the server message,
					// and the image is picked by matching known phrases in it; a message matching
					// none of them keeps the current image.
					if (success == 0) { 
						apply_service_layout.setVisibility(View.VISIBLE);
						no_apply_service_layout.setVisibility(View.GONE);
					} else{
						apply_service_layout.setVisibility(View.GONE);
						no_apply_service_layout.setVisibility(View.VISIBLE);
						no_apply_service_tips.setText(message);
						if(message!=null && message.contains("正在处理中")){
							tips_image.setImageDrawable(getResources().getDrawable(R.drawable.after_sales_apply));
						} else if(message!=null && message.contains("已处理完成")){
							tips_image.setImageDrawable(getResources().getDrawable(R.drawable.after_sales_success));
						} else if(message!=null && message.contains("错过了申请售后的时间段")){
							tips_image.setImageDrawable(getResources().getDrawable(R.drawable.after_sales_dateline));
						}
					}
				}
			}

			public void onError(HttpError httpError) {
				if(httpError != null){
					if(httpError.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onProgress(int totalLen, int received) {
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/order/applyReturnOrder/");
		httpSetting.setUrl("https://mall.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httpTask.executes(new HttpSetting[] { httpSetting });
		}
	}
}
