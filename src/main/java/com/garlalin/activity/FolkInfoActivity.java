/*
 * Lets the user create, edit or delete one relative's contact record: relation name, mobile number
 * and two text-message reminder switches. When an optional FolkInfo "item" extra is given, a clone
 * of it is edited, and old stays untouched for change detection; without it a new record starts
 * with the relation "爸爸" (dad). Every view listener writes straight into the working copy temp,
 * and the relation row round-trips through FolkRelationActivity. Save and delete each send one
 * JSON request through HttpTask, and the screen closes with RESULT_OK only when the reply's
 * success field is 0.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.FolkInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MySlipSwitch;
import com.garlalin.view.MySlipSwitch.OnSwitchListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FolkInfoActivity extends BaseActivity {

    private LinearLayout relations_layout;

    private TextView role_name;

    /**
     * Request code that onActivityResult matches to tell the relation picker's reply apart.
     */
    private static final int relations_requestCode = 103 + 19;

    private EditText mobile;

    private MySlipSwitch glucose_exception_togglebtn;

    private MySlipSwitch forget_medication_togglebtn;

    private Button delete;

    /**
     * Working copy that every listener mutates and that save sends; it is never the same object as
     * old when editing.
     */
    private FolkInfo temp;

    /**
     * Either "create" or "update"; only "update" adds the record id to the save payload.
     */
    private String action;

    /**
     * Record passed in by the caller, or null when creating; it drives the unsaved-changes check
     * and whether delete is shown.
     */
    private FolkInfo old;


    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.folk_info_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // getParcelableExtra returns null when the extra is absent, which is what selects create
        // mode.
        old = getIntent().getParcelableExtra("item");
        if (old == null) {
            temp = new FolkInfo();
            action = "create";
            // 新建时默认为爸爸
            temp.setRole_name("爸爸");
        } else {
            try {
                // Cloning lets edits go into temp while old keeps the starting values that
                // showSaveDialog compares against.
                temp = (FolkInfo) old.clone();
                action = "update";
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        setTitleText(R.string.folk_profile);
        // Back goes through the save prompt instead of closing at once, so pending edits are not
        // dropped silently.
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
        setTitleBtnRight(R.string.save, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right-hand button saves straight away with no confirmation dialog.
                saveFolkInfo(temp);
            }
        });
        initView();
    }

    private void initView() {
        relations_layout = (LinearLayout) findViewById(R.id.relations_layout);
        relations_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FolkInfoActivity.this, FolkRelationActivity.class);
                // Sends the current relation so the picker can mark it as checked.
                intent.putExtra("check_role", temp.getRole_name());
                startActivityForResult(intent, relations_requestCode);
            }
        });
        role_name = (TextView) findViewById(R.id.role_name);
        if (temp.getRole_name() != null) {
            role_name.setText(temp.getRole_name());
        }
        mobile = (EditText) findViewById(R.id.mobile);
        // The null check guards the trim() call on a record that has no number yet.
        if (temp.getMobile_num() != null) {
            mobile.setText(temp.getMobile_num().trim());
        }
        // The watcher is attached after the initial setText, so filling the field from the record
        // does not itself run the handler.
        mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text on every edit, so temp always holds what is on screen.
                temp.setMobile_num(mobile.getText().toString().trim());
            }
        });
        glucose_exception_togglebtn = (MySlipSwitch) findViewById(R.id.glucose_exception_togglebtn);
        glucose_exception_togglebtn.updateSwitchState(temp.isGlucose_sms_reminder());
        glucose_exception_togglebtn.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitched(boolean isSwitchOn, MySlipSwitch mySlipSwitch) {
                temp.setGlucose_sms_reminder(isSwitchOn);
            }
        });
        forget_medication_togglebtn = (MySlipSwitch) findViewById(R.id.forget_medication_togglebtn);
        forget_medication_togglebtn.updateSwitchState(temp.isMedicine_sms_reminder());
        forget_medication_togglebtn.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitched(boolean isSwitchOn, MySlipSwitch mySlipSwitch) {
                temp.setMedicine_sms_reminder(isSwitchOn);
            }
        });
        delete = (Button) findViewById(R.id.delete);
        // A new record has no server id to delete, so the delete button is hidden in create mode.
        if (old == null) {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply is applied; backing out of the picker leaves the relation
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case relations_requestCode:
                String new_name = data.getStringExtra("role_name");
                // Updates both the label and temp so that the screen and the saved payload agree.
                role_name.setText(new_name);
                temp.setRole_name(new_name);
                break;
            }
        }
    }

    private void showSaveDialog() {
        // If FolkInfo.equals reports temp matching old, nothing was edited and the screen just
        // closes without asking.
        if (temp.equals(old)) {
            finish();
        } else {
            final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
            // The dialog is shown before its window content is replaced, so the custom
            // dialog_layout takes the place of the default AlertDialog body.
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_layout);
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText("保存确认");
            TextView content = (TextView) window.findViewById(R.id.content);
            content.setText("保存本次编辑？");
            Button ok = (Button) window.findViewById(R.id.ok);
            ok.setText(R.string.save);
            Button cancle = (Button) window.findViewById(R.id.cancle);
            cancle.setText(R.string.not_save);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saving is asynchronous: the dialog closes at once, and the activity finishes
                    // later only if the server reports success.
                    saveFolkInfo(temp);
                    dlg.dismiss();
                }
            });
            cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    finish();
                }
            });
            // Clearing these flags lets the dialog window take focus and use the soft keyboard,
            // which the next line asks to be visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Checks the fields in order, relation first and then the mobile number, and shows a toast for
     * only the first failure; a request is built only when both pass.
     */
    private void saveFolkInfo(final FolkInfo new_info) {
        if (StringUtils.isEmpty(new_info.getRole_name())) {
            Toast.makeText(getCurrentActivity(), "请选择亲友关系", Toast.LENGTH_SHORT).show();
        }
        else if (StringUtils.isEmpty(new_info.getMobile_num())
                || !StringUtils.isMobile(new_info.getMobile_num().trim())) {
            Toast.makeText(getCurrentActivity(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
        }
        else {
            JSONObject jsonObject = new JSONObject();
            try {
                // The server tells an update from a create by the presence of the record id.
                if ("update".equals(action)) {
                    jsonObject.put("id", new_info.getId());
                }
                jsonObject.put("mobile_num", new_info.getMobile_num());
                jsonObject.put("role_name", new_info.getRole_name());
                jsonObject.put("glucose_sms_reminder", new_info.isGlucose_sms_reminder());
                jsonObject.put("medicine_sms_reminder", new_info.isMedicine_sms_reminder());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpTask httpTask = new HttpTask(this) {

                @Override
                public void onStart() {
                }

                @Override
                public void onError(HttpError httpError) {
                    // Only error code 101 produces a network-error toast; any other error is
                    // dropped with no feedback.
                    if (httpError != null && httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onProgress(int progress, int flag) {
                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if (httpResult != null && httpResult.getJsonObject() != null) {
                        JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                        int success = jsonObjectProxy.getIntOrNull("success");
                        String msg = jsonObjectProxy.getStringOrNull("message");
                        // A success value of 0 means the create or update worked; any other value
                        // shows the server's message.
                        if (success == 0) {
                            // 新建或更新成功
                            Intent intent = getIntent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        else {
                            // 新建或更新失败
                            Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            HttpSetting httpSetting = new HttpSetting();
            httpSetting.setFunctionId("/relatives");
            httpSetting.setUrl("https://work.health-gateway.example/api/v4/");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            // The JSON body is the object built above; if a put failed, the fields added before it
            // are still sent.
            httpSetting.setJsonParams(jsonObject.toString());
            // Save uses HTTP type 2, while deleteFolk uses type 4 against the same base URL.
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

    /**
     * Builds the same custom dialog as the save prompt but keeps the button labels from the
     * layout.
     */
    private void showDeleteDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否删除当前亲友记录？");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete request runs asynchronously, so the dialog closes right away whatever
                // its outcome.
                deleteFolk();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Deletes the record being edited and closes with RESULT_OK, without data, only when the
     * reply's success field is 0.
     */
    private void deleteFolk(){
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int flag) {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
              if (httpResult!=null && httpResult.getJsonObject()!=null){
                  JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                  int success = jsonObjectProxy.getIntOrNull("success");
                  String message = jsonObjectProxy.getStringOrNull("message");
                  if (success == 0){
                      setResult(Activity.RESULT_OK);
                      finish();
                  }else{
                      Toast.makeText(getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                  }
              }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setUrl("https://work.health-gateway.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // The record id is appended to the path, and it comes from temp, which was cloned from
        // old.
        httpSetting.setFunctionId("/relatives/"+ temp.getId());
        httpSetting.setHttp_type(4);
        httpTask.executes(httpSetting);
    }
}
