/*
 * Shows the details of a free consultation offer, submits it and then takes the user into a chat
 * screen. init copies the text, picture paths and profile description from the launching intent.
 * initView wires the submit button and calls loadFreeConsultInfo, whose response fills doctor_id,
 * title, description and need_point and then the labels. submitFreeConsult posts doctor_id and
 * need_point; on a success response it parses the returned expert and opens ChatActivity directly
 * if the chat SDK is logged in, or through login_em otherwise. In every success case it also
 * returns RESULT_OK and finishes. Going back, from the title button or the hardware key, asks for
 * confirmation first.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.JSONObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeConsultingNextActivity extends BaseActivity {
    private TextView health_expert_name, consult_point, service_description;
    private Button btn_submit;
    /**
     * content, pic_paths and profile_desc are only forwarded to ChatActivity as extras; this
     * screen never displays them.
     */
    private String content, pic_paths, profile_desc;
    /**
     * doctor_id and need_point are filled by the info response and sent back unchanged on submit;
     * if submit is tapped before that response arrives, they still hold null and 0.
     */
    private String doctor_id;
    private int need_point;
    private String title, description;
    /**
     * expert is set from the submit response and read later by the login callback, so it must be
     * assigned before login_em runs.
     */
    private ExpertInfo expert;
    public static final int TO_SELECT_PHOTO = 3;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.free_consulting_next_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Each extra is null if the caller did not supply it; the value is passed on as is.
        content = getIntent().getStringExtra("content");
        pic_paths = getIntent().getStringExtra("pic_paths");
        profile_desc = getIntent().getStringExtra("profile_desc");
        setTitleText(R.string.ask_doctor);
        // The title-bar back button goes through the same confirmation dialog as the hardware back
        // key.
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        initView();
    }

    private void initView() {
        health_expert_name = (TextView) findViewById(R.id.health_expert_name);
        consult_point = (TextView) findViewById(R.id.consult_point);
        service_description = (TextView) findViewById(R.id.service_description);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitFreeConsult();
            }
        });

        // The fetch starts only after the views are found, so setViewValue has its TextViews ready
        // when the response arrives.
        loadFreeConsultInfo();
    }

    private void loadFreeConsultInfo() {
        HttpTask http_info = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A null result or body is ignored without any message, and the labels keep their
                // layout defaults.
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonResult = result.getJsonObject();
                    // A success value of 0 means the request worked; any other value shows the
                    // server's message as a toast.
                    int ret_code = jsonResult.getIntOrNull("success");
                    String message = jsonResult.getStringOrNull("message");
                    if (ret_code == 0) {
                        JSONObjectProxy data = jsonResult
                                .getJSONObjectOrNull("data");
                        if (data != null) {
                            doctor_id = data.getStringOrNull("doctor_id");
                            title = data.getStringOrNull("title");
                            description = data.getStringOrNull("description");
                            // If "point" is missing or not an int, the exception is only printed
                            // and need_point keeps its previous value (0 on first load), but the
                            // labels are still updated.
                            try {
                                need_point = data.getInt("point");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setViewValue();
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    // Only error code 101 produces a toast; other codes and a null error pass
                    // silently.
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int total, int progress) {

            }
        };
        HttpSetting setting1 = new HttpSetting();
        setting1.setFunctionId("free_air_flow_consultings/info");
        setting1.setUrl("https://api.service.example/api/v4/");
        setting1.setType(ConstHttpProp.TYPE_JSON);
        setting1.setHttp_type(1);
        http_info.executes(setting1);
    }

    protected void setViewValue() {
        health_expert_name.setText(title);
        // Appends the points unit to the number, so a point value of 20 shows as "20积分".
        consult_point.setText(need_point + "积分");
        service_description.setText(description);
    }

    private void submitFreeConsult() {
        // If doctor_id is still null, JSONObject.put with a null value removes the key, and the
        // body then carries only need_point.
        JSONObject mainjsonobject = new JSONObject();
        // A JSONException while building the body skips the whole request without any message to
        // the user.
        try {
            mainjsonobject.put("doctor_id", doctor_id);
            mainjsonobject.put("need_point", need_point);
            HttpTask http_consult = new HttpTask(getCurrentActivity()) {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(HttpResult result) {
                    if (result != null && result.getJsonObject() != null) {
                        JSONObjectProxy jsonResult = result.getJsonObject();
                        int ret_code = jsonResult.getIntOrNull("success");
                        String message = jsonResult.getStringOrNull("message");
                        if (ret_code == 0) {
                            JSONObjectProxy data = jsonResult
                                    .getJSONObjectOrNull("data");
                            if (data != null) {
                                Gson gson = new Gson();
                                expert = gson.fromJson(
                                        data.toString(), ExpertInfo.class);
                                // With an existing chat session the chat opens at once without an
                                // avatar extra; otherwise login_em logs in and opens the same chat
                                // from its callback, adding my_remote_avator.
                                if (EMChat.getInstance().isLoggedIn()) {
                                    Intent intent_chat = new Intent(
                                            getCurrentActivity(),
                                            ChatActivity.class);
                                    intent_chat.putExtra("expert", expert);
                                    intent_chat.putExtra("chat_type", 1);
                                    intent_chat.putExtra("content", content);
                                    intent_chat.putExtra("pic_paths", pic_paths);
                                    intent_chat.putExtra("profile_desc",
                                            profile_desc);
                                    // end_time is taken from the parsed expert, so the chat screen
                                    // receives the consultation's end time from this response.
                                    intent_chat.putExtra("end_time",
                                            expert.getWill_end_at());
                                    startActivity(intent_chat);
                                } else {
                                    login_em();
                                }
                            }
                            // This runs for every success response, even when data is null, so the
                            // caller gets RESULT_OK and this screen closes while login_em may
                            // still be pending; its callback starts ChatActivity afterwards.
                            Intent mIntent = new Intent();
                            setResult(Activity.RESULT_OK, mIntent);
                            finish();

                        } else {
                            Toast.makeText(getCurrentActivity(), message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(HttpError error) {
                    if (error != null) {
                        if (error.getErrorCode() == 101) {
                            Toast.makeText(getCurrentActivity(),
                                    "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                @Override
                public void onProgress(int total, int progress) {

                }
            };
            HttpSetting setting2 = new HttpSetting();
            setting2.setJsonParams(mainjsonobject.toString());
            setting2.setFunctionId("yuyue_orders/air_flow_free_consulting");
            setting2.setUrl("https://api.service.example/api/v4/");
            setting2.setType(ConstHttpProp.TYPE_JSON);
            setting2.setHttp_type(2);
            // The request body is the JSON string built above, holding doctor_id and need_point.
            http_consult.executes(setting2);
        } catch (JSONException e) {
        }
    }

    private void showConfirmDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
                .create();
        // show() is called before the window content is replaced, so the custom layout is not
        // overwritten when the dialog builds its own content.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_layout.xml文件中定义view内容
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("退出确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否退出此次免费咨询？");
        // 为确认按钮添加事件,关闭当前页面
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming finishes without setting a result, so the caller receives the default
                // canceled result.
                finish();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });
        // Clearing these flags lets the dialog window take focus and input-method interaction,
        // which the soft-input mode below depends on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 弹出软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不执行父类点击事件
            showConfirmDialog();
            // Back is consumed here, so the activity closes only through the dialog's confirm
            // button.
            return true;
        }
        // 继续执行父类其他点击事件
        return super.onKeyDown(keyCode, event);
    }

    private void login_em() {
        // Any existing session is logged out first, so the login below always uses the stored
        // account of the current patient.
        if (EMChat.getInstance().isLoggedIn()) {
            EMChatManager.getInstance().logout();
        }
        // The chat account, password, nickname and avatar all come from the locally stored profile
        // for the current patient id.
        final UserProfileInfo userInfo = UserDBHelper.getUser(
                getCurrentActivity().getPatient_id(), getCurrentActivity());
        EMChatManager.getInstance().login(userInfo.getEasemob_account(),
                userInfo.getEasemob_password(), new EMCallBack() {

                    // On login failure no chat opens, so the user is told with a toast.
                    @Override
                    public void onError(int arg0, String arg1) {
                        // Both SDK callbacks hand their work to runOnUiThread, because toasts and
                        // startActivity belong on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "登陆聊天服务器失败，请稍后再试！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The chat nickname is refreshed from the stored profile before
                                // the chat opens.
                                EMChatManager.getInstance()
                                        .updateCurrentUserNick(
                                                userInfo.getNickname());
                                Log.i("main", "登陆聊天服务器成功！");
                                Intent intent = new Intent(
                                        getCurrentActivity(),
                                        ChatActivity.class);
                                intent.putExtra("expert", expert);
                                String my_avator = userInfo.getAvatar_url();
                                intent.putExtra("my_remote_avator", my_avator);
                                intent.putExtra("chat_type", 1);
                                intent.putExtra("content", content);
                                intent.putExtra("pic_paths", pic_paths);
                                intent.putExtra("profile_desc", profile_desc);
                                intent.putExtra("end_time", expert.getWill_end_at());
                                // FLAG_ACTIVITY_CLEAR_TOP makes an existing ChatActivity in the
                                // task come to the top, with the activities above it closed,
                                // instead of a second one being stacked.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                    }
                });

    }

}
