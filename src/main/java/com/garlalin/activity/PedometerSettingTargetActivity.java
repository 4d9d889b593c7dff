/*
 * Edits the daily step target. The field is prefilled from today's local record. Save accepts only
 * a non-empty whole number of at least 1. It stores the trimmed text in today's record when one
 * exists, always stores it in a preference keyed by patient id, and then brings PedometerActivity
 * back to the top of the task.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.tool.StringUtils;

public class PedometerSettingTargetActivity extends BaseActivity {
    private EditText target_step;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.pedometer_setting_target_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitleText("目标步数");
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.save, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()) {
                    PedometerUserProfileInfo profile_info = PedometerUserDBHelper
                            .getUserCurrentDayRecord(getPatient_id(),
                                    getCurrentActivity());
                    String step_target=target_step.getText().toString().trim();
                    if (profile_info != null) {
                        profile_info.setTarget_footsteps(step_target);
                    }
                    // The preference key ends with the patient id, so each patient keeps a
                    // separate target. It is written even when there is no record for today.
                    putStringToPreference("pedometer_target_step"+getPatient_id(),step_target);
                    if (profile_info != null) {
                        PedometerUserDBHelper.updateUser(profile_info,
                                getCurrentActivity());
                    }
                    setResult();
                }
            }
        });

        initView();

    }

    private void setResult() {
        Intent intent = new Intent(this, PedometerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initView() {
        target_step = (EditText) findViewById(R.id.target_step);
        PedometerUserProfileInfo profile_info = PedometerUserDBHelper
                .getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
                        getCurrentActivity());
        if (profile_info != null) {
            // Parsing and re-formatting normalizes the stored text, so "08000" is shown as "8000".
            // An empty stored target leaves the field blank.
            target_step
                    .setText(StringUtils.isEmpty(profile_info
                            .getTarget_footsteps()) ? "" : String
                            .valueOf(Integer.valueOf(profile_info
                                    .getTarget_footsteps())));
        }
    }

    private boolean check() {
        // Blank input and values below 1 show the same prompt. For example, "0" and "-5" are
        // rejected and "8000" passes.
        if (StringUtils.isEmpty(target_step.getText().toString().trim())) {
            Toast.makeText(getCurrentActivity(), "请填写目标步数",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            int target_step_int = Integer.valueOf(target_step.getText()
                    .toString().trim());
            if (target_step_int < 1) {
                Toast.makeText(getCurrentActivity(), "请填写目标步数",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
