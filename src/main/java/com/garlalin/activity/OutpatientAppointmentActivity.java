/*
 * Lists doctors fetched from the server and opens the booking screen for the doctor the user taps;
 * the title bar's right button opens the appointment history. loadDoctorList runs once from
 * initView. On success it parses the data array with Gson into ExpertInfo objects and appends them
 * to the adapter.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AppointmentAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class OutpatientAppointmentActivity extends BaseActivity {
	/**
	 * Holds the doctor list. Items are only appended, never cleared, within this screen.
	 */
	private AppointmentAdapter adapter;
	private ListView doctor_list;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.outpatient_appointment_layout);
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.outpatient_appointment);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.appointment_history, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutpatientAppointmentActivity.this, AppointmentHistoryActivity.class);
				startActivity(intent);
			}
		});
		initView();
	}
	private void initView(){
		doctor_list = (ListView) findViewById(R.id.doctor_list);
		adapter = new AppointmentAdapter(this);
		doctor_list.setAdapter(adapter);
		doctor_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OutpatientAppointmentActivity.this, AppointmentPlusActivity.class);
				// The tapped doctor object is passed to the booking screen under the "info" key.
				intent.putExtra("info", adapter.getItem(position));
				startActivity(intent);
			}
		});
		// The list is loaded once, when the screen is created.
		loadDoctorList();
	}
	private void loadDoctorList(){
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					JSONObjectProxy jsonObject = httpResult.getJsonObject();
					if (jsonObject != null) {
						int success = jsonObject.getIntOrNull("success");						
						// Only a success value of 0 with a data array is handled. Any other reply
						// leaves the list empty without a message.
						if (success == 0) {
							JSONArrayPoxy dataArr = jsonObject.getJSONArrayOrNull("data");
							if(dataArr != null){
								Gson gson = new Gson();
								List<ExpertInfo> doctors = gson.fromJson(dataArr.toString(), new
										TypeToken<List<ExpertInfo>>() {
								}.getType());		
								// A null or empty parsed list is skipped, so addData only ever
								// receives at least one doctor.
								if(doctors != null && doctors.size()>0){
									adapter.addData(doctors);
								}
								
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 shows a toast; every other error is silent.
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
		httpsetting.setFunctionId("/doctors/infolist");
		httpsetting.setUrl("https://portal.medservice.example/api/v4/");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpsetting);
	}
}
