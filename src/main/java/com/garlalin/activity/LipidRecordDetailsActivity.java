/*
 * Shows one LipidRecord passed in the "LIPID_RECORD" extra: its value, a coloured circle chosen by
 * level, date and time, remark, and source with an icon. The delete button opens a confirmation
 * dialog. Confirming sends a request keyed by the record's id, and a success reply finishes the
 * screen with RESULT_OK and the extra option=DELETE so the caller can drop the entry.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.LipidRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.SimpleDateFormat;

public class LipidRecordDetailsActivity extends BaseActivity{
	private RelativeLayout rel_high_logo;
	private TextView tex_high_logo;
	private TextView tex_date;
	private TextView tex_time;
	private EditText tex_remarks;
	private Button delete;
	/**
	 * The pattern has a single space between date and time, which is what lets initData split the
	 * formatted timestamp into exactly two parts.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private LipidRecord record;
	private TextView lipid_source;
	private int monitor_id;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.lipid_record_details_layout);
		
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.lipid_records);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the extra is absent, record is null and initData leaves every view as the layout
		// defines it.
		record = (LipidRecord) getIntent().getSerializableExtra("LIPID_RECORD");
		monitor_id = getIntent().getIntExtra("monitor_id", 0);
		// initView must come first, because initData writes into the views it looks up.
		initView();
		initData();
		
	}

	private void initView() {
		rel_high_logo = (RelativeLayout) findViewById(R.id.rel_high_logo);
		tex_high_logo = (TextView) findViewById(R.id.tex_high_logo);
		tex_date = (TextView) findViewById(R.id.tex_date);
		tex_time = (TextView) findViewById(R.id.tex_time);
		tex_remarks = (EditText) findViewById(R.id.tex_remarks);
		lipid_source = (TextView) findViewById(R.id.lipid_source);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog();
				
			}
		});
		
	}
	
	private void initData() {
		if(record != null){
			tex_high_logo.setText(String.valueOf(record.getHdlc()));
			// Any level other than 2 or 0 gets the normal background.
			if (record.getLevel() == 2) {
				rel_high_logo.setBackgroundResource(R.drawable.high_level_circle);// 高血脂
			}else if(record.getLevel() == 0){
				rel_high_logo.setBackgroundResource(R.drawable.low_level_circle);// 低血脂
			}else{
				rel_high_logo.setBackgroundResource(R.drawable.normal_level_circle);// 正常血脂
			}
			// With the pattern above, the formatted string "date time" splits into the date at
			// index 0 and the time at index 1.
			String[] time = record.getTimeStamp(sdf).split(" ");			
			tex_date.setText(time[0]);
			tex_time.setText(time[1]);
			// A null or empty comment shows as an empty field.
			if(record.getComment() != null && !"".equals(record.getComment())){
				tex_remarks.setText(record.getComment());
			}else{
				tex_remarks.setText("");
			}
			// Source 0 gets the device-sync label and automatic icon, and every other source gets
			// the manual label. setCompoundDrawables draws only drawables whose bounds are set, so
			// each icon is sized to its minimum width and height first.
			if(record.getSource() == 0){
				lipid_source.setText("设备同步");// 来源
				Drawable top=getResources().getDrawable(R.drawable.icon_auto);
				top.setBounds(0, 0, top.getMinimumWidth(),top.getMinimumHeight()); 
				lipid_source.setCompoundDrawables(top,null ,null, null);
			}else{
				lipid_source.setText("手动输入");// 来源
				Drawable top=getResources().getDrawable(R.drawable.edit_icon_gray);
				top.setBounds(0, 0, top.getMinimumWidth(),top.getMinimumHeight()); 
				lipid_source.setCompoundDrawables(top,null ,null, null);
			}
		}
		
	}
	
	private void mToast(String str) {
		Toast.makeText(this, str, 3).show();
	}
	
	/**
	 * 删除对话框
	 */
	private void showDeleteDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		// The dialog is shown before its window content is replaced, so the custom layout goes in
		// after the AlertDialog has built its own layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除当前记录？");

		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		// 监听删除
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes as soon as the request starts, whatever the outcome.
				deleteGlucose(record);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Clearing these flags lets the dialog window receive input-method focus, and the keyboard
		// is then requested visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	/**
	 * 删除数据
	 */
	public void deleteGlucose(final LipidRecord record) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int finish, int total) {
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = result.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					String message = jsonObjectProxy.getStringOrNull("message");
					// A success value of 0 means the server deleted the record; otherwise the
					// server's message is shown and the screen stays open.
					if (0 == success) {
						mToast("删除成功！");
						Intent intent = new Intent();
						intent.putExtra("option", "DELETE");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						mToast(message);
					}
				}

			}

		};
		HttpSetting httpSetting = new HttpSetting();
		// The record id is appended to the function id; for example id 42 gives "blood_fats/42".
		httpSetting.setFunctionId("blood_fats"
				+ "/" + record.getId());
		httpSetting.setUrl("https://api.records-service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(4);
		httpTask.executes(httpSetting);
	}
	
}
