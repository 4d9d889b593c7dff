/*
 * Runs a phone-number and SMS-code sign-in screen. A valid phone number enables the code request
 * (get_sms) and the code field; get_sms starts a 180-second resend countdown on the static
 * handler. A six-character code with the agreement box checked enables the login button. Login
 * goes one of two ways: through DirectAccessManagerImpl.logIn when isTourists is true, or through
 * login_sms. login_sms stores the returned ids and token in the "androidClient" preferences,
 * resets the pedometer record and loads the profile. It then signs in to Easemob chat and opens
 * InitUserInfoActivity or MainActivity. The info request object and the progressDialog modal are
 * shared across these callbacks, and most paths end by calling hideModal.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.UserInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpState;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.LoadingProgressDialog;

/**
 * Implements ActivityHandlerInterface, so the activity supplies its handler, stored credentials
 * and HTTP state entry to code that holds it through the application object.
 */
public class LoginActivity extends Activity implements
        ActivityHandlerInterface {
    
    private RelativeLayout title;
    private TextView title_text;
    private Button left_btn;
    
    private EditText login_input, sms_input;
    private Button login_button;
    
    private ImageButton clear ;
    private InputMethodManager manager;
    
    private Runnable runnable;
    private String from;
    /**
     * Static, and replaced by each onCreate, so it always points at the handler of the most
     * recently created login screen; post() and the countdown both use it.
     */
    public static Handler handler;
    
    public static final int MSG_LOGIN = 1;
    public static final int MSG_LOGIN_CANCEL = 2;
    
    public static final int MSG_LOGIN_AUTH_DENIED = 3;
    /**
     * Request code checked in onActivityResult; only a RESULT_OK result carrying this code
     * triggers the post-login routing there.
     */
    private final int sms_check_requestcode = 11;
    
    private TextView no_received_sms_code;
    private TextView agreement;
    private TextView counter_text;
    /**
     * Seconds left before the code can be resent; get_sms sets it to defaulttime, and the
     * countdown runnable decrements it and resets it at zero.
     */
    private int counter;
    
    /**
     * Request body for the login calls. checkPhone replaces it with a new object holding
     * user_name, checkSmsCode adds verify, and get_sms clears verify and token before sending.
     */
    private UserInfo info;
    
    private LinearLayout just_look,line_wechat;
    
    /**
     * Created lazily by showModal and set back to null by hideModal, so each show after a hide
     * builds a fresh dialog.
     */
    private LoadingProgressDialog progressDialog;
    /**
     * Countdown length in seconds, ticked once per 1000 ms by the runnable.
     */
    private int defaulttime = 180;
    private TextView retry;
    
    private CheckBox check_agreement;
    
    private void initTitle() {
        title = (RelativeLayout) findViewById(R.id.title);
        title_text = (TextView) title.findViewById(R.id.title_text);
        left_btn = (Button) title.findViewById(R.id.left_btn) ;
        title_text.setText("登录") ;
        
        // The back button only appears while isTourists is true; otherwise this screen has no
        // title-bar way back.
        if(DirectAccessManagerImpl.getInstance().isTourists(this)){
            left_btn.setVisibility(View.VISIBLE) ;
        }else{
            left_btn.setVisibility(View.GONE) ;
        }
        left_btn.setText("返回");
        left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home),null,null,null);
        left_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish() ;
            }
        }) ;
    
    }
    
    /**
     * 获取标题栏返回按钮Drawable
     * @param resId 需要加载的图片资源
     * @return
     */
    private Drawable  getBtnCompoundDrawable(int resId){
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size here; without bounds the arrow icon would not show.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable ;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered with the application object before super.onCreate, and
        // onResume registers it again.
        GarlalinApplication.getInstance().setAhi(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initTitle() ;
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        from = getIntent().getStringExtra("from");
        // Created on the main thread in onCreate, so the countdown and post() callbacks run on the
        // UI thread.
        handler = new Handler();
        
        no_received_sms_code = (TextView) findViewById(R.id.tell_validate);
        agreement = (TextView) findViewById(R.id.agreement);
        login_input = (EditText) findViewById(R.id.login_input);
        counter_text = (TextView) findViewById(R.id.counter_text);
        retry = (TextView) findViewById(R.id.retry);
        sms_input = (EditText) findViewById(R.id.login_msg);
        login_button = (Button) findViewById(R.id.login_btn);
        check_agreement = (CheckBox) findViewById(R.id.check_agreement);
        
        // Number saved after an earlier successful profile load; an empty string means nothing was
        // stored.
        String phone_number = getPhoneNumber();
        clear=(ImageButton) findViewById(R.id.phone_clear);
        just_look = (LinearLayout) findViewById(R.id.just_look);
        
//       登陆按钮默认不可用
        login_button.setEnabled(false);
        
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_input.setText("");
            }
        });
        
        if(!StringUtils.isEmpty(phone_number)){
            login_input.setText(phone_number);
            login_input.setSelection(phone_number.length());
            retry.setEnabled(true);
        }else{
            retry.setEnabled(false);
        }
        
        // Checking the box enables login even with an empty code field; the click handler relies
        // on checkSmsCode to stop an empty code.
        check_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(!isChecked){
                    login_button.setEnabled(false);
                }else{
                    login_button.setEnabled(true);
                }
                
            }
        });
        
        login_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // For example, "1" followed by ten digits passes, while ten digits, or eleven
                // digits starting with "2", fail and disable the code field.
                if(checkPhoneNum(s)){
                    retry.setEnabled(true);
                    sms_input.setFocusable(true);
                    sms_input.setFocusableInTouchMode(true); 
                }else{
                    retry.setEnabled(false); 
                    // An invalid number also clears any typed code and makes the code field
                    // unfocusable, so a code can only be entered against a valid number.
                    sms_input.setText("");
                    sms_input.setFocusable(false);
                    sms_input.setFocusableInTouchMode(false);
                }
            }
        });
        
        sms_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // All three conditions must hold: box checked, valid number, and exactly six
                // characters after trimming. checkPhone then rebuilds info with the current
                // number; its verify is filled later by checkSmsCode at click time.
                if (check_agreement.isChecked() && checkPhoneNum(login_input.getText()) && s.toString().trim().length() == 6) {
//                    初始化数据
                    checkPhone();
                    login_button.setEnabled(true);
                    hideKeyboard();
                }else{
                    login_button.setEnabled(false); 
                }
                
            }
        });
        
        info = new UserInfo();
        login_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // && short-circuits, so checkSmsCode, which writes verify into info, runs only for
                // tourists. A non-tourist, or a tourist with an empty code, falls to login_sms,
                // which checks the code again.
                if(DirectAccessManagerImpl.getInstance().isTourists(LoginActivity.this) && checkSmsCode()){
                    showModal();
                    DirectAccessManagerImpl.getInstance().logIn(info, LoginActivity.this, new DirectAccessManagerImpl.DirectAccessBaseCall() {
                        
                        @Override
                        public void success() {

                            // The "from" extra picks the follow-up: SettingActivity and
                            // ProductDetailsActivity relaunch MainActivity with CLEAR_TOP,
                            // WebViewActivity only marks that screen for refresh, and any other
                            // value does nothing extra. isStartWellcome then closes this screen in
                            // every case.
                            if (!StringUtils.isEmpty(from) && from.equals("SettingActivity")) {
                                Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
                                intent.putExtra("isLogin",true) ;
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (!StringUtils.isEmpty(from) && from.equals(WebViewActivity.class.getSimpleName())) {
                                DirectAccessManagerImpl.getInstance().setRefreshSubActivity(WebViewActivity.class.getSimpleName());
                            } else if (!StringUtils.isEmpty(from) && from.equals("ProductDetailsActivity")) {
                                Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
                                intent.putExtra("isLogin",true) ;
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            isStartWellcome();
                        }
                        @Override
                        public void error() {
                            // On failure only the modal is removed; the screen stays open with its
                            // inputs intact.
                            hideModal();
                        }
                    });
                }else{
                    login_sms(info);
                }
            }
            
        });
        
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://service.example/agreement.html");
                startActivity(intent);
            }
        });
        
        
        line_wechat = (LinearLayout) findViewById(R.id.line_wechat);
        line_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BlankActivity.class);
                startActivity(intent);

            }
        });
        
        
    
        
        retry.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                get_sms();
            }
        });
        
        no_received_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the voice-call confirmation dialog; the voice request is only sent when
                // its OK button is pressed.
                showDialog();
            }
        });
        
        // The visitor entry is offered only when isTourists is false.
        if (DirectAccessManagerImpl.getInstance().isTourists(this)) {
            just_look.setVisibility(View.GONE);
        } else {
            just_look.setVisibility(View.VISIBLE);
        }
        
        just_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModal();
                // On success MainActivity is brought to the top with isLogin=true and this screen
                // closes; on error only the modal is hidden.
                DirectAccessManagerImpl.getInstance().diretAccess((ActivityHandlerInterface) getCurrentActivity(), new DirectAccessManagerImpl.DirectAccessBaseCall(){
                    @Override
                    public void success() {
                        hideModal();
                        Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
                        intent.putExtra("isLogin",true) ;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void error() {
                        hideModal();
                    }
                });
            }
        });
    }
    
    /**
     * After a login through DirectAccessManagerImpl, check_in_time is zeroed only if the user is
     * no longer a tourist. The modal is then hidden and the screen finished.
     */
    private void isStartWellcome() {
        if (!DirectAccessManagerImpl.getInstance().isTourists(LoginActivity.this)) {
            getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putLong("check_in_time", 0).commit();
        }   
        hideModal() ;
        finish();

    }
    
    /**
     * True only for exactly 11 trimmed characters starting with '1'; the digits themselves are not
     * checked.
     */
    private boolean checkPhoneNum(Editable s) {
        if( s.toString().trim() != null
                && s.toString().trim().length() == 11
                && s.toString().trim().startsWith("1")){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Every call replaces info with a new UserInfo, dropping any verify or token set earlier. It
     * toasts the empty-input hint or the format error and returns false, so callers can just test
     * the result.
     */
    private boolean checkPhone(){
        if (login_input.getText() != null && !"".equals(login_input.getText().toString().trim())){
            info=new UserInfo();
            info.setUser_name(login_input.getText().toString().trim());
            if (info.getUser_name().length()==11 && info.getUser_name().startsWith("1")) {
                return true ;
            }else{
                Toast.makeText(this, R.string.format_error, Toast.LENGTH_SHORT).show();
            }
        } else{
            Toast.makeText(this, R.string.login_input_empty_hint, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    
    /**
     * Routing mirrors login_em: a stored user with status "init" goes to InitUserInfoActivity, and
     * anyone else goes to MainActivity. If no user row exists for the saved patient_id, the screen
     * stays open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == sms_check_requestcode) {
                UserProfileInfo info = UserDBHelper.getUser(getPatient_id(), this);
                if(info != null){
                    if ("init".equals(info.getStatus())) {
                        Intent intent = new Intent(this, InitUserInfoActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("isLogin",true) ;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent) ;
                        finish();
                    }
                }
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    public Handler getHandler() {
        return handler;
    }
    
    public Activity getCurrentActivity() {
        return this;
    }
    public HttpState getHttpState() {
        // HTTP state is kept in BaseActivity.stateMap keyed by this activity instance;
        // AddHttpState overwrites and RemoveHttpState drops that one entry.
        return BaseActivity.stateMap.get(this);
    }
    
    
    public void AddHttpState(HttpState httpState) {
        BaseActivity.stateMap.put(this, httpState);
    }
    public void RemoveHttpState() {
        BaseActivity.stateMap.remove(this);
    }
    
    public int getUser_id() {
        // Reads from the same "androidClient" preferences that initUser writes; 0 means no user
        // has been stored.
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getInt("user_id", 0);
    }
    
    /**
     * Returns "" when no login has stored a patient_id; the database helpers are then queried with
     * that empty id.
     */
    public String getPatient_id() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getString("patient_id", "");
    }
    
    public String getPhoneNumber() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getString("phone_number", "");
    }
    
    public String getUser_token() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }
    
    /**
     * This screen has no cart, so the setter ignores its value and the getter always reports 0.
     */
    public void setShoppingCarNum(int shoppingCarNum) {
        
    }
    
    public int getShoppingCarNum() {
        return 0;
    }
    
    /**
     * Left empty because the activity is already the login screen.
     */
    public void go_to_login() {
        
    }
    
    /* This method is running the main thread */
    protected void onResume() {
        super.onResume();
        GarlalinApplication.getInstance().setAhi(this);
    }
    
    
    /**
     * Fetches the signed-in user's profile using the token stored just before by initUser. On
     * success it saves mobile_num as phone_number, so the next visit prefills it, and stores the
     * profile in UserDBHelper. It then hands over to login_em, which decides where to navigate.
     * Every failure branch hides the modal and leaves the screen open.
     */
    private void loadUserProfile() {
        
        HttpTask task = new HttpTask(this) {
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onEnd(HttpResult result) {
                
                if (result == null || result.getJsonObject() == null) {
                    hideModal();
                    return;
                }
                JSONObjectProxy json = result.getJsonObject();
                
                int success = json.getIntOrNull("success");
                String message = json.getStringOrNull("message");
                // A success value of 0 means the call succeeded, in this and the other handlers;
                // any other value shows the server's message.
                if (success == 0) {
                    JSONObjectProxy obj = json.getJSONObjectOrNull("data");
                    if (obj != null) {
                        Gson g = new Gson();
                        UserProfileInfo info = g.fromJson(obj.toString(), new TypeToken<UserProfileInfo>() {
                        }.getType());
                        if (info != null) {
                            SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
                            preferences.edit().putString("phone_number", info.getMobile_num()).commit();
                            UserDBHelper.insertUser(info, LoginActivity.this);
                            login_em(info);
                        }else{
                            hideModal();
                        }
                    }else{
                        hideModal();
                    }
                }else{
                    hideModal();
                    Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                }
                
            }
            
            @Override
            public void onError(HttpError error) {
                hideModal();
                if (error != null) {
                    // Only error code 101 gets a toast; other errors just remove the modal
                    // silently.
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onProgress(int current, int count) {
                
            }
        };
        task.setShow_progressbar(false);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("myself");
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }
    
    /**
     * Sends only when checkPhone accepts the number, which also rebuilds info with it. verify and
     * token are cleared so the request carries just the user fields. On success the retry link is
     * swapped for the countdown text.
     */
    private void get_sms() {
        if(checkPhone()){
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping(); // 所有的 HTML 都会原样输出，==<, > 和 & 等字符串，经过处理后，会有相应的\u003c
                                  // 格式输出
        info.setVerify(null);
        info.setToken(null);
        String json = gb.create().toJson(info);
        
        HttpTask httpTask = new HttpTask(this) {
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    if (success == 0) {
                        // Resetting to defaulttime before posting makes the first tick show 179,
                        // since the runnable decrements before drawing.
                        counter = defaulttime;
                        retry.setVisibility(View.GONE);
                        counter_text.setVisibility(View.VISIBLE);
                        // Routed through post() so the countdown is not started if the activity is
                        // already finishing when the reply arrives.
                        post(runnable);
                        Toast.makeText(getCurrentActivity(), "验证码发送成功！", Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onProgress(int current, int count) {
                
            }
        };
        
        HttpSetting setting = new HttpSetting();
        setting.setJsonParams(json);
        setting.setFunctionId("/users/login");
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        httpTask.executes(setting);
        }
    }
    
    /**
     * Defers the runnable to the main-thread handler and skips it if the activity has begun
     * finishing by then.
     */
    public void post(final Runnable ar) {
        handler.post(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    ar.run();
                }
            }
        });
    }
    
    {
        // 重发验证码倒计时
        runnable = new Runnable() {
            @Override
            public void run() {
                counter--;
                counter_text.setText(counter + "秒后可重发");
                if (counter > 0) {
                    getHandler().postDelayed(this, 1000);
                } else {
                    retry.setVisibility(View.VISIBLE);
                    retry.setEnabled(true);
                    counter_text.setVisibility(View.GONE);
                    counter = defaulttime;
                }
            }
        };
    }
    
    
    /**
     * Clears the cached diet values first, even when the code check then fails. checkSmsCode must
     * succeed before sending, because it writes the typed code into info.verify. The serialized
     * info therefore carries the phone number from checkPhone plus the code.
     */
    public void login_sms(UserInfo info){
        clearDietCache();
        if (checkSmsCode()) {
            
            GsonBuilder gb = new GsonBuilder();
            gb.disableHtmlEscaping(); // 所有的 HTML 都会原样输出，==<, > 和 & 等字符串，经过处理后，会有相应的\u003c
                                      // 格式输出
            String json = gb.create().toJson(info);
            
            HttpTask httpTask = new HttpTask(this) {
                
                @Override
                public void onStart() {
                    // The modal appears when the request starts and stays up through
                    // loadUserProfile and the chat login; each failure step hides it.
                    showModal();
                }
                
                @Override
                public void onEnd(HttpResult result) {
                    if (result == null || result.getJsonObject() == null) {
                        hideModal();
                        return;
                    }
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    JSONObjectProxy obj = json.getJSONObjectOrNull("data");
                    
                    // success 0 with a parsable data object passes the user to initUser; every
                    // other outcome removes the modal.
                    if (success == 0) {
                        if (obj != null) {
                            Gson g = new Gson();
                            UserInfo user_info = g.fromJson(obj.toString(), new TypeToken<UserInfo>() {
                            }.getType());
                            if(user_info != null){
                                initUser(user_info);
                            }else{
                                hideModal();
                            }
                        }else{
                            hideModal();
                        }
                    } else {
                        hideModal() ;
                        // 1001 gets a fixed wrong-code message; other non-zero codes show the
                        // server's message.
                        if(success == 1001){
                            Toast.makeText(LoginActivity.this, "请输入正确的验证码。", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                
                @Override
                public void onError(HttpError error) {
                    hideModal();
                    if (error != null && error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgress(int current, int count) {
                }
            };
            
            // The task's own progress bar is turned off because showModal already covers the
            // screen.
            httpTask.setShow_progressbar(false);
            HttpSetting setting = new HttpSetting();
            setting.setJsonParams(json);
            setting.setFunctionId("/users/check_login");
            setting.setUrl("https://service.example/api/v4/");
            setting.setType(ConstHttpProp.TYPE_JSON);
            setting.setHttp_type(2);
            httpTask.executes(setting);
        }

        
    }
    
    /**
     * Resets the calorie counters and written_user_info to 0. Writing null for
     * dietary_recommendations removes that key. The tip deletion uses the patient_id still stored
     * from the previous session, since initUser has not yet written the new one.
     */
    private void clearDietCache(){
        getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("standard_calory", 0).commit();
        getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("actual_intake_calory", 0).commit();
        getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putString("dietary_recommendations", null).commit();
        getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("written_user_info", 0).commit();
        TipDBHelper.delTip(getPatient_id(), TipDBHelper.IS_PARTICIPATE, getCurrentActivity());
    }
    
    /**
     * Writes user_id, patient_id and token before loadUserProfile, whose request needs them.
     * initPedometerTable runs right after the request is started, without waiting for the profile
     * reply, and uses the new patient_id.
     */
    private void initUser(UserInfo user_info){
        getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putLong("software_update", 0).commit();
        SharedPreferences preferences=getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        preferences.edit().putInt("user_id", user_info.getUser_id()).commit();
        preferences.edit().putString("patient_id", user_info.getPatient_id()).commit();
        preferences.edit().putString("token", user_info.getToken()).commit();
        loadUserProfile() ;

        initPedometerTable();
    }
    private void initPedometerTable(){
        // The step target is stored per patient under "pedometer_target_step" plus the patient_id,
        // and defaults to "6000".
        String target_step = getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("pedometer_target_step"+getPatient_id(), "6000");
        PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(getPatient_id(), this);
        // With no usable record for today, a default is created: 0 steps, height 175.0, weight 65,
        // switch on, not uploaded, dated by DateUtil.getMornigEightInMillis. Otherwise only the
        // target is refreshed, and only while the switch is on.
        if(info==null ||StringUtils.isEmpty(info.getPatient_id())){
            PedometerUserProfileInfo proInfo = new PedometerUserProfileInfo();
            proInfo.setPatient_id(getPatient_id());
            proInfo.setCurrent_setp(0);
            proInfo.setTarget_footsteps(target_step);
            proInfo.setHeight("175.0");
            proInfo.setWeight("65");
            proInfo.setPedometer_switch(true);
            proInfo.setIs_upload(false);
            proInfo.setSport_date(DateUtil.getMornigEightInMillis());
            info = proInfo;
        }else{
            // 已有数据时，开关打开状态下更新目标计步
            if(info.isPedometer_switch()){
                info.setTarget_footsteps(target_step);
            }        
        }
        PedometerUserDBHelper.initStep(info, getCurrentActivity());

    }
    
    /**
     * Only checks that the code is non-empty; the six-character rule lives in the code field's
     * watcher. The trimmed code is copied into info.verify as a side effect.
     */
    private boolean checkSmsCode(){
        if (sms_input.getText() != null && !"".equals(sms_input.getText().toString().trim())) {
            info.setVerify(sms_input.getText().toString().trim());
            return true;
        }else{
            Toast.makeText(this, R.string.sms_empty_hint, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    
    /**
     * Posts the current info to voice_login. That is whatever checkPhone last built, or the blank
     * UserInfo from onCreate if no number has been accepted yet. The reply is ignored, and only a
     * network error (code 101) produces a toast.
     */
    private void no_received_sms_code() {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping(); // 所有的 HTML 都会原样输出，==<, > 和 & 等字符串，经过处理后，会有相应的\u003c
                                  // 格式输出
        
        String json = gb.create().toJson(info);
        HttpTask httpTask = new HttpTask(this) {
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onEnd(HttpResult result) {
            }
            
            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int current, int count) {
            }
        };
        
        HttpSetting setting = new HttpSetting();
        setting.setJsonParams(json);
        setting.setFunctionId("/users/voice_login");
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        httpTask.executes(setting);
    }
    
    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() runs first so the dialog has already built its own layout; setContentView below
        // then replaces it with the phone layout.
        dlg.show();
        Window window = dlg.getWindow();
        // 使用window.setContentView,替换整个对话框窗口的布局
        window.setContentView(R.layout.dialog_phone_layout);
        
        TextView tv_content = (TextView) window.findViewById(R.id.content);
        tv_content.setText("稍后示例客服\n(400-000-0000)将电话告知您验证码，请注意接听电话");
        
        Button ok = (Button) window.findViewById(R.id.ok);
        
        ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The voice request is sent first, then the dialog is dismissed; no result is
                // reported back to the user.
                no_received_sms_code();
                dlg.dismiss();
            }
        });
        
    }
    
    /**
     * Any existing chat session is logged out first, so a new login never stacks on an old
     * account. Without both an account and a password in the profile, the modal is hidden and the
     * screen stays open.
     */
    private void login_em(final UserProfileInfo userInfo) {
        if (EMChat.getInstance().isLoggedIn()) {
            EMChatManager.getInstance().logout();// 登陆前先退出
        }
        if(!StringUtils.isEmpty(userInfo.getEasemob_account()) && !StringUtils.isEmpty(userInfo.getEasemob_password())){
            EMChatManager.getInstance().login(userInfo.getEasemob_account(), userInfo.getEasemob_password(), new EMCallBack() {
                
                @Override
                public void onSuccess() {
                    
                    // Routing after chat login matches onActivityResult: status "init" goes to
                    // first-time setup, anything else to MainActivity with CLEAR_TOP, and both
                    // branches finish this screen.
                    hideModal();
                    
                    EMChatManager.getInstance().loadAllConversations();
                    
                    if (userInfo != null) {
                        if ("init".equals(userInfo.getStatus())) {
                            Intent intent = new Intent(LoginActivity.this, InitUserInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("isLogin",true) ;
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                    
                }
                
                @Override
                public void onProgress(int progress, String status) {
                    
                }
                
                @Override
                public void onError(int code, String message) {
                    // A chat login failure only removes the modal; the ids and token written by
                    // initUser remain stored.
                    hideModal();
                }
            });
        }else{
            hideModal();
        }
    }
    
    
    /**
     * Reuses an existing dialog, so a second call before hideModal shows the same one.
     * Non-cancelable so the back key cannot dismiss it while requests are in flight.
     */
    private void showModal(){
        if(progressDialog==null){
            progressDialog = LoadingProgressDialog.createDialog(this);
            progressDialog.setMessage("正在登录...");
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * Nulling the field lets showModal tell that no dialog is currently shown.
     */
    public void hideModal(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }
    }
    
    private void hideKeyboard(){
        // 如果没有必要弹出输入法，直接跳过
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
