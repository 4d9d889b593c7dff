/*
 * Lets the user enter a systolic and diastolic blood pressure reading, a remark and a measurement
 * time, then posts it to the server as JSON. The date label starts at the current time and can be
 * replaced through SelectDateActivity, and every change also refreshes the early-morning /
 * not-early-morning label. The save button first runs checkData, then disables itself and calls
 * saveData. On a success response the returned record is stored in the local monitor database as a
 * JSON summary and shown in a result dialog, whose button either reopens BloodPressureActivity or
 * finishes this screen, depending on the "reflesh" extra.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.BloodPressureInfo;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.BloodPressureUtils;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压的录入
 * 
 */
public class AddBloodPressureActivity extends BaseActivity {

    public final static int ADD_SIGN = 3;
    // 收缩压
    private EditText sbp;

    // 舒张压
    private EditText dbp;

    // 时间段
    private TextView tex_time_select;
    //日期
    private TextView tex_date;
    // 备注
    private EditText tex_remarks;
    // 前往商城
    private TextView tex_go_mall;

    /**
     * Remark text, trimmed. It is kept up to date only by the remarks TextWatcher, so it stays
     * null when the remarks box was never edited.
     */
    private String comment;
    /**
     * Measurement time in seconds since the epoch (milliseconds divided by 1000), sent as
     * "reported_time".
     */
    private long reported_time;
    private InputMethodManager manager;

    /**
     * Read from the launching intent. When true, closing the result dialog opens
     * BloodPressureActivity on its record tab instead of just finishing.
     */
    private boolean reflesh;

    private int monitor_id;

    /**
     * Currently chosen date and time, in the sdf pattern, shared by the date label,
     * SelectDateActivity and setDuration.
     */
    private String dateVal;
    /**
     * One pattern is used for displaying, parsing and re-reading the date label, so every string
     * passed between these methods has the form year-month-day hour:minute.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.add_blood_pressure_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setTitleText(R.string.hypertension_records);

        reflesh = getIntent().getBooleanExtra("reflesh", false);
        // The default is the field's own current value, which is 0 at this point.
        monitor_id = getIntent().getIntExtra("monitor_id", monitor_id);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        // initView must run before the save listener can fire and before setView, because both use
        // the views it looks up.
        initView();
        setTitleBtnRight(R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkData()) {
                    // The button stays disabled while the request is in flight; it is re-enabled
                    // only on an error callback or on a non-zero "success" code.
                    right_btn.setEnabled(false);
                    hideKeyboard();
                    saveData();
                }
            }
        });
        // initData sets dateVal, which setView reads right afterwards, so this order must be kept.
        initData();
        setView();


    }

    private void initData() {
        Date date = new Date();
        // Dividing milliseconds by 1000 gives whole seconds, for example 1,700,000,123,456 ms
        // becomes 1,700,000,123 s.
        reported_time = date.getTime() / 1000;
        dateVal = sdf.format(date);

    }

    /**
     * Checks run in order: both fields non-empty, both parse as int, then both in 30 to 300
     * inclusive. For example, "120" and "80" pass, while "120" and "25" fail the range check and
     * focus the diastolic field. Returns true only when every check passes, which is what lets
     * saveData parse the fields without catching errors.
     */
    private boolean checkData() {
        if(StringUtils.isEmpty(sbp.getText().toString().trim())||StringUtils.isEmpty(dbp.getText().toString().trim())){
            mToast("请输入收缩压和舒张压");
            return false;
        }
        int presssure1 = 0;
        int presssure2 = 0;
        try{
            presssure1 = Integer.parseInt(sbp.getText().toString().trim());
            presssure2 = Integer.parseInt(dbp.getText().toString().trim());
        }catch(NumberFormatException nfe){
            mToast("请正确填写正常的输入值");
            return false;
        }
        if (presssure1 < 30 || presssure1 > 300||presssure2<30||presssure2>300) {
            mToast("血压范围在30到300,请检查您的输入值");
            // When both values are out of range, only the systolic field gets focus. For example,
            // 320 and 20 put the cursor at the end of the systolic field.
            if(presssure1 < 30 || presssure1 > 300){
                sbp.requestFocus();
                sbp.setSelection(sbp.getText().length());
            }else{
                dbp.requestFocus();
                dbp.setSelection(dbp.getText().length());
            }
            return false;
        }
        return true;
    }


