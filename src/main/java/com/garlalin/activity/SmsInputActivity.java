/*
 * Handles the SMS code step of login, from receiving the user record through to storing the
 * logged-in user. It runs a 180-second resend countdown, sends the typed code to check_login,
 * saves the returned user id, patient id and token in the "androidClient" preferences, then
 * fetches the profile and stores it through UserDBHelper before finishing with RESULT_OK. The
 * retry link asks for a new code, and the dialog path asks for the code by voice call. The
 * activity extends Activity and implements ActivityHandlerInterface itself, keeping its request
 * state in BaseActivity's static stateMap under its own instance.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.bean.UserInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpState;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

/**
 * 类名称：SmsInputActivity
 * 类描述：短信验证码输入界面
 */
public class SmsInputActivity extends Activity implements ActivityHandlerInterface{

    //倒计时显示
    private TextView counter_text;
    //倒计时剩余秒数
    private long counter = 180;
    /**
     * Created in onCreate; both post() and the countdown runnable use this handler, so it must
     * exist before the first tick is posted.
     */
    private Handler handler;
    /**
     * Taken from the "info" extra and serialized to JSON for every request. get_sms clears verify
     * and token on it, and checkSmsCode sets verify again before login sends it.
     */
    private UserInfo info;
    private TextView no_received_sms_code;
    private Button left_btn;
    private TextView phone;
    private EditText sms_input;
    private TextView retry;
    private TextView next;
    /**
     * Each tick decrements first and then shows the value. The first run therefore shows "179秒" at
     * once, and after 180 runs the counter reaches 0, "0秒" is set, the countdown text is hidden
     * and retry appears.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            counter--;
            counter_text.setText(counter + "秒");
            if (counter > 0){
                // Later ticks go straight to the handler with a 1000 ms delay, so only the first
                // tick passes through post()'s isFinishing check.
                getHandler().postDelayed(this,1000);
            }else{
                // This is the one place where retry becomes visible, so a new countdown can only
                // be started after the previous chain has stopped at zero.
                retry.setVisibility(View.VISIBLE);
                counter_text.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is passed to the application object here and again in onResume, each time
        // it becomes the active screen.
        GarlalinApplication.getInstance().setAhi(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_input_layout);
        handler = new Handler();
        // The "info" extra is required: it is used immediately below and in initView without a
        // null check.
        info = getIntent().getParcelableExtra("info");
        SharedPreferences sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);//实例化SharedPreferences对象（参数1：存储节点文件名称，参数2：读取方式）
        //向节点添加数据（参数1：存储节点名称，参数2：存储数据）
        sp.edit().putString("phone_number",info.getUser_name()).commit();
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.sms_login);
        // left_btn must be found before setTitleLeftBtn runs, since that method uses it directly.
        left_btn = (Button) findViewById(R.id.left_btn);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView runs before the first tick is posted, because the runnable writes into
        // counter_text.
        initView();
        post(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarlalinApplication.getInstance().setAhi(this);
    }

    private void initView(){
        no_received_sms_code = (TextView) findViewById(R.id.no_received_sms_code);
        phone = (TextView) findViewById(R.id.phone);
        phone.setText(info.getUser_name());
        sms_input = (EditText) findViewById(R.id.sms_input);
        counter_text = (TextView) findViewById(R.id.counter_text);
        retry = (TextView) findViewById(R.id.retry);
        next = (TextView) findViewById(R.id.next);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_sms();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when some view has focus, since its window token is
                // needed.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                login();
            }
        });
        no_received_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // Retry stays hidden until the countdown reaches zero.
        retry.setVisibility(View.GONE);
    }

    // 请求通过电话告知验证码
    private void no_received_sms_code(){
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        String json = gb.create().toJson(info);

        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            // The reply is ignored; only a network error produces a message.
            @Override
            public void onEnd(HttpResult httpResult) {

            }

            @Override
            public void onProgress(int progress, int pos) {

            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101){
                    Toast.makeText(SmsInputActivity.this.getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setJsonParams(json);
        httpSetting.setFunctionId("/users/voice_login");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // All three login-step requests set this type, while loadUserProfile does not call
        // setHttp_type.
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * 重新获取短信验证码
     */
    private void get_sms(){
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        // Clearing verify and token means Gson, which omits null fields by default, leaves both
        // out of the resend request. These fields also stay null on info afterward.
        info.setVerify(null);
        info.setToken(null);
        String json = gb.create().toJson(info);

        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");

                    // A success value of 0 resets the counter to 180, swaps retry back to the
                    // countdown text and starts a new chain of ticks.
                    if (success == 0){
                        counter = 180;
                        retry.setVisibility(View.GONE);
                        counter_text.setVisibility(View.VISIBLE);
                        SmsInputActivity.this.post(runnable);
                    }else{
                        Toast.makeText(SmsInputActivity.this.getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int pos) {

            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101){
                    Toast.makeText(SmsInputActivity.this.getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setJsonParams(json);
        httpSetting.setFunctionId("/users/login");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * 检测短信验证码输入是否合法
     * @return 是否合法
     */
    private boolean checkSmsCode(){
        boolean can_next = false;
        // Input that is null, empty or only whitespace is rejected with a toast. Otherwise the
        // trimmed text, such as "1234" from " 1234 ", becomes info's verify field.
        if(sms_input.getText() == null || "".equals(sms_input.getText().toString().trim())){
            Toast.makeText(SmsInputActivity.this, R.string.sms_empty_hint, Toast.LENGTH_SHORT).show();
            can_next = false;
        }else{
            can_next = true;
            info.setVerify(sms_input.getText().toString().trim());
        }
        return can_next;
    }

    /**
     * 点击完成按钮登录
     */
    private void login(){
        // No request is sent unless a code was entered.
        if(checkSmsCode()){
            GsonBuilder gb = new GsonBuilder();
            gb.disableHtmlEscaping();
            String json = gb.create().toJson(info);

            HttpTask httpTask = new HttpTask(this) {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if (httpResult != null && httpResult.getJsonObject() != null) {
                        JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                        int success = jsonObjectProxy.getIntOrNull("success");
                        String message = jsonObjectProxy.getStringOrNull("message");

                        JSONObjectProxy data = jsonObjectProxy.getJSONObjectOrNull("data");

                        // The user is initialized only when success is 0, data is present and Gson
                        // produces a non-null UserInfo. A success reply without data shows
                        // nothing.
                        if (success == 0){
                            if (data != null) {
                                Gson gson = new Gson();
                                UserInfo user_info = gson.fromJson(data.toString(),
                                        new TypeToken<UserInfo>() {}.getType());
                                if (user_info != null){
                                    initUser(user_info);
                                }
                            }
                        }else{
                            Toast.makeText(SmsInputActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onProgress(int progress, int pos) {

                }

                @Override
                public void onError(HttpError httpError) {
                    if (httpError != null && httpError.getErrorCode() == 101){
                        Toast.makeText(SmsInputActivity.this.getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                    }
                }
            };

            HttpSetting httpSetting = new HttpSetting();
            httpSetting.setJsonParams(json);
            httpSetting.setFunctionId("/users/check_login");
            httpSetting.setUrl("https://work.service.example/api/v4/");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

    /**
     * 初始化登录用户信息
     * @param user_info 用户信息参数
     */
    private void initUser(UserInfo user_info){
        // Three separate edits are each committed before loadUserProfile is called. getUser_id,
        // getPatient_id and getUser_token read these same keys, so they return the new values from
        // then on.
        SharedPreferences sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);//实例化SharedPreferences对象（参数1：存储节点文件名称，参数2：读取方式）
        //向节点添加数据（参数1：存储节点名称，参数2：存储数据）
        sp.edit().putInt("user_id",user_info.getUser_id()).commit();

        //向节点添加数据（参数1：存储节点名称，参数2：存储数据）
        sp.edit().putString("patient_id",user_info.getPatient_id()).commit();

        //向节点添加数据（参数1：存储节点名称，参数2：存储数据）
        sp.edit().putString("token",user_info.getToken()).commit();

        loadUserProfile();
    }

    /**
     * 拉取用户参数
     */
    private void loadUserProfile(){
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");

                    String message = jsonObjectProxy.getStringOrNull("message");

                    if (success == 0) {
                        // This local info holds the profile and hides the info field within this
                        // callback.
                        JSONObjectProxy data = jsonObjectProxy.getJSONObjectOrNull("data");

                        if (data != null) {
                            Gson gson = new Gson();
                            UserProfileInfo info = gson.fromJson(data.toString(),
                                    new TypeToken<UserProfileInfo>(){}.getType());
                            if (info != null) {
                                // The profile is stored in the local database before the screen
                                // returns RESULT_OK with an empty intent and closes.
                                UserDBHelper.insertUser(info, SmsInputActivity.this);
                                Intent intent = new Intent();
                                SmsInputActivity.this.setResult(RESULT_OK, intent);
                                SmsInputActivity.this.finish();
                            }
                        }
                    }else{
                        Toast.makeText(SmsInputActivity.this.getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int pos) {

            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101){
                    Toast.makeText(SmsInputActivity.this.getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        // The request carries no JSON parameters of its own.
        httpSetting.setFunctionId("myself");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * 弹出提示窗
     */
    private void showDialog(){
        // The dialog has a single button. It is shown before its content is replaced, so the
        // custom layout is not overwritten by the dialog's own.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        final Window window = dlg.getWindow();
        // 为确认框设置内容
        window.setContentView(R.layout.dialog_one_bt_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("主动验证");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("我们将通过电话告知您短信验证码，请注意接听。");
        Button ok = (Button) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice-call request is started and the dialog is then closed without waiting
                // for the reply.
                no_received_sms_code();
                dlg.dismiss();
            }
        });

    }


    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * The request state lives in the static map shared with BaseActivity screens, keyed by this
     * activity instance, so remove is needed to drop the entry.
     */
    @Override
    public HttpState getHttpState() {
        return BaseActivity.stateMap.get(this);
    }

    @Override
    public void AddHttpState(HttpState httpState) {
        BaseActivity.stateMap.put(this, httpState);
    }

    @Override
    public void RemoveHttpState() {
        BaseActivity.stateMap.remove(this);
    }

    @Override
    public int getUser_id() {
        SharedPreferences sp;
        sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);//实例化SharedPreferences对象（参数1：存储节点文件名称，参数2：读取方式）
        // Returns 0 when no user id has been stored yet; the string getters below fall back to "".
        return sp.getInt("user_id",0);
    }

    @Override
    public String getPatient_id() {
        SharedPreferences sp;
        sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);//实例化SharedPreferences对象（参数1：存储节点文件名称，参数2：读取方式）
        return sp.getString("patient_id","");
    }

    @Override
    public String getPhoneNumber() {
        SharedPreferences sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return sp.getString("phone_number", "");
    }

    @Override
    public String getUser_token() {
        SharedPreferences sp;
        sp = getSharedPreferences("androidClient", Context.MODE_PRIVATE);//实例化SharedPreferences对象（参数1：存储节点文件名称，参数2：读取方式）
        return sp.getString("token","");
    }

    @Override
    public void go_to_login() {
        finish();
    }

    @Override
    public int getShoppingCarNum() {
        return 0;
    }

    @Override
    public void setShoppingCarNum(int shoppingCarNum) {

    }

    /**
     * Wraps the action so that it is skipped if the activity is already finishing when the handler
     * runs it.
     */
    public void post(final Runnable action) {
        final Runnable ar = action;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    ar.run();
                }
            }
        });
    }

    public void setTitleLeftBtn(int resourceId, View.OnClickListener onClickListener) {
        left_btn.setVisibility(View.VISIBLE);
        // Only the back string gets the arrow icon; other ids keep whatever drawable the button
        // already has.
        if (resourceId == R.string.back) {
            left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null,
                    null);
        }
        left_btn.setText(resourceId);
        left_btn.setOnClickListener(onClickListener);
    }

    private Drawable getBtnCompoundDrawable(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size here; without bounds the icon would not appear.
        drawable
                .setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
}
