/*
 * Collects one manually entered respirator session (AHI, usage time, average pressure, average air
 * leakage, a remark and a start time) and posts it to the server as a JSON record. The start time
 * comes back from SelectDateActivity through onActivityResult under request code 104. The save
 * button runs check() before save(), so save() can rely on every numeric field parsing and lying
 * in 0 to 100. On a successful reply, the record returned by the server is written to the local
 * database under monitor_id. The activity then finishes with RESULT_OK and an "update" extra of
 * true so the caller can refresh.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AddSleepBreathActivity extends BaseActivity {

    /**
     * The four numeric fields share the same one-decimal truncation watcher and hint-on-focus
     * behaviour set up in initView(); remark_value is free text and is never validated.
     */
    private EditText ahi_value, single_use_time, single_average_pressure,
            single_average_air_leakage, remark_value;
    private TextView startTime;
    /**
     * Holds the current time when the picker is launched and the picker's returned text
     * afterwards; check() and save() read startTime's text, not this field.
     */
    private String dateVal;

    /**
     * Read from the "monitor_id" extra, defaulting to 0 when absent, and used only as the key when
     * the saved record is stored locally.
     */
    private int monitor_id;//当前监测项的id

    /**
     * Restored as the hint whenever a numeric field loses focus; a focused field shows no hint.
     */
    private String hint = "点击输入数值";
    private InputMethodManager manager;

    /**
     * Shared by the picker launch and save(): the picker is seeded with text in this pattern and
     * save() parses startTime with it, so the picker must return the same minute-precision pattern
     * or sdf.parse fails.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");//开始时间

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.add_sleep_breath);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Kept for hideKeyboard(), which both title buttons call.
        manager = ((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE));
        setTitleText(R.string.handle_input);
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击返回时，也会收起键盘
                hideKeyboard();
                AddSleepBreathActivity.this.finish();
            }
        });
        setTitleBtnRight(R.string.save, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving proceeds only after check() passes; a failed check leaves the keyboard up
                // and moves focus to the offending field.
                if (check()) {
                    hideKeyboard();
                    save();
                }
            }
        });
        initView();
        Intent intent = getIntent();
        monitor_id = intent.getIntExtra("monitor_id", 0);
    }

    private void initView() {
        ahi_value = (EditText) findViewById(R.id.ahi_value);
        single_use_time = (EditText) findViewById(R.id.single_use_time);
        single_average_pressure = (EditText) findViewById(R.id.single_average_pressure);
        single_average_air_leakage = (EditText) findViewById(R.id.single_average_air_leakage);
        remark_value = (EditText) findViewById(R.id.remark_value);

        startTime = (TextView) findViewById(R.id.start_time);
        startTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is always seeded with the current time, not with a previously chosen
                // start time; its answer arrives in onActivityResult with request code 104.
                dateVal = sdf.format(System.currentTimeMillis());
                Intent intent = new Intent(
                        getCurrentActivity(),
                        SelectDateActivity.class);
                intent.putExtra("value", dateVal);
                startActivityForResult(
                        intent, 104);
            }
        });

        //根据控件的text内容的长度来设置
        ahi_value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps at most one digit after the first dot. For "12.34" the index is 2 and 2 +
                // 2 < 5, so the text becomes "12.3"; for "12.3", 4 < 4 is false and nothing
                // changes. setText re-enters this watcher with text that already passes the test,
                // so the recursion stops after one pass, and setSelection puts the cursor back at
                // the end.
                String valStr = s.toString().trim();
                int index = valStr.indexOf(".");
                if (valStr.contains(".")) {
                    if (index + 2 < valStr.length()) {
                        valStr = valStr.substring(0, index + 2);
                        ahi_value.setText(valStr);
                        ahi_value.setSelection(valStr.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        single_use_time.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same one-decimal truncation as the AHI field, but without trim(), so the dot
                // index refers to the raw text.
                String valStr = s.toString();
                int index = valStr.indexOf(".");
                if (valStr.contains(".")) {

                    if (index + 2 < valStr.length()) {
                        valStr = valStr.substring(0, index + 2);
                        single_use_time.setText(valStr);
                        single_use_time.setSelection(valStr.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same one-decimal truncation as ahi_value.
        single_average_pressure.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String valStr = s.toString().trim();
                int index = valStr.indexOf(".");
                if (valStr.contains(".")) {

                    if (index + 2 < valStr.length()) {
                        valStr = valStr.substring(0, index + 2);
                        single_average_pressure.setText(valStr);
                        single_average_pressure.setSelection(valStr.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same one-decimal truncation as ahi_value.
        single_average_air_leakage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String valStr = s.toString().trim();
                int index = valStr.indexOf(".");
                if (valStr.contains(".")) {

                    if (index + 2 < valStr.length()) {
                        valStr = valStr.substring(0, index + 2);
                        single_average_air_leakage.setText(valStr);
                        single_average_air_leakage.setSelection(valStr.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //设置焦点获取失去的hint
        ahi_value.setOnFocusChangeListener(new OnFocusChangeListener() {

            // The hint is cleared on focus and the shared hint text restored on blur; the same
            // pattern repeats for the other three numeric fields.
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ahi_value.setHint("");
                } else {
                    ahi_value.setHint(hint);

                }

            }
        });

        single_use_time.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    single_use_time.setHint("");
                } else {
                    single_use_time.setHint(hint);

                }

            }
        });

        single_average_pressure
                .setOnFocusChangeListener(new OnFocusChangeListener() {

                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            single_average_pressure.setHint("");
                        } else {
                            single_average_pressure.setHint(hint);

                        }

                    }
                });

        single_average_air_leakage
                .setOnFocusChangeListener(new OnFocusChangeListener() {

                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            single_average_air_leakage.setHint("");
                        } else {
                            single_average_air_leakage.setHint(hint);

                        }

                    }
                });

        remark_value.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent view from intercepting this gesture, so a drag that starts in
                // the remark box is delivered to it; returning false still lets the EditText
                // handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * Toast提示
     *
     * @param msg
     */
    private void mToast(String msg) {
        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查字段合法性
     *
     * @return
     */
    private boolean check() {
        // Checks run in a fixed order and stop at the first problem. Each empty numeric field
        // shows its own toast and takes focus, while an empty start time only shows a toast
        // because it is not an EditText.
        boolean isAccord = false;
        if (StringUtils.isEmpty(ahi_value.getText().toString().trim())) {
            mToast("ahi的值不能为空！");
            ahi_value.requestFocus();
        } else if (StringUtils.isEmpty(single_use_time.getText().toString()
                .trim())) {
            mToast("使用时间不能为空！");
            single_use_time.requestFocus();
        } else if (StringUtils.isEmpty(single_average_pressure.getText()
                .toString().trim())) {
            mToast("平均压力不能为空！");
            single_average_pressure.requestFocus();
        } else if (StringUtils.isEmpty(single_average_air_leakage.getText()
                .toString().trim())) {
            mToast("平均漏气量不能为空！");
            single_average_air_leakage.requestFocus();
        } else if (StringUtils.isEmpty(startTime.getText().toString().trim())) {//开始时间
            mToast("开始时间不能为空");
        } else {
            // All four values are parsed in one block, so any single non-numeric entry, such as
            // "." alone, gives the same generic toast and returns false without moving focus.
            double leakage = 0, pressure = 0, useTime = 0, ahi = 0;
            try {
                leakage = Double.parseDouble(single_average_air_leakage.getText()
                        .toString().trim());
                pressure = Double.parseDouble(single_average_pressure.getText()
                        .toString().trim());
                useTime = Double.parseDouble(single_use_time.getText().toString()
                        .trim());
                ahi = Double.parseDouble(ahi_value.getText().toString().trim());
            } catch (NumberFormatException ex) {
                mToast("请正确填写正常的输入值！");
                return false;
            }
            // Bounds are inclusive, so 0 and 100 pass while -0.1 and 100.1 fail. The first
            // out-of-range field, checked in AHI, use time, pressure, leakage order, gets the
            // focus.
            if (ahi < 0 || ahi > 100f) {
                mToast("ahi的数值范围是0到100（包含0和100）！");
                ahi_value.requestFocus();
            } else if (useTime < 0 || useTime > 100f) {
                mToast("单次使用时间范围是0到100（包含0和100）！");
                single_use_time.requestFocus();
            } else if (pressure < 0 || pressure > 100f) {
                mToast("单次平均压力范围是0到100（包含0和100）！");
                single_average_pressure.requestFocus();
            } else if (leakage < 0 || leakage > 100f) {
                mToast("单次平均漏气量范围是0到100（包含0和100）！");
                single_average_air_leakage.requestFocus();
            } else {
                isAccord = true;
            }
        }
        return isAccord;
    }

    /**
     * 保存
     */
    private void save() {
        // These callbacks run when the request completes; the request itself is configured and
        // started at the end of this method.
        HttpTask task = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A missing result or body is ignored silently, leaving the form open.
                if (null == httpResult || null == httpResult.getJsonObject())
                    return;
                JSONObjectProxy jsonObject = httpResult.getJsonObject();
                String msg = jsonObject.getStringOrNull("message");
                int success = jsonObject.getIntOrNull("success");
                // A success value of 0 is treated as the accepted case; any other value shows the
                // server's message instead.
                if (success == 0) {
                    JSONObjectProxy data = jsonObject.getJSONObjectOrNull("data");
                    if (null != data) {
                        Gson gson = new Gson();
                        // The record echoed back by the server, not the locally entered values, is
                        // what gets cached.
                        SleepBreathRecord blotData = gson.fromJson(data.toString(),//服务器返回的数据封装成blotData对象
                                new TypeToken<SleepBreathRecord>() {
                                }.getType());
                        if (null != blotData) {
                            GsonBuilder gb = new GsonBuilder();
                            gb.disableHtmlEscaping();//防止反斜杠的出现
                            Gson convertGson = gb.create();

                            String blotStr = convertGson.toJson(blotData);//将blotData对象转换为blotStr字符串
                            MonitorDBHelper.updateMeasureValue(getPatient_id(),//网络请求到的数据存入本地
                                    monitor_id,//监测项id
                                    blotStr,
                                    getCurrentActivity());

                            // Finishing happens only after the local store is updated; if data or
                            // the parsed record is null, the activity stays open with no message.
                            Intent intent = new Intent();
                            intent.putExtra("update", true);//返回时发送刷新消息
                            setResult(RESULT_OK, intent);
                            AddSleepBreathActivity.this.finish();

                        }
                    }
                } else {
                    mToast(msg);
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (null == httpError)
                    return;
                // Only error code 101 produces a toast; other errors are dropped without feedback.
                if (httpError.getErrorCode() == 101) {//网络连接错误或服务器异常
                    mToast("网络连接错误，请稍后再试！");
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };
        JSONObject wholeObj = new JSONObject();
        JSONObject json = new JSONObject();

        long start_time = 0L;
        // startTime holds text in the sdf pattern. Dividing the resulting millisecond value by
        // 1000 sends start_time as whole seconds; for example, 90,000 ms becomes 90.
        String stime = startTime.getText().toString().trim();
        try {
            Date date = sdf.parse(stime);
            start_time = date.getTime();
            // Values go out as floats under the server's field names; check() has already
            // confirmed that each one parses and lies in 0 to 100.
            json.put("ahi_avg",Float.parseFloat(ahi_value.getText().toString().trim()));
            json.put("p_avg",Float.parseFloat( single_average_pressure.getText().toString().trim()));
            json.put("leak_avg",Float.parseFloat( single_average_air_leakage.getText().toString().trim()));
            json.put("single_use_time",Float.parseFloat( single_use_time.getText().toString().trim()));
            json.put("comment",remark_value.getText().toString().trim());
            json.put("start_time",start_time/1000L);
            // The fields are wrapped under a single "record" key, giving {"record": {...}} as the
            // request body.
            wholeObj.put("record",json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setShow_progressbar(true);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("respirators/create_record");
        setting.setUrl("https://api.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        // The request is sent as JSON, with wholeObj's string as its body.
        setting.setJsonParams(wholeObj.toString());
        //设置请求数据模式，json或表单
        setting.setHttp_type(2);
        task.executes(setting);
    }

    //----------软键盘相关
    private void hideKeyboard() {
        // Does nothing when the window's soft input mode is already set to hidden. Otherwise it
        // hides the keyboard through the focused view's window token, and only when some view has
        // focus, since getCurrentFocus() can return null. HIDE_NOT_ALWAYS leaves a keyboard that
        // was shown with SHOW_FORCED open.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

        } else {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a successful result with request code 104 changes the start time; a cancelled
        // picker leaves the previous text as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 104: {
                    dateVal = data.getStringExtra("value");
                    startTime.setText(dateVal);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