    private void initView() {
        sbp = (EditText) findViewById(R.id.sbp);
        dbp = (EditText) findViewById(R.id.dbp);
        tex_time_select = (TextView) findViewById(R.id.tex_time_select);
        tex_date = (TextView) findViewById(R.id.tex_date);
        tex_remarks = (EditText) findViewById(R.id.tex_remarks);
        tex_remarks.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                comment = tex_remarks.getText().toString().trim();
            }
        });

        tex_remarks.setOnTouchListener(new View.OnTouchListener() { // 阻止父布局拦截触摸事件

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent()
                                .requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the event unconsumed, so the field still handles
                        // it normally (cursor placement, scrolling its own text).
                        return false;
                    }
                });

        tex_go_mall = (TextView) findViewById(R.id.tex_go_mall);
        tex_go_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                intent.putExtra(
                        "url",
                        "https://ec.service.example/mall/activities/blood_pressure_meter");
                intent.putExtra("fromMall", true);
                startActivity(intent);
            }
        });
        
        // Starts with the cursor in the systolic field, the first value to enter.
        sbp.requestFocus();

    }
    
    private void setView() {
        tex_date.setText(dateVal);
        // Sets the time-of-day label for the initial date, in the same way a date picked later
        // does.
        setDuration(dateVal);
        tex_date.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), SelectDateActivity.class);
                intent.putExtra("value", dateVal);
                // The current value is passed in so the picker can open at it; the result arrives
                // in onActivityResult.
                startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
            }
        });
    }

    /**
     * Builds the result dialog from the server's record: the title color, icon and text come from
     * the record's level, the points line appears only when points are above zero, and the
     * suggestion is shown as given.
     */
    private void showTip(final BloodPressureInfoRecord record) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() must come before setContentView on the window, because showing an AlertDialog
        // installs its own layout and would replace a view set earlier.
        dlg.show();
        // Not cancelable, so the dialog can only be closed through the got_it button, which
        // decides where the user goes next.
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.glucose_confirm_dialog_layout);
        TextView tip_title = (TextView) window.findViewById(R.id.tip_title);
        tip_title.setTextColor(getResources().getColor(
                BloodPressureUtils.getLevelColor(record.getLevel())));
        tip_title.setCompoundDrawables(
                BloodPressureUtils.getLevelDrawable(getCurrentActivity(), record.getLevel()), null,
                null, null);
        tip_title.setText(BloodPressureUtils.getTitle(record.getLevel()));
        TextView tip_point = (TextView) window.findViewById(R.id.tip_point);
        if (record.getPoint() > 0) {
            tip_point.setText("获得" + String.valueOf(record.getPoint()) + "积分");
        } else {
            tip_point.setVisibility(View.GONE);
        }
        TextView tip_suggestion = (TextView) window.findViewById(R.id.tip_suggestion);
        tip_suggestion.setText(record.getSuggestion());
        Button got_it = (Button) window.findViewById(R.id.got_it);
        got_it.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (reflesh) {
                    Intent intent = new Intent(getCurrentActivity(), BloodPressureActivity.class);
                    // 设置了FLAG_ACTIVITY_CLEAR_TOP后，再打开activity就不会打开两个相同的了，会先关闭之前的实例
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FLAG", "record");// 添加完码进入的是记录
                    startActivity(intent);
                } else
                    finish();
            }
        });
    }

    /**
     * 显示Toast
     */
    private void mToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Callbacks for the save request. Only onEnd with code 0 and a non-null "data" object
        // leads to the local update and the dialog.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy result_json = httpResult.getJsonObject();
                    String msg = result_json.getStringOrNull("message");
                    // The server reports the outcome in "success". 0 means saved; any other value
                    // shows the server's "message" as a toast.
                    int code = result_json.getIntOrNull("success");
                    if (code == 0) {// 保存成功
                        JSONObjectProxy data = result_json.getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            BloodPressureInfoRecord record = gson.fromJson(data.toString(), new TypeToken<BloodPressureInfoRecord>(){}.getType());
                            if (record != null) {
                                GsonBuilder builder = new GsonBuilder();
                                // Gson escapes characters such as < > & = by default. Turning that
                                // off keeps text like the translated type label literal in the
                                // JSON stored in the database.
                                builder.disableHtmlEscaping();
                                // Only a subset of the record (both pressures, timestamp,
                                // translated type, level) is saved as the latest hypertension
                                // value for the patient.
                                BloodPressureInfo info = new BloodPressureInfo();
                                info.setDbp(record.getDbp());
                                info.setSbp(record.getSbp());
                                info.setTimestamp(record.getTimestamp());
                                info.setAcktype_i18n(record.getAcktype_i18n());
                                info.setLevel(record.getLevel());
                                String record_text = builder.create().toJson(info);
                                // 更新本地hypertension测量值
                                MonitorDBHelper.updateMeasureValueForType(getPatient_id(),
                                        "hypertension", record_text, getCurrentActivity());
                                showTip(record);
                            }
                        }
                    } else {
                        right_btn.setEnabled(true);
                        mToast(msg);
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                right_btn.setEnabled(true);
                if (httpError != null) {
                    // Only error code 101 produces a toast; any other error just re-enables the
                    // save button.
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {

            }
        };

        JSONObject root = new JSONObject();
        JSONObject record = new JSONObject();
        try {
            // The time is read back from the label rather than from reported_time, so a date
            // chosen in the picker is what gets sent. If the label can't be parsed, the current
            // time is used instead.
            String date_str = tex_date.getText().toString().trim();
            try {
                Date date = sdf.parse(date_str);
                reported_time = date.getTime() / 1000;
            } catch (ParseException e1) {
                reported_time = (new Date().getTime() / 1000);
                e1.printStackTrace();
            }
                  
            // 保存记录
            record.put("reported_time", reported_time);
            // These parses rely on checkData having passed just before; saveData is called only
            // from the save listener after that check.
            record.put("sbp", Integer.parseInt(sbp.getText().toString().trim()));
            record.put("dbp", Integer.parseInt(dbp.getText().toString().trim()));
            record.put("comment", comment);
            root.put("record", record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("hypertension_redaction/add");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(root.toString());
        // The request is sent as a JSON body, with root holding a single "record" object.
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not the hidden state
        // and some view has focus, since the window token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the date picker is applied; a cancelled picker leaves
        // dateVal and both labels unchanged.
        if (resultCode == RESULT_OK && requestCode == SelectDateActivity.SelectDateRequestCode) {
            dateVal = data.getStringExtra("value");
            tex_date.setText(dateVal);
            setDuration(dateVal);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Labels the reading early-morning when the time falls from 06:00 through 10:00 inclusive. For
     * example, 09:59 and 10:00 are early morning, while 10:01 and 05:59 are not. If dateStr can't
     * be parsed, the current time is used.
     */
    private void setDuration(String dateStr) {
        Date date;
        try {
            date= sdf.parse(dateStr);
        } catch (ParseException e1) {
            date = new Date();
            e1.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // For 10:00 the first part is true (hour > 9), but the exception for exactly 10:00 makes
        // the whole test false, so it falls through to the early-morning label.
        if((hour < 6 || hour > 9) && !(hour == 10 && minute == 0)){
            tex_time_select.setText("非清晨");
        }else{
            tex_time_select.setText("清晨");
        }
    }
    
}
