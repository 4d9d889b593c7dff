/*
 * Runs a WeChat authorization login on a screen with no content of its own. On creation it checks
 * for the WeChat app, shows a blocking "logging in" dialog and sends an auth request. Progress is
 * tracked through "weixing_code" in the "androidClient" preferences, which onResume reads to
 * decide whether to wait, quit or continue with the code stored under "weixing_status". A granted
 * code leads either to DirectAccessManagerImpl's login for tourists, or to the server authorize
 * call; that call stores user_id, patient_id and token, fetches the profile, saves it and logs
 * into the Easemob chat service before opening the next screen.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.UserInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.TipDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpState;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.LoadingProgressDialog;

import org.json.JSONException;

/**
 * Also serves as the application's ActivityHandlerInterface, answering user-identity queries from
 * the same preferences file that the login flow writes.
 */
public class BlankActivity extends Activity implements ActivityHandlerInterface {
    public IWXAPI wxapi;
    /**
     * Returned by getHandler, but nothing in this class assigns it.
     */
    public Handler handler;
    private LoadingProgressDialog progressDialog;
    /**
     * Holds the UserInfo most recently parsed from the authorize response.
     */
    private UserInfo info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with the application before super.onCreate, so it is already
        // current when the WeChat flow starts.
        GarlalinApplication.getInstance().setAhi(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_layout);
        registerWX();
        callWX();
    }

    private void registerWX(){
        wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Installation and API support must both be true before the dialog is shown; otherwise the
     * user gets a toast and the activity closes without sending anything.
     */
    private void callWX() {
        if (wxapi != null) {
            // 判断是否安装微信
            boolean result = wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
            if (!result) {
                Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG)
                        .show();
                this.finish();
                return;
            }
            showModal();
            sendReq();
        }else {
            finish();
            Toast.makeText(getCurrentActivity(), "登录失败", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void sendReq() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        // Writes the sentinel 100 synchronously before the request goes out, so the onResume that
        // follows creation finds a known starting value rather than a result left over from an
        // earlier attempt.
        preferences.edit().putInt("weixing_code", 100).commit();
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks WeChat for a code that can be exchanged for the user's
        // profile.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // Re-registers if the API object was lost, so sendReq never dereferences null.
        if (wxapi == null){
            registerWX();
        }
        wxapi.sendReq(req);
    }
    @Override
    public Handler getHandler() {
        return handler;
    }
    @Override
    public Activity getCurrentActivity() {
        return this;
    }
    @Override
    public HttpState getHttpState() {
        // HTTP state lives in BaseActivity's static map, keyed by this activity instance; it is
        // added and removed through the two methods below.
        return BaseActivity.stateMap.get(this);
    }
    @Override
    public void AddHttpState(HttpState state) {
        BaseActivity.stateMap.put(this, state);
    }
    @Override
    public void RemoveHttpState() {
        BaseActivity.stateMap.remove(this);
    }
    @Override
    public int getUser_id() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        // Returns 0 if initUser has not yet stored an id.
        return  preferences.getInt("user_id", 0);
    }


    @Override
    public String getPatient_id() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        // Empty string until initUser stores the patient id from the authorize response.
        return preferences.getString("patient_id", "");
    }

    @Override
    public String getPhoneNumber() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getString("phone_number", "");
    }

    @Override
    public String getUser_token() {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }
    @Override
    public void go_to_login() {

    }
    @Override
    public int getShoppingCarNum() {
        return 0;
    }

    @Override
    public void setShoppingCarNum(int num) {

    }

    /**
     * Acts as a small state machine over "weixing_code". Trace: onCreate runs sendReq, which
     * writes 100; the first onResume sees 100 and moves it to 200 while the dialog stays up. If a
     * later resume still finds 200, no result was recorded, so the dialog closes and the activity
     * finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        int code = preferences.getInt("weixing_code", 100);
        String authCode = preferences.getString("weixing_status", "");

        switch (code) {
            // Refusal (-4), cancellation (-2) and any unlisted code all end the attempt the same
            // way: the dialog is hidden and the activity finishes.
            case -4:// 用户拒绝授权
                hideModal();
                this.finish();
                break;
            case -2:// 用户取消
                hideModal();
                this.finish();
                break;
            case 0:// 授权成功
                DirectAccessManagerImpl impl = DirectAccessManagerImpl.getInstance();
                // Tourist sessions go through the shared manager with the WeChat code. Other
                // sessions use this class's own authorize request.
                boolean tourists = impl.isTourists(BlankActivity.this);
                if (tourists) {
                    impl.weChatLogIn(authCode, BlankActivity.this, new DirectAccessManagerImpl.DirectAccessBaseCall() {
                        @Override
                        public void success() {
                            hideModal();
                            // 跳转首页
                            Intent intent = new Intent(getCurrentActivity(),
                                    MainActivity.class);
                            intent.putExtra("isLogin", true);
                            // CLEAR_TOP removes activities above an existing MainActivity, so
                            // returning from the main screen does not land back in the login flow.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void error() {
                            // On failure only the dialog is hidden, and the activity stays open.
                            hideModal();
                        }
                    });
                } else
                    weChatLogin(authCode);
                break;
            case 100:
                // Advancing to 200 makes the next resume without a result close the screen, rather
                // than wait forever.
                preferences.edit().putInt("weixing_code", 200).commit();
                break;
            case 200:
                hideModal();
                finish();
                break;
            default:
                hideModal();
                this.finish();
                break;
        }
    }
    /**
     * Resets the cached diet data so that values from a previous account do not carry over to the
     * one about to log in. Passing null to putString removes the key.
     */
    private void clearDietCache() {
        // 清除饮食方案缓存
        SharedPreferences preferences = getSharedPreferences("androidClient",
                Context.MODE_PRIVATE);
        preferences.edit().putInt("standard_calory", 0).commit();
        preferences.edit().putInt("actual_intake_calory", 0).commit();
        preferences.edit().putString("dietary_recommendations", null).commit();
        preferences.edit().putInt("written_user_info", 0).commit();
        TipDBHelper.delTip(getPatient_id(), TipDBHelper.IS_PARTICIPATE,getCurrentActivity());
    }

    private void weChatLogin(String code) {
        // The cache is cleared before the request starts, so it is already empty whatever the
        // server answers.
        clearDietCache();
        HttpTask loadTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }
            @Override
            public void onEnd(HttpResult result) {
                if (result == null || result.getJsonObject() == null) {
                    hideModal();
                    return;
                }
                JSONObjectProxy jsonObject = result.getJsonObject();
                String msg = jsonObject.getStringOrNull("message");
                String jsonData = jsonObject.getStringOrNull("data");
                // A "success" of 0 means the server accepted the code; any other value shows the
                // raw response JSON as a toast.
                int success = jsonObject.getIntOrNull("success");
                if (success == 0) {
                    Gson gson = new Gson();
                    info = gson.fromJson(jsonData.toString(),new TypeToken<UserInfo>() {}.getType());
                    if (info != null) {
                        // initUser stores the credentials and then chains to the profile request.
                        initUser(info);
                    } else {
                        hideModal();
                    }
                } else {
                    hideModal();
                    Toast.makeText(BlankActivity.this, jsonObject.toString(), 3).show();
                }
            }
            @Override
            public void onProgress(int already, int total) {

            }
            @Override
            public void onError(HttpError e) {
                hideModal();
                // A toast appears only for error code 101 or an empty message. The dialog is
                // hidden in every case.
                if (101 == e.getErrorCode()
                        || e.getMessage().equals("")) {
                    Toast.makeText(BlankActivity.this, "没有网络", 3).show();
                }
            }
        };
        loadTask.setShow_progressbar(false);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("/users/weixin_authorize");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setUrl("https://api.healthapp.example/api/v4/");
        // The request body is a JSON object carrying only the WeChat code, e.g. {"code":"abc"}.
        JSONObjectProxy param = new JSONObjectProxy();
        try {
            param.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setting.setJsonParams(param.toString());
        setting.setHttp_type(2);
        loadTask.executes(setting);
    }


    // 获取用户信息
    private void  loadUserProfile(){
        HttpTask httpTask = new HttpTask(BlankActivity.this) {
            @Override
            public void onProgress(int already, int total) {

            }

            @Override
            public void onEnd(HttpResult result) {
                if (result == null || result.getJsonObject() == null) {
                    hideModal();
                    return;
                }
                JSONObjectProxy jsonObject = result.getJsonObject();
                int success = jsonObject.getIntOrNull("success");
                String message = jsonObject.getStringOrNull("message");

                if (success == 0) {
                    JSONObjectProxy data = jsonObject
                            .getJSONObjectOrNull("data");
                    // A "success" of 0 with no "data" object still counts as a failure: the dialog
                    // is hidden and nothing is saved.
                    if (data != null) {
                        Gson gson = new Gson();
                        UserProfileInfo userInfo = gson.fromJson(data
                                        .toString(),
                                new TypeToken<UserProfileInfo>() {
                                }.getType());

                        if (userInfo != null) {
                            //保存用户手机号
                            SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
                            preferences.edit().putString("phone_number", userInfo.getMobile_num()).commit();
                            // The profile is inserted and then read back by the stored patient id,
                            // so the chat login receives the database copy rather than the freshly
                            // parsed object.
                            UserDBHelper.insertUser(userInfo,BlankActivity.this);
                            UserProfileInfo userInfoResult = UserDBHelper.getUser(getPatient_id(),
                                    BlankActivity.this);
                            login_em(userInfoResult);  //登录环信
                        } else {
                            // 解析失败
                            hideModal();
                        }
                    } else {
                        hideModal();
                    }
                } else {
                    hideModal();
                    Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError e) {
                hideModal();
                if (e != null && e.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }
        };
        httpTask.setShow_progressbar(false);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("myself");
        setting.setUrl("https://api.healthapp.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(setting);

    }

    /**
     * The three values must be committed before loadUserProfile runs, because the profile handling
     * reads patient_id back from these preferences.
     */
    private void initUser(UserInfo user_info) {
        SharedPreferences preferences = getSharedPreferences("androidClient", Context.MODE_PRIVATE);
        preferences.edit().putInt("user_id", user_info.getUser_id()).commit();
        preferences.edit().putString("patient_id", user_info.getPatient_id()).commit();
        preferences.edit().putString("token", user_info.getToken()).commit();
        loadUserProfile();
    }
    // 登录环信
    private void login_em(final UserProfileInfo userInfo) {
        // 如果已经登录则先退出
        if (EMChat.getInstance().isLoggedIn()) {
            // Logs out any existing chat session first, so the new account does not share a
            // session with the previous user.
            EMChatManager.getInstance().logout();
        }

        // If the chat account or password is empty, no login is attempted. The dialog is then
        // hidden and the activity closes.
        if (!StringUtils.isEmpty(userInfo.getEasemob_account())
                && !StringUtils.isEmpty(userInfo.getEasemob_password())) {
            EMChatManager.getInstance().login(userInfo.getEasemob_account(),
                    userInfo.getEasemob_password(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            hideModal();
                            // Loads stored chat conversations for the newly logged-in account
                            // before the next screen opens.
                            EMChatManager.getInstance().loadAllConversations();
                            if (userInfo != null) {
                                // A status of "init" means the profile still needs completing, so
                                // InitUserInfoActivity opens; any other status goes to the main
                                // screen marked as logged in.
                                if ("init".equals(userInfo.getStatus())) {
                                    // 初始化
                                    Intent intent = new Intent(BlankActivity.this,
                                            InitUserInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // 跳转首页
                                    Intent intent = new Intent(BlankActivity.this,
                                            MainActivity.class);
                                    intent.putExtra("isLogin", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        }

                        @Override
                        public void onProgress(int arg0, String arg1) {
                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                            // A failed chat login hides the dialog but leaves this activity open.
                            // The stored credentials and profile remain saved.
                            hideModal();
                        }
                    });
        } else {
            hideModal();
            finish();
        }
    }
    /**
     * Creates the dialog only once per show cycle. It cannot be cancelled, so the user cannot
     * dismiss it while a login step is still running.
     */
    private void showModal() {
        if (this.progressDialog == null) {
            this.progressDialog = LoadingProgressDialog.createDialog(this);
            this.progressDialog.setMessage("正在登录...");
        }
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Clearing the reference lets the next showModal build a fresh dialog, and makes repeated
     * calls from several failure paths harmless.
     */
    private void hideModal() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

}
