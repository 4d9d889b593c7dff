/*
 * Lets the user type a weight by hand, checks it, and saves it as a record with source 1, so
 * WeightInfoActivity shows it without a body-composition analysis. The text watcher trims input to
 * one decimal while typing. check() accepts only a number from 0 to 250, and save() fills in
 * height, sex and age from the "WEIGHT_USER" preference when present. After saving it opens
 * WeightInfoActivity on that record in detail mode and closes itself.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.WeightInfo;
import com.garlalin.bean.WeightUser;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.tool.StringUtils;

import java.util.Date;

public class WeightInputActivity extends BaseActivity {
	public static final int ADD_SIGN=3;
	private InputMethodManager manager=null;
	private EditText weight_value;
	private int monitor_id;
	private String hint = "请输入";

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.weight_input_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		setTitleText("体重测量");
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		initView();
		setTitleBtnRight(R.string.save, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					// The save button is disabled before saving, so a second tap cannot store the
					// same entry twice.
					setTitleBtnRightEnablity(false);
					hideKeyboard();
					save();
				}
			}
		});
		monitor_id = getIntent().getIntExtra("monitor_id", 0);
	}

	private void initView() {
		weight_value=(EditText) findViewById(R.id.weight_value);
		weight_value.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 只保留一位小数
				String value=s.toString().trim();
				// Drops digits past the first one after the point: "72.456" has its point at index
				// 2, 2 + 2 = 4 < 6, so it becomes "72.4". Setting the text fires this listener
				// again, but then index + 2 equals the length and nothing changes.
				if (value.contains(".")) {
					int index = value.indexOf(".");
					if (index + 2 < value.length()) {
						StringBuilder sb = new StringBuilder();
						sb.append(value.subSequence(0, index + 2));
						value = sb.toString();
						weight_value.setText(value);
						// Moves the caret to the end, since replacing the text would otherwise
						// leave it elsewhere.
						weight_value.setSelection(value.length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void mToast(String msg) {
		Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	private boolean check() {
		if (StringUtils.isEmpty(weight_value.getText().toString().trim())) {
			mToast("体重值不能为空！");
			weight_value.requestFocus();
			return false;
		}else{
			try{
				float weight=Float.parseFloat(weight_value.getText().toString().trim());
				// Both bounds are inclusive, so 0 and 250 pass.
				if(weight<0||weight>250){
					mToast("请输入体重在0-250范围内！");
					weight_value.requestFocus();
					return false;
				}
			}catch (NumberFormatException e) {
				mToast("请正确填写正常的体重值！");
				return false;
			}
			
		}
		return true;
	}
	private void save() {
		WeightInfo weightInfo=new WeightInfo();
		weightInfo.setWeight(Float.parseFloat(weight_value.getText().toString().trim()));
		weightInfo.setSource(1);
		weightInfo.setTimestamp(new Date().getTime());
		// The patient id string has to be numeric, or Integer.parseInt throws here.
		weightInfo.setPatient_id(Integer.parseInt(getPatient_id()));
		String weight_user=getStringFromPreference("WEIGHT_USER", null);
		Gson gson = new Gson();
		if(weight_user!=null){
			WeightUser weightUser = gson.fromJson(weight_user, WeightUser.class);
			if(weightUser!=null){
				// The mask keeps the low eight bits, so height and age land in 0 to 255.
				weightInfo.setHeight(weightUser.getHeight() & 0xff);
				weightInfo.setSex(weightUser.getSex());
				weightInfo.setAge(weightUser.getAge() & 0xff);
			}
		}
		WeightInfoDB.save(weightInfo,getCurrentActivity());
		Intent intent = new Intent(getCurrentActivity(), WeightInfoActivity.class);
		intent.putExtra("WEIGHT_INFO", weightInfo);
		intent.putExtra("DETAIL_PAGE",true);
		startActivity(intent);
		// Closing the input screen means Back from the detail screen skips the form.
		finish();
	}

	private void hideKeyboard() {
		// The keyboard is only hidden when something has focus, because the focused view's window
		// token is required.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
