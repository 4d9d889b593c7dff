/*
 * Shows the user's clinic: doctor name, hospital and portrait, plus entries to the clinic
 * introduction, its experts and a VIP page. On every resume it reads the user profile and the
 * clinic record from the local databases. Only when one is absent does it fetch it from the server
 * (/myself or /clinic), store it and read it back. The user's status decides which experts screen
 * opens, and the clinic record supplies the text and URL the other two entries pass on. userInfo
 * and clinicInfo are filled asynchronously, so taps made before they arrive do little or nothing.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ImageControlHelp;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

public class ClinicActivity extends BaseActivity {

	private CircularImage doctor_portrait;
	private TextView doctor_name;
	private TextView clinic_workplace;
	private LinearLayout clinic_introduction;
	private LinearLayout clinic_experts;
	private LinearLayout vip_service;
	/**
	 * Holds the clinic description for the introduction screen; it stays null until setView has
	 * run.
	 */
	private String description;
	private ClinicInfo clinicInfo;
	private UserProfileInfo userInfo;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.clinic_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.clinic);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		doctor_portrait = (CircularImage) findViewById(R.id.doctor_portrait);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		clinic_workplace = (TextView) findViewById(R.id.clinic_workplace);
		clinic_introduction = (LinearLayout) findViewById(R.id.clinic_introduction);
		clinic_introduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClinicActivity.this,
						ClinicIntroductionActivity.class);
				// If the clinic is not yet loaded, this extra is null.
				intent.putExtra("content", description);
				startActivity(intent);
			}
		});

		clinic_experts = (LinearLayout) findViewById(R.id.clinic_experts);
		clinic_experts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Status "default_binded" opens ClinicListActivity and "real_binded" opens
				// ClinicExpertsListActivity. Any other status, or a profile not yet loaded, makes
				// the tap do nothing.
				if (userInfo != null
						&& userInfo
								.getStatus()
								.equals("default_binded")) {
					Intent intent = new Intent(ClinicActivity.this,
							ClinicListActivity.class);
					startActivity(intent);
				} else if (userInfo != null
						&& userInfo.getStatus().equals(
								"real_binded")) {
					Intent intent = new Intent(ClinicActivity.this,
							ClinicExpertsListActivity.class);
					startActivity(intent);
				}
			}
		});

		vip_service = (LinearLayout) findViewById(R.id.vip_service);
		vip_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps made before the clinic record exists are ignored without a message.
				if (clinicInfo != null) {
					// The URL must be non-null, non-blank and start with "http" after trimming;
					// otherwise a toast reports a bad address. The untrimmed value is the one
					// passed on.
					if (clinicInfo.getVip_url() != null
							&& !clinicInfo.getVip_url().trim().equals("")
							&& clinicInfo.getVip_url().trim().startsWith("http")) {
						Intent intent = new Intent(ClinicActivity.this,
								VIPServiceActivity.class);
						intent.putExtra("url", clinicInfo.getVip_url());
						startActivity(intent);
					} else {
						Toast.makeText(ClinicActivity.this, "url 地址错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Needs clinicInfo to be set. It fills the header views, loads the portrait from logo_url and
	 * keeps the description for the introduction entry.
	 */
	private void setView() {
		doctor_name.setText(clinicInfo.getName());
		clinic_workplace.setText(clinicInfo.getHospital());
		ImageControlHelp imageControlHelp = new ImageControlHelp(this);
		imageControlHelp.showImage(doctor_portrait, clinicInfo.getLogo_url());
		description = clinicInfo.getDescription();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local data is read again on every resume, so changes stored by other screens show up
		// when returning here.
		userInfo = UserDBHelper.getUser(getUser_name(), this);
		if (userInfo == null) {
			// The profile request runs in the background, and userInfo is set only when it
			// completes.
			loadUserProfile();
		}
		clinicInfo = ClinicDBHelper.getClinic(getUser_name(),
				getCurrentActivity());
		if (clinicInfo != null) {
			setView();
		} else {
			// Only a missing local clinic record triggers a network fetch; a stored record is
			// shown as is.
			loadClinicInfo();
		}
	}

	private void loadUserProfile() {
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (null != httpResult && null != httpResult.getJsonObject()) {

					JSONObjectProxy jsonObjectProxy = httpResult
							.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jsonObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							// Gson maps the data object onto UserProfileInfo by field name.
							UserProfileInfo info = gson
									.fromJson(
											data.toString(),
											new TypeToken<UserProfileInfo>() {
											}.getType());
							if (info != null) {
								UserDBHelper.insertUser(info,
										ClinicActivity.this);
								// The stored row is read back instead of keeping the parsed
								// object, so userInfo matches what getUser returns on the next
								// resume.
								userInfo = UserDBHelper
										.getUser(getUser_name(), ClinicActivity.this);
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onProgress(int progress, int flag) {
			}
		};

		// This request shows no progress bar, while the clinic request leaves this setting
		// untouched.
		httpTask.setShow_progressbar(false);

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/myself");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	private void loadClinicInfo() {
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (null != httpResult && null != httpResult.getJsonObject()) {
					JSONObjectProxy jsonObjectProxy = httpResult
							.getJsonObject();

					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jsonObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							ClinicInfo info = gson.fromJson(data.toString(),
									new TypeToken<ClinicInfo>() {
									}.getType());

							if (info != null) {
								// The current user name is set before the insert because getClinic
								// looks the record up by user name.
								info.setUser_name(getUser_name());
								ClinicDBHelper.insertClinic(info, ClinicActivity.this);
								// Reading back from the database and then calling setView keeps
								// the screen in line with the stored record.
								clinicInfo = ClinicDBHelper.getClinic(
										getUser_name(), getCurrentActivity());
								setView();
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onProgress(int progress, int flag) {
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/clinic");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
}
