/*
 * Binds a phone number to the account through an SMS code. The retry link calls get_sms, which on
 * a success of 0 starts a countdown that hides retry until it reaches zero. The next link runs
 * bindPhone, which needs both fields filled, posts the number and code, and on success saves the
 * number and returns status "ok". The "no code received" link opens a dialog whose button asks the
 * server for a voice call. handler is created in init and must exist before post or the countdown
 * run.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

public class BindPhoneActivity extends BaseActivity {

    private EditText phone_input;
    private EditText sms_input;
    private ImageButton phone_clear;
    private TextView retry;
    private TextView next;
    private TextView no_received_sms_code;
    private TextView counter_text;

    /**
     * Created in init; both the overridden post and the countdown's rescheduling use it.
     */
    private Handler handler;

    /**
     * Seconds left before a new code may be requested, 180 at the start and reset to 180 after
     * each successful request.
     */
    private long counter = 3 * 60;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.bind_phone_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        handler = new Handler();

        TextView title_text = (TextView) findViewById(R.id.title_text);

        title_text.setText(R.string.bind_phone);

        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also reports RESULT_OK, so the caller must read the "status" extra
                // ("finish" here, "ok" after binding) to know whether binding happened.
                Intent intent = new Intent();
                intent.putExtra("status", "finish");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        initView();

    }

    private void initView() {

        phone_clear = (ImageButton) findViewById(R.id.phone_clear);
        // The listener reads phone_input only on click, after initView has assigned it, so
        // assigning phone_input below is not too late.
        phone_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_input.setText("");
            }
        });
        phone_clear.setVisibility(View.GONE);

        phone_input = (EditText) findViewById(R.id.phone_input);
        sms_input = (EditText) findViewById(R.id.sms_input);

        retry = (TextView) findViewById(R.id.retry);
        next = (TextView) findViewById(R.id.next);

        no_received_sms_code = (TextView) findViewById(R.id.no_received_sms_code);
        counter_text = (TextView) findViewById(R.id.counter_text);
        // Hidden until a code has been sent; the countdown and retry link swap visibility.
        counter_text.setVisibility(View.GONE);

        no_received_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_sms();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bindPhone();

            }
        });
    }

    private void get_sms() {

        // Produces {"user_name":"<trimmed phone text>"} with the text copied in as typed.
        StringBuilder buffer = new StringBuilder("");
        buffer.append("{");
        buffer.append("\"user_name\":\"").append(phone_input.getText().toString().trim()).append("\"");
        buffer.append("}");

        HttpTask task = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int total, int loaded) {
            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing result or body ends the callback with no message and no countdown.
                if (result == null || result.getJsonObject() == null) {
                    return;
                }
                JSONObjectProxy json = result.getJsonObject();
                int success = json.getIntOrNull("success");
                String jsonstr = json.getStringOrNull("message");
                if (success == 0) {
                    // Resetting here means each successful request restarts the full 180-second
                    // wait.
                    counter = 3 * 60;
                    retry.setVisibility(View.GONE);
                    counter_text.setVisibility(View.VISIBLE);
                    // Goes through the overridden post, so the first tick is dropped if the
                    // activity is already finishing.
                    post(runnable);
                } else {
                    Toast.makeText(getCurrentActivity(), jsonstr, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 shows a toast; every other error leaves the screen
                // unchanged.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting setting = new HttpSetting();
        setting.setJsonParams(buffer.toString());
        setting.setFunctionId("/users/login");
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        task.executes(setting);

    }

    // Counts down once per second until the code can be requested again.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first tick runs right away, so 180 is shown as 179; each later tick comes 1000
            // ms after the previous one, and when counter reaches 0, "0秒" is shown and the text is
            // hidden in favor of retry.
            counter--;
            counter_text.setText(counter + "秒");
            if (counter > 0) {
                getHandler().postDelayed(this, 1000);
            } else {
                retry.setVisibility(View.VISIBLE);
                counter_text.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Returns true only when both fields are non-null and non-blank after trimming; otherwise it
     * shows the hint toast and returns false.
     */
    private boolean checkSmsCode() {
        boolean result;
        if (phone_input.getText() == null
                || "".equals(phone_input.getText().toString().trim())
                || sms_input.getText() == null
                || "".equals(sms_input.getText().toString().trim())) {
            Toast.makeText(this, R.string.sms_empty_hint, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void bindPhone() {
        if (checkSmsCode()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("{");
            // Produces {"mobile_num":"<phone>","code":"<sms code>"}, both trimmed.
            buffer.append("\"mobile_num\":\"").append(phone_input.getText().toString().trim()).append("\",");
            buffer.append("\"code\":\"").append(sms_input.getText().toString().trim()).append("\"");
            buffer.append("}");

            HttpTask task = new HttpTask(this) {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int total, int loaded) {
                }

                @Override
                public void onEnd(HttpResult result) {
                    if (result == null || result.getJsonObject() == null) {
                        return;
                    }
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String jsonstr = json.getStringOrNull("message");
                    if (success == 0) {
                        // The trimmed number is saved under "phone_number" in the private
                        // "androidClient" preferences; commit writes it before the result is set
                        // and the activity finishes.
                        SharedPreferences sp = getSharedPreferences("androidClient", MODE_PRIVATE);
                        sp.edit().putString("phone_number", phone_input.getText().toString().trim()).commit();
                        Intent intent = new Intent();
                        intent.putExtra("status", "ok");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(BindPhoneActivity.this, jsonstr, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(HttpError error) {
                    if (error != null && error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            HttpSetting setting = new HttpSetting();
            setting.setJsonParams(buffer.toString());
            setting.setFunctionId("/myself/mobile_num");
            setting.setUrl("https://service.example/api/v4/");
            setting.setType(ConstHttpProp.TYPE_JSON);
            setting.setHttp_type(2);
            task.executes(setting);
        }
    }

    private void no_received_sms_code() {

        StringBuilder buffer = new StringBuilder("");
        buffer.append("{");
        // Unlike get_sms, the phone text is sent without trimming.
        buffer.append("\"user_name\":\"").append(phone_input.getText().toString()).append("\"");
        buffer.append("}");

        HttpTask task = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int total, int loaded) {
            }

            // The server's reply is not read; the user only learns of a network failure through
            // onError.
            @Override
            public void onEnd(HttpResult result) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting setting = new HttpSetting();
        setting.setJsonParams(buffer.toString());
        setting.setFunctionId("/users/voice_login");
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        task.executes(setting);

    }

    @Override
    public void post(final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    task.run();
                }
            }
        });
    }

    private void showDialog() {

        // The dialog is shown before its window content is replaced, so the custom one-button
        // layout takes the place of the alert's own layout.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_one_bt_layout);

        TextView title = (TextView)window.findViewById(R.id.title);
        title.setText("主动验证");
        TextView content = (TextView)window.findViewById(R.id.content);
        content.setText("我们将通过电话告知您短信验证码，请注意接听。");
        Button ok = (Button) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The voice-call request is sent first, then the dialog closes at once without
                // waiting for the reply.
                no_received_sms_code();
                dlg.dismiss();
            }
        });
    }
}
