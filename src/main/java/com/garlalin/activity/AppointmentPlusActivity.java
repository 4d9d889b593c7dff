/*
 * Lets the user pick a time slot with an expert and move on to confirmation. The expert comes from
 * the "info" extra; it fills the header and is used to fetch the slots. After every finished slot
 * load, phoneCheck sends the user to bind a phone if none is stored. The next button runs
 * inputCheck, which stores the description and the checked slot, then starts the confirm screen
 * for a result. onActivityResult closes this screen after a confirmed booking, or when binding the
 * phone does not return status "ok".
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AppointmentTimeAdapter;
import com.garlalin.bean.AppointmentTimeInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

import java.util.List;

/**
 * 预约页面设计
 */
public class AppointmentPlusActivity extends BaseActivity {

    private CircularImage avatar_expert;
    private TextView doctor_name;
    private TextView doctor_postion;
    private TextView doctor_workplace;
    private ListView appointment_time_list;
    private TextView no_appointment;
    private EditText diease_content;
    private Button next;
    /**
     * Read from the "info" extra. The header, the history button and the slot request all depend
     * on it.
     */
    private ExpertInfo expertInfo;
    /**
     * Set by inputCheck to the first checked slot and passed to the confirmation screen.
     */
    private AppointmentTimeInfo appointmentTimeInfo;
    private AppointmentTimeAdapter adapter;
    /**
     * Trimmed description, filled by inputCheck once the text box holds non-blank text.
     */
    private String diease_description = null;
    /**
     * Request codes that onActivityResult uses to tell the bind-phone result apart from the
     * confirm result.
     */
    public static final int BindPhoneRequestCode = 128;
    public final int confirm_requestcode = 11;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.appointment_plus_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        expertInfo = getIntent().getParcelableExtra("info");
        setTitleText(R.string.appointment_plus);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleBtnRight(R.string.appointment_history, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        AppointmentPlusActivity.this,
                        com.garlalin.activity.AppointmentHistoryActivity.class);
                // The history screen reads this extra as doctor_id.
                intent.putExtra("doctor_id",expertInfo.getId());
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {
        avatar_expert = (CircularImage) findViewById(R.id.avatar_expert);
        doctor_name = (TextView) findViewById(R.id.doctor_name);
        doctor_postion = (TextView) findViewById(R.id.doctor_postion);
        doctor_workplace = (TextView) findViewById(R.id.doctor_workplace);
        no_appointment = (TextView) findViewById(R.id.no_appointment);
        // Hidden until the slot load ends. onEnd then shows either this message or the list.
        no_appointment.setVisibility(View.GONE);
        diease_content = (EditText) findViewById(R.id.diease_content);
        next = (Button) findViewById(R.id.next);
        appointment_time_list = (ListView) findViewById(R.id.appointment_time_list);

        adapter = new AppointmentTimeAdapter(this);
        appointment_time_list.setAdapter(adapter);

        // Header fields and the next button's click listener are set up only when an expert was
        // passed in.
        if (expertInfo != null) {

            Glide.with(getCurrentActivity())
                    .load(expertInfo.getAvatar_url())
                    .placeholder(R.drawable.default_user_photo)
                    .fitCenter()
                    .into(avatar_expert);
            doctor_name.setText(expertInfo.getName());
            doctor_postion.setText(expertInfo.getLevel());
            doctor_workplace.setText(expertInfo.getHospital() + "  "
                    + expertInfo.getDepartment());
            next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (inputCheck()) {
                        Intent intent = new Intent(AppointmentPlusActivity.this,
                                com.garlalin.activity.AppointmentConfirmActivity.class);
                        intent.putExtra("expertInfo", expertInfo);
                        intent.putExtra("appointmentTimeInfo", appointmentTimeInfo);
                        intent.putExtra("diease_description", diease_description);
                        // Started for a result, so a successful confirmation also closes this
                        // screen.
                        startActivityForResult(intent, confirm_requestcode);
                    }
                }
            });
        }
        // Runs after the views are bound, because its callback toggles next, no_appointment and
        // the list.
        loadTimeList();
    }

    private void loadTimeList() {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                // Stays true unless at least one slot is parsed. It decides between showing the
                // no-slot message and showing the list with the next button.
                boolean flag = true;
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    // 0 is the success value. Other values show the server message and keep the
                    // no-slot state.
                    if (success == 0) {
                        JSONArrayPoxy data_array = json.getJSONArrayOrNull("data");
                        if (data_array != null) {
                            Gson gson = new Gson();
                            List<AppointmentTimeInfo> list = gson.fromJson(data_array.toString(),
                                    new TypeToken<List<AppointmentTimeInfo>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                flag = false;
                                adapter.addData(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                // Every non-success path ends here with flag still true and shows the no-slot
                // message. These are a missing body, a non-zero success value, and missing or
                // empty data.
                if (flag) {
                    next.setVisibility(View.GONE);
                    no_appointment.setVisibility(View.VISIBLE);
                    appointment_time_list.setVisibility(View.GONE);
                } else {
                    next.setVisibility(View.VISIBLE);
                    no_appointment.setVisibility(View.GONE);
                    appointment_time_list.setVisibility(View.VISIBLE);
                }
                // Runs after every finished slot load, whatever its outcome, but not from onError.
                phoneCheck();
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int count, int position) {
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("doctors/" + expertInfo.getId() + "/time_slots/");
        setting.setUrl("https://api.clinic-service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(1);
        task.executes(setting);
    }

    /**
     * Opens the bind-phone screen when getPhoneNumber returns null or only whitespace. Its answer
     * returns to onActivityResult under BindPhoneRequestCode.
     */
    private void phoneCheck() {
        if (getPhoneNumber() == null || "".equals(getPhoneNumber().trim())) {
            Intent intent = new Intent(AppointmentPlusActivity.this, BindPhoneActivity.class);
            startActivityForResult(intent, BindPhoneRequestCode);
        }
    }

    /**
     * Returns true only when the description is non-blank and some slot is checked, and it stores
     * both as a side effect. Example: text "  cough " with the second of three slots checked
     * stores "cough" and that slot. With no slot checked, it shows the choose-time toast and
     * returns false.
     */
    private boolean inputCheck() {
        boolean flag = false;
        if (diease_content.getText() == null
                || "".equals(diease_content.getText().toString().trim())) {
            Toast.makeText(AppointmentPlusActivity.this, "疾病描述不能为空", Toast.LENGTH_SHORT).show();
        } else {
            diease_description = diease_content.getText().toString().trim();
            if (adapter.getData() == null || adapter.getData().size() == 0) {
                Toast.makeText(AppointmentPlusActivity.this, "请选择预约时间", Toast.LENGTH_SHORT).show();
            } else {
                // Takes the first checked slot. Any later checked slots are ignored.
                for (AppointmentTimeInfo time : adapter.getData()) {
                    if (time.isChecked()) {
                        appointmentTimeInfo = time;
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    Toast.makeText(AppointmentPlusActivity.this, "请选择预约时间", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == confirm_requestcode) {
                finish();
            } else if (requestCode == BindPhoneRequestCode) {
                // Any status other than "ok", including no status at all, closes this screen.
                String status = data.getStringExtra("status");
                if (!"ok".equals(status)) {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
