/*
 * Lets the user bind to an expert with a scanned or typed card code, or skip binding, and then
 * routes them to the main screen or to login. The scan button opens a chooser dialog that launches
 * either the QR scanner or the manual input screen, both with request code Expert. A returned code
 * is posted by bindExpert; gift titles in the reply open GiftReceiveActivity with request code
 * Gift, and an empty list triggers loadUserProfile instead. The title back button, the skip button
 * and the hardware back key all go through skip(), which marks the user as default-bound. to_login
 * wipes local user data whenever the profile reload does not yield a usable user.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreBindingExpertActivity extends BaseActivity{

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a scanner or
	 * input result (11) from the gift screen returning (13).
	 */
	private static final int Expert =11;
	private static final int Gift =13;
	private Button scan_qr_code;
	private Button skip;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.expert_pre_bind_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.registration_code_sweep);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		initView();
	}
	
	private void initView() {
		scan_qr_code = (Button) findViewById(R.id.scan_qr_code);
		skip = (Button) findViewById(R.id.skip);
		scan_qr_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showDialog();
			}
		});
		skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
	}


	private void skip() {
		// Posts to /myself/skip_bind with no body; on success 0 the local user becomes
		// "default_binded" and MainActivity replaces this screen, otherwise the server message is
		// toasted and the user stays here.
		HttpTask task =new HttpTask(getCurrentActivity()){

			@Override
			public void onStart() { }

			@Override
			public void onEnd(HttpResult httpResult) {
				if(httpResult != null&& httpResult.getJsonObject()!=null){
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					int ret = jsonObject.getIntOrNull("success");
					String msg =jsonObject.getStringOrNull("message");
					if(ret == 0){
						// The status is written back to the local user row found by the current
						// patient id, so the binding state is stored on the device and not only on
						// the server.
						UserProfileInfo user = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
						user.setStatus("default_binded");
						UserDBHelper.updateUser(user, getCurrentActivity());
						Intent intent = new Intent(PreBindingExpertActivity.this,MainActivity.class);
						startActivity(intent);
						PreBindingExpertActivity.this.finish();
					}else{
						Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();;
					}
				}else{
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) { }

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 shows a toast; any other failure leaves the screen silently
				// unchanged.
				if(httpError!=null&&httpError.getErrorCode() == 101){
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		HttpSetting setting =new HttpSetting();
		setting.setFunctionId("/myself/skip_bind");
		setting.setUrl("https://service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task.executes(setting);
	}

	/**
	 * Sends the scanned or typed code as "busicard_sn" to /myself/bind_doctor.
	 */
	private void bindExpert(String qcode) {
		JSONObject json = new JSONObject();
		try {
			json.put("busicard_sn", qcode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpTask task =new HttpTask(getCurrentActivity()){

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if(httpResult != null && httpResult.getJsonObject()!=null){
					JSONObjectProxy jsonObject =httpResult.getJsonObject();
					int ret = jsonObject.getIntOrNull("success");
					String msg =jsonObject.getStringOrNull("message");
					// Success 0 marks the local user "real_binded" before the gift list is
					// examined, so the status is saved even if later steps go to login.
					if(ret ==0){
						UserProfileInfo user = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
						user.setStatus("real_binded");
						UserDBHelper.updateUser(user, getCurrentActivity());
						// Each entry of "data" contributes its "title"; an entry that cannot be
						// read as an object is logged and skipped. For example, three entries
						// whose second is unreadable give two titles, and the gift screen still
						// opens.
						JSONArrayPoxy arr = jsonObject.getJSONArrayOrNull("data");
						ArrayList<String> values = new ArrayList<String>();
						if(arr!=null&& arr.length()>0){
							JSONObjectProxy jsonInner =null;
							int k = arr.length();
							for(int i=0;i<k;i++){
								jsonInner=null;
								try {
									jsonInner =arr.getJSONObject(i);
									String title =jsonInner.getStringOrNull("title");
									values.add(title);
								} catch (JSONException e) {
									Log.e("RemindContentInfo tolist", e.toString());
								}
							}
							// MainActivity is not started here; it is opened in onActivityResult
							// once the gift screen returns RESULT_OK.
							Intent intent =new Intent(getCurrentActivity(),GiftReceiveActivity.class);
							intent.putExtra("values", values);
							startActivityForResult(intent, Gift);
						} else{
							// A missing or empty gift list reloads the profile, which then decides
							// between the main screen and login.
							loadUserProfile();
						}
					}else{
						Toast.makeText(getCurrentActivity(),msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError httpError) {
				// Unlike skip, every error here shows the network toast, whatever its code.
				Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			
		};
		HttpSetting setting = new HttpSetting();
		setting.setJsonParams(json.toString());
		setting.setFunctionId("/myself/bind_doctor");
		setting.setUrl("https://service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled scan, cancelled input or cancelled gift screen
		// leaves the user on this page; super is called in every case.
		if (resultCode == RESULT_OK) {
			if(requestCode == Expert){
				String type = data.getStringExtra("SCAN_RESULT_FORMAT");
				String qcode= null;
				if("input".equals(type)){   //如果是有别的地方得到的条形码，则指定其SCAN_RESULT_FORMAT 为input
					qcode=data.getStringExtra("SCAN_RESULT");
				}else{
					qcode=data.getStringExtra("SCAN_RESULT");
				}
				
				// A result without SCAN_RESULT sends no bind request.
				if(qcode!=null){
					bindExpert(qcode);
				}
			}else if(requestCode == Gift){
				Intent intent =new Intent(PreBindingExpertActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showDialog() {
		// The dialog is shown before its window content is replaced with the chooser layout, and
		// the two buttons are looked up in that window.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_select_layout);
		Button scan_code = (Button) window.findViewById(R.id.scan_code);
		Button input_code = (Button) window.findViewById(R.id.input_code);
		scan_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), CaptureActivity.class);
				intent.putExtra("scan_type", "weixing");
				intent.setAction("com.google.zxing.client.android.SCAN");// 二维码扫描
				// Scanner and manual input both use request code Expert, so their results take the
				// same path in onActivityResult; the dialog is dismissed after launching.
				startActivityForResult(intent, Expert);
				dlg.dismiss();
			}
		});
		input_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getCurrentActivity(),BarcodeInputActivity.class);
				startActivityForResult(intent, Expert);
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and use the soft keyboard, and
		// the input mode asks for the keyboard to be visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

    /**
     * Fetches "myself" without a progress bar and parses "data" with Gson. Only a user whose
     * easemob account is non-blank is inserted locally and sent to MainActivity; a null result,
     * non-zero success, missing data, null user or blank account (for example "  ", which trims to
     * "") all go to to_login.
     */
    private void loadUserProfile() {
    	
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonobj = result.getJsonObject();
					int ret = jsonobj.getIntOrNull("success");
					if (ret == 0) {
						JSONObjectProxy arrays = jsonobj.getJSONObjectOrNull("data");
						if (arrays != null) {
							Gson gson = new Gson();
							UserProfileInfo user = gson.fromJson(arrays.toString(), new TypeToken<UserProfileInfo>() {
							}.getType());
							if (user != null) {
								if(user.getEasemob_account() != null && !user.getEasemob_account().trim().equals("")){
									UserDBHelper.insertUser(user, PreBindingExpertActivity.this);
									Intent intent = new Intent(PreBindingExpertActivity.this, MainActivity.class);
									startActivity(intent);
									PreBindingExpertActivity.this.finish();
								}else{
									to_login();
								}
							} else {
								to_login();
							}
						} else {
							to_login();
						}
					}else{
						to_login();
					}
				}else{
					to_login();
				}
			}
			@Override
			public void onProgress(int progress, int max) {
				
			}

			@Override
			public void onError(HttpError error) {
				// A network error does not log the user out; it only shows a toast for code 101
				// and leaves the screen as is.
				if(error!=null&&error.getErrorCode() == 101){
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}

			}
		};
        task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("myself");
		setting.setUrl("https://service.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.executes(setting);
	}
    
    /**
     * Clears the user, device, clinic, expert and cart tables, resets chat unread counts, sets
     * user_id to 0 and token to "" in the "androidClient" preferences, zeroes the cart badge, then
     * opens LoginActivity and finishes.
     */
    private void to_login(){
		UserDBHelper.delAll(PreBindingExpertActivity.this);
		DeviceDBHelper.delAllDevice(PreBindingExpertActivity.this);
		ClinicDBHelper.delAll(PreBindingExpertActivity.this);
		ExpertDBHelper.delAllExpert(PreBindingExpertActivity.this);
		EMChatManager.getInstance().resetAllUnreadMsgCount();
		CartInfoDBHelper.delAllCart(PreBindingExpertActivity.this);
		
		SharedPreferences sharedPreferences = getCurrentActivity().getSharedPreferences("androidClient", MODE_PRIVATE);
		sharedPreferences.edit().putInt("user_id", 0).commit();
		sharedPreferences.edit().putString("token", "").commit();
		setShoppingCarNum(0);
		
		Intent intent = new Intent(PreBindingExpertActivity.this, LoginActivity.class);
		startActivity(intent);
		PreBindingExpertActivity.this.finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to skip(), so this screen closes only after the skip request
		// succeeds.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			skip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
