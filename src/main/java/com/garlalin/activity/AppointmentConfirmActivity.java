/*
 * Shows a summary of a chosen doctor appointment and books it when confirmed. The expert, time
 * slot and description arrive as intent extras, and the patient name is read from the local user
 * database by patient id. Confirming posts the description to a path built from the doctor id and
 * time-slot id. On success it returns RESULT_OK to the caller and closes.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.AppointmentTimeInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentConfirmActivity extends BaseActivity {
	
	private ExpertInfo expertInfo;
	private AppointmentTimeInfo appointmentTimeInfo;
	private TextView patient,doctor,hospital,visiting_time,reservation_type,reservation_fee;
	private Button ok;
	private String diease_description;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.appointment_confirm_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Both parcelables are dereferenced without checks in initView and bookings, so callers
		// must supply them.
		expertInfo = (ExpertInfo)getIntent().getParcelableExtra("expertInfo");
		appointmentTimeInfo = (AppointmentTimeInfo)getIntent().getParcelableExtra("appointmentTimeInfo");
		diease_description = getIntent().getStringExtra("diease_description");
		setTitleText(R.string.appointment_confirm);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	
	private void initView(){
		// A missing user leaves the patient field showing the layout's default text.
		UserProfileInfo mUserProfileInfo = UserDBHelper.getUser(getPatient_id(),getCurrentActivity());
		patient = (TextView)findViewById(R.id.patient);
		if(mUserProfileInfo != null){
			patient.setText(mUserProfileInfo.getName());
		}
		hospital = (TextView)findViewById(R.id.hospital);
		hospital.setText(expertInfo.getHospital());
		doctor = (TextView)findViewById(R.id.doctor);
		doctor.setText(expertInfo.getName());
		visiting_time = (TextView)findViewById(R.id.visiting_time);
		visiting_time.setText(appointmentTimeInfo.getDate());
		reservation_type = (TextView)findViewById(R.id.reservation_type);
		reservation_type.setText(appointmentTimeInfo.getType());
		reservation_fee = (TextView)findViewById(R.id.reservation_fee);
		// Concatenation turns the price into text whatever its type; an int passed straight to
		// setText would be read as a resource id.
		reservation_fee.setText(""+appointmentTimeInfo.getPrice());
		ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bookings();
			}
		});
	}
	
	  private void bookings()
	  {
	    // The body nests the description under booking, as in {"booking":{"description":"..."}}. A
	    // null description leaves the key out, since JSONObject.put with a null value removes the
	    // key.
	    JSONObject json = new JSONObject();
	    JSONObject sub_json = new JSONObject();
	    try {
	    	sub_json.put("description", diease_description);
	    	json.put("booking", sub_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    HttpTask httpTask = new HttpTask(this)
	    {
	      @Override
		public void onStart()
	      {
	      }

	      @Override
		public void onEnd(HttpResult httpResult)
	      {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					// success 0 means booked, and an empty intent goes back with RESULT_OK. Any
					// other value shows the server message and keeps the screen open.
					if (success == 0) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(AppointmentConfirmActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				}
	      }

	      @Override
		public void onError(HttpError httpError)
	      {
	    	  if(httpError != null){
	    		  // Only error code 101 shows a toast; other errors are ignored.
	    		  if(httpError.getErrorCode() == 101){
	    			  Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
	    		  }
	    	  }
	      }

		@Override
		public void onProgress(int totalLen, int received) {
		}
	    };
	    HttpSetting httpSetting = new HttpSetting();
			// For example, doctor 7 and slot 42 give doctors/7/time_slots/42/bookings, which is
			// joined to the base URL below.
			httpSetting.setFunctionId("doctors/"
					+ expertInfo.getId() + "/time_slots/" + appointmentTimeInfo.getId()
					+ "/bookings");
			httpSetting.setUrl("https://api.example/api/v4/");
			httpSetting.setType(ConstHttpProp.TYPE_JSON);
			httpSetting.setJsonParams(json.toString());
			httpSetting.setHttp_type(2);
	    httpTask.executes(new HttpSetting[] { httpSetting });
	  }
}
