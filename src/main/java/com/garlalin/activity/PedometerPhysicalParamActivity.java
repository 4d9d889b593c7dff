/*
 * Edits the pedometer height, weight and target steps stored in today's local record for the
 * current patient. initView fills the fields from that record if it exists. Save runs check(),
 * then loads or creates today's record, writes the three raw strings, updates the database and
 * returns to PedometerActivity. All three fields must be non-empty to save.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.StringUtils;

public class PedometerPhysicalParamActivity extends BaseActivity {
	private EditText pedometer_height, pedometer_weight, target_step;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.pedometer_physical_param_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("体格资料");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					PedometerUserProfileInfo info = PedometerUserDBHelper
							.getUserCurrentDayRecord(getPatient_id(), getCurrentActivity());
					// With no record for today, a new one is created with the pedometer switch on
					// and a sport date from DateUtil.getMornigEightInMillis().
					if (info == null) {
						info = new PedometerUserProfileInfo();
						info.setPedometer_switch(true);
						info.setSport_date(DateUtil.getMornigEightInMillis());
					}
					info.setPatient_id(getPatient_id());
					// Values are stored as typed text; check() only rejects empty fields, not
					// non-numeric ones.
					info.setHeight(pedometer_height.getText().toString());
					info.setWeight(pedometer_weight.getText().toString());
					info.setTarget_footsteps(target_step.getText().toString());
					PedometerUserDBHelper.updateUser(info,
							getCurrentActivity());
					setResult();
				}
			}

		});
		initView();
	}

	private void setResult() {
		Intent intent = new Intent(this, PedometerActivity.class);
		// CLEAR_TOP finishes the activities above an existing PedometerActivity, including this
		// screen, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
	private void initView() {
		pedometer_height = (EditText) findViewById(R.id.pedometer_height);
		pedometer_weight = (EditText) findViewById(R.id.pedometer_weight);
		target_step = (EditText) findViewById(R.id.target_step);
		PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(
				getCurrentActivity().getPatient_id(), getCurrentActivity());
		// With no record for today, the fields stay empty.
		if (info != null) {
			pedometer_height.setText(StringUtils.isEmpty(info.getHeight()) ? ""
					: info.getHeight());
			pedometer_weight.setText(StringUtils.isEmpty(info.getWeight()) ? ""
					: info.getWeight());
			target_step
					.setText(StringUtils.isEmpty(info.getTarget_footsteps()) ? ""
							: info.getTarget_footsteps());

		}
	}

	private boolean check() {
		boolean isflag = false;

		// Fields are checked in order height, weight, target steps. Only the first empty one is
		// reported.
		if (StringUtils.isEmpty(pedometer_height.getText())) {
			Toast.makeText(getCurrentActivity(), "请填写身高", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(pedometer_weight.getText())) {
			Toast.makeText(getCurrentActivity(), "请填写体重", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(target_step.getText())) {
			Toast.makeText(getCurrentActivity(), "请填写目标步数",
					Toast.LENGTH_SHORT).show();
		} else {
			isflag = true;
		}
		return isflag;
	}
}
