/*
 * Shows one clinic's header (logo, name, hospital, description) and the list of its doctors,
 * fetched once from the server. init reads the clinic from the intent, then fills or hides the
 * header, then attaches the adapter, and finally calls loadExperts. The callback of loadExperts
 * parses the "data" array and passes row objects to that same adapter. The clinic id in the
 * request comes from the parcelled clinic when one is present, and otherwise from the "clinic_id"
 * extra.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ClinicExpertPreviewAdapter;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.ExpertMultiContentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊所医生预览：诊所（"clinic" 或只给 "clinic_id"）的简介和它的医生，每行四位；点医生头像进入医生主页。
 */
public class ClinicExpertPreviewActivity extends BaseActivity {

	/**
	 * Null when the caller passed only an id; then the header stays hidden and the title falls
	 * back to a fixed text.
	 */
	private ClinicInfo clinic;
	/**
	 * Defaults to 0 when neither extra is given, and the request is still sent with that id.
	 */
	private int clinic_id;
	/**
	 * Created in init before loadExperts runs, so the async callback can always call setData on
	 * it.
	 */
	private ClinicExpertPreviewAdapter adapter;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.clinic_expert_preview_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		clinic = getIntent().getParcelableExtra("clinic");
		// An id extra is ignored whenever a clinic object is present.
		clinic_id = clinic != null ? clinic.getId() : getIntent().getIntExtra("clinic_id", 0);
		setTitleText(clinic != null && clinic.getName() != null ? clinic.getName() : "诊所医生");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View clinic_info_layout = findViewById(R.id.clinic_info_layout);
		if (clinic != null) {
			ImageView clinic_logo = (ImageView) findViewById(R.id.clinic_logo);
			Glide.with(this).load(clinic.getLogo_url()).placeholder(R.drawable.default_user_photo).into(clinic_logo);
			((TextView) findViewById(R.id.clinic_name)).setText(clinic.getName());
			((TextView) findViewById(R.id.clinic_hospital)).setText(clinic.getHospital());
			((TextView) findViewById(R.id.clinic_description)).setText(clinic.getDescription());
		} else {
			// Without a clinic object there is nothing to fill, so the whole header block is
			// removed from the layout.
			clinic_info_layout.setVisibility(View.GONE);
		}
		ListView clinic_expert_list = (ListView) findViewById(R.id.clinic_expert_list);
		adapter = new ClinicExpertPreviewAdapter(this);
		clinic_expert_list.setAdapter(adapter);
		loadExperts();
	}

	/**
	 * Requests only the first page; no later page is requested anywhere in this activity.
	 */
	private void loadExperts() {
		HttpTask task = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A missing result or body ends silently and leaves the list as it was.
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy json = httpResult.getJsonObject();
				Integer success = json.getIntOrNull("success");
				// success is 0 on success; any other value, including a missing field, shows the
				// server's message instead.
				if (success != null && success == 0) {
					JSONArrayPoxy array = json.getJSONArrayOrNull("data");
					if (array != null) {
						List<ExpertInfo> experts = new Gson().fromJson(array.toString(),
								new TypeToken<List<ExpertInfo>>() {
								}.getType());
						// Regroups the flat expert list into row objects for the adapter; if that
						// yields null, the list is left unchanged.
						ArrayList<ExpertMultiContentInfo> rows = ExpertMultiContentInfo.tolist(experts);
						if (rows != null) {
							adapter.setData(rows);
						}
					}
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 shows a toast; other errors are ignored.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		task.setShow_progressbar(true);
		HttpSetting set = new HttpSetting();
		set.setFunctionId("/clinic/" + clinic_id + "/doctors?page=1");
		set.setUrl("https://work.service.example/api/v4/");
		set.setType(ConstHttpProp.TYPE_JSON);
		task.executes(set);
	}
}
