/*
 * Shows a clinic introduction as HTML in a web view. It uses the "content" extra when one is
 * given, and otherwise the description of the clinic stored locally for the current patient id.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.view.ProgressWebView;

/**
 * 诊所介绍：显示调用方传来的介绍 "content"（HTML 文本）；没有传时显示本地保存的诊所的介绍。
 */
public class ClinicIntroductionActivity extends BaseActivity {

	private ProgressWebView clinic_introduction_content;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.clinic_introduction_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("诊所介绍");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String content = getIntent().getStringExtra("content");
		// Only a missing extra triggers the lookup; an empty string is shown as it is.
		if (content == null) {
			ClinicInfo clinic = ClinicDBHelper.getClinic(getPatient_id(), this);
			if (clinic != null) {
				content = clinic.getDescription();
			}
		}
		clinic_introduction_content = (ProgressWebView) findViewById(R.id.clinic_introduction_content);
		clinic_introduction_content.getSettings().setSupportZoom(false);
		// A null content, from no extra and no stored clinic, loads an empty page instead of
		// failing.
		clinic_introduction_content.loadDataWithBaseURL(null, content == null ? "" : content, "text/html",
				"utf-8", null);
	}
}
