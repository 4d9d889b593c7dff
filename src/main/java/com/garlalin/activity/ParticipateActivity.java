/*
 * Shows a vertically scrolling list of fixed name strings and lets the user join with the attend
 * handler, which opens the basic-info editor, sends a join request to the server and closes this
 * screen. A success reply records the join in the local tip table. The title's left button and the
 * hardware back key share one exit rule, chosen by the "back_to_health_center" extra: either
 * return to MainActivity, or finish with RESULT_OK and "finish"=true for the caller.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.bean.TipInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.TipDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.VerticalScrollTextView;

import java.util.ArrayList;

public class ParticipateActivity extends BaseActivity {

    private VerticalScrollTextView text;
    private ArrayList<String> names;
    /**
     * Request code that attend passes to startActivityForResult when it opens
     * UserBasicInfoActivity.
     */
    public static final int request_edit = 1;

    /**
     * Set once in init from the launching intent; it is false when the extra is absent, which
     * selects the setResult exit path.
     */
    private boolean back_to_health_center = false;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.participate_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Read before any exit can run, because both the title listener and onKeyDown branch on
        // it.
        back_to_health_center = getIntent().getBooleanExtra("back_to_health_center", false);
        setTitleText(R.string.diet_management);
        setTitleLeftBtn(R.string.back, listener);
        initView();
    }

    /**
     * Same logic as the KEYCODE_BACK branch of onKeyDown; a change to one should be made to the
     * other.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (back_to_health_center) {
                Intent intent = new Intent(ParticipateActivity.this.getCurrentActivity(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // closed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                // The caller receives RESULT_OK with "finish"=true and can use it to close itself
                // too.
                intent.putExtra("finish", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * 控件初始化
     */
    private void initView() {
        text = (VerticalScrollTextView) findViewById(R.id.textview);
        // Must run before setList, or names would still be null when handed to the view.
        initData();
        text.setList(names);
        text.updateUI();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // A new list is built on each call and duplicate strings are kept, so a repeated entry
        // scrolls past twice.
        names = new ArrayList<String>();
        names.add("许**");
        names.add("秦**");
        names.add("张**");
        names.add("林*");
        names.add("增**");
        names.add("王**");
        names.add("李**");
        names.add("伍\u00a0*");
        names.add("夏**");
        names.add("方**");
        names.add("郑**");
        names.add("梁**");
        names.add("熊 *");
        names.add("黄**");
        names.add("曹**");
        names.add("沈**");
        names.add("汪**");
        names.add("孙**");
        names.add("徐 *");
        names.add("沙**");
        names.add("刘**");
        names.add("徐 *");
        names.add("程**");
        names.add("张**");
        names.add("王**");
        names.add("宦**");
        names.add("吴**");
        names.add("于**");
        names.add("黄**");
        names.add("庄 *");
        names.add("禹**");
    }

    /**
     * The View parameter is unused. The "to" and "from" extras tell the editor which screens come
     * next and before.
     */
    public void attend(View view) {
        Intent intent = new Intent(getCurrentActivity(), UserBasicInfoActivity.class);
        intent.putExtra("to", "DietManageActivity");
        intent.putExtra("from", "ParticipateActivity");
        startActivityForResult(intent, request_edit);
        // The join request is sent straight away, without waiting for the editor's result, and
        // this screen then finishes.
        updateParticipate();
        finish();
    }

    private void updateParticipate() {
        // onStart and onProgress do nothing, and the progress bar is turned off below, so the
        // request runs with no visible feedback.
        HttpTask task = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing result or body is ignored with no toast.
                if (result == null || result.getJsonObject() == null) {
                    return;
                }
                int success;
                String message;
                JSONObjectProxy jsonObjectProxy = result.getJsonObject();
                success = jsonObjectProxy.getIntOrNull("success");
                message = jsonObjectProxy.getStringOrNull("message");
                // A "success" value of 0 means the server accepted the join. Any other value shows
                // the server's "message" text.
                switch (success) {
                    case 0:
                        jsonObjectProxy.getStringOrNull("data");
                        //修改为已参加
                        TipDBHelper.delTip(ParticipateActivity.this.getCurrentActivity().getPatient_id(), TipDBHelper.IS_PARTICIPATE, ParticipateActivity.this.getCurrentActivity());
                        // Together with the delTip call above, this replaces rather than adds the
                        // patient's IS_PARTICIPATE tip, storing the value "1".
                        TipInfo tipInfo = new TipInfo();
                        tipInfo.setPatient_id(ParticipateActivity.this.getCurrentActivity().getPatient_id());
                        tipInfo.setTip_type(TipDBHelper.IS_PARTICIPATE);
                        tipInfo.setTip_value(String.valueOf(1));
                        TipDBHelper.insertTip(tipInfo, ParticipateActivity.this.getCurrentActivity());
                        break;
                    default:
                        Toast.makeText(ParticipateActivity.this.getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onError(HttpError error) {
                if (error == null) {
                    return;
                }
                // Only error code 101 gives feedback, a network-connection toast. All other codes
                // are dropped silently.
                switch (error.getErrorCode()) {
                    case 101:
                        Toast.makeText(ParticipateActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        task.setShow_progressbar(false);
        HttpSetting setting = new HttpSetting();
        // The user id becomes a path segment; for example, user 42 gives
        // "dietrecord/immediatelyParticipate/42".
        setting.setFunctionId(String.format("dietrecord/immediatelyParticipate/%d", getUser_id()));
        setting.setUrl("https://dev.server.example/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        task.executes(setting);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key marks it as handled. Other keys fall through to the
        // superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (back_to_health_center) {
                    Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
