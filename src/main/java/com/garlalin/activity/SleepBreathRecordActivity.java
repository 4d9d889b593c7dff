/*
 * Shows one sleep breathing record passed in through the intent and lets the user delete it on the
 * server. init reads the record, wires the back button and finds the views, then fills them only
 * when a record was supplied. The delete button opens a confirmation dialog, and its OK button
 * sends the delete request. A successful reply returns RESULT_OK with an "update" flag to the
 * caller and closes the screen, while a refusal from the server shows the server's message as a
 * toast.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description:   睡眠呼吸记录详情
 */

public class SleepBreathRecordActivity extends BaseActivity{
    //阻塞性呼吸暂停低通气指数
    private TextView ahi_value;
    //单次使用时长
    private TextView single_use_time;
    //平均压力
    private TextView single_average_pressure;
    //空气平均漏气量
    private TextView single_average_air_leakage;
    //备注
    private TextView remark_value;
    //开始时间
    private TextView start_time;
    //结束时间
    private TextView end_time;
    private TextView source;
    //删除按钮
    private Button btn_delete;
    //当前显示的记录
    private SleepBreathRecord info;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.show_sleep_breath);
    }

    @Override
    protected void init(Bundle bundle) {
        // The record arrives as a Parcelable under the key "sleep_breath". If the extra is
        // missing, info stays null, initData is skipped, and the views keep their layout text.
        info = getIntent().getParcelableExtra("sleep_breath");
        setTitleText(R.string.sleep_breath_record);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        if (info != null){
            initData();
        }
    }

    private void initView(){
        ahi_value = findViewById(R.id.ahi_value);

        single_use_time = findViewById(R.id.single_use_time);
        single_average_pressure = findViewById(R.id.single_average_pressure);
        single_average_air_leakage = findViewById(R.id.single_average_air_leakage);
        remark_value = findViewById(R.id.remark_value);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        source = findViewById(R.id.source);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    private void initData(){
        ahi_value.setText(String.valueOf(info.getAhi_avg()));
        single_use_time.setText(""+info.getSingle_use_time());
        single_average_pressure.setText(String.valueOf(info.getP_avg()));
        single_average_air_leakage.setText(String.valueOf(info.getLeak_avg()));
        // Only a source value of 2 is labelled as manual input. Any other value, 0 included, is
        // labelled as synced from a device.
        if (info.getSource() == 2){
            source.setText("手动输入");
        }else{
            source.setText("设备同步");
        }
        // One formatter serves both times. It uses the device's default time zone and locale, so
        // the same record can show different clock times on phones set to different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A time of 0 is treated as not recorded and shown as "--" instead of being formatted as
        // the epoch. The end time below follows the same rule.
        if (info.getStart_time() == 0){
            start_time.setText("--");
        }else{
            // Start time is in seconds. The getter returns a long, so the
            // millisecond value is computed in long: 1,500,000,000 s × 1000 = 1,500,000,000,000
            // ms, far past the int limit of 2,147,483,647.
            start_time.setText(sdf.format(new Date(info.getStart_time() * 1000)));
        }
        if (info.getEnd_time() == 0){
            end_time.setText("--");
        }else{
            end_time.setText(sdf.format(new Date(info.getEnd_time() * 1000)));
        }
        // A comment that StringUtils.isEmpty does not treat as empty is shown as entered;
        // otherwise the placeholder meaning "not yet filled in" is shown.
        if(!StringUtils.isEmpty(info.getComment())) {
            remark_value.setText(info.getComment());
        }else{
            remark_value.setText("尚未填写");
        }
    }

    /**
     * 弹出删除确认框
     */
    private void showDeleteDialog(){
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // content when it is first shown, so setting dialog_layout earlier would be overwritten.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        final Window window = dlg.getWindow();
        // 为确认框设置内容
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否删除当前记录？");
        Button ok = (Button) window.findViewById(R.id.ok);
        final Button cancle = (Button) window.findViewById(R.id.cancle);
        // OK closes the dialog first and then starts the delete request. Cancel only closes the
        // dialog and leaves the record untouched.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                delete();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        //清除不可聚焦标志，使对话框可以获取焦点并弹出输入法
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //显示软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void delete(){
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A null result or a reply without a JSON body ends here with no message. A
                // success value of 0 means the server deleted the record; any other value shows
                // the server's message.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");

                    String message = jsonObjectProxy.getStringOrNull("message");

                    if (success == 0){
                        // The starting activity receives RESULT_OK with "update" set to true, so
                        // it learns that the record is gone before this screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("update",true);
                        SleepBreathRecordActivity.this.setResult(RESULT_OK,intent);
                        SleepBreathRecordActivity.this.finish();
                    }else{
                        Toast.makeText(SleepBreathRecordActivity.this.getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int pos) {

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 is reported to the user. A null error, or any other code, is
                // dropped without a message.
                if (httpError != null && httpError.getErrorCode() == 101){
                    Toast.makeText(SleepBreathRecordActivity.this.getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        // The record id goes into the path. For example, a record with id 42 is deleted through
        // respirators/42/delete_record, relative to the base URL set next.
        httpSetting.setFunctionId("respirators/"+info.getId()+"/delete_record");
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setHttp_type(4);
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.setShow_progressbar(true);
        httpTask.execute(httpSetting);
    }
}
