/*
 * Shows one blood pressure record passed in through the intent extra "info", and lets the user
 * edit its remark or delete the record on the server. init reads the record and wires the title
 * buttons, then calls initView, which binds the views and fills them from the record. Saving and
 * deleting both send a JSON request to hypertension/<record id>; they differ only in the http type
 * and in whether there is a body. On a success code of 0, both set RESULT_OK and finish.
 * hideKeyboard runs before leaving or saving so the soft keyboard is dismissed first.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.BloodPressureInfoRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.BloodPressureUtils;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SmileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureDetailActivity extends BaseActivity {

    private TextView blood_pressure_time;
    private TextView blood_pressure_value;
    private RelativeLayout blood_pressure_bg;
    private TextView tex_warning;
    private EditText remarks;
    private TextView blood_pressure_source;
    private TextView blood_pressure_point;
    /**
     * The record shown by this screen. init fills it from the intent, initView reads its values,
     * and save and delete take its id.
     */
    private BloodPressureInfoRecord info;
    private Button delete;
    private InputMethodManager manager;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.blood_pressure_details_layout);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // initView reads info for every displayed value, so this assignment has to come before the
        // initView call at the end of init.
        info = getIntent().getParcelableExtra("info");
        manager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
        setTitleText(R.string.blood_pressure);

        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        setTitleBtnRight(R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Only an empty remark is rejected here. A remark made only of spaces passes this
                // check, and save then trims it before sending.
                if (TextUtils.isEmpty(remarks.getText()))
                {
                    Toast.makeText(getCurrentActivity(), "请填写备注后再保存！", Toast.LENGTH_SHORT).show();
                }
                else {
                    save();
                }

            }
        });
        initView();
    }
    private void initView(){
        blood_pressure_source = (TextView) findViewById(R.id.blood_pressure_source);
        // A source of 1 is shown as manual entry; every other value is shown as device upload.
        blood_pressure_source.setText(info.getSource()==1?"手动输入":"设备上传");
        blood_pressure_bg = (RelativeLayout) findViewById(R.id.blood_pressure_bg);
        blood_pressure_time = (TextView)findViewById(R.id.blood_pressure_time);
        blood_pressure_point = (TextView)findViewById(R.id.blood_pressure_point);
        blood_pressure_value = (TextView)findViewById(R.id.blood_pressure_value);
        tex_warning = (TextView)findViewById(R.id.tex_warning);
        remarks = (EditText)findViewById(R.id.remarks);
        remarks.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing parent from intercepting this touch sequence, so the remark
                // field can scroll its own text. Returning false lets the EditText still handle
                // the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        delete = (Button)findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	deleteConfirmDialog();


            }
        });
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is in seconds and Date expects milliseconds, so it is scaled by 1000. For
        // example, 1500000000 becomes 1500000000000 ms. The L suffix makes the product a long.
        String time = df.format(new Date(info.getTimestamp()*1000L));
        blood_pressure_time.setText(time);
        // Shows getSbp and getDbp joined by a slash; for example, 120 and 80 display as 120/80.
        blood_pressure_value.setText(info.getSbp()+"/"+info.getDbp());
        blood_pressure_bg.setBackgroundResource(BloodPressureUtils.getLevelBackgroung(info.getLevel()));
        // A null suggestion is replaced by an empty string before SmileUtils converts it. The
        // result is set with BufferType.SPANNABLE so any spans in the converted text can be kept.
        tex_warning.setText(SmileUtils.getSmiledText(getCurrentActivity(),info.getSuggestion()==null?"":info.getSuggestion()), TextView.BufferType.SPANNABLE);
        remarks.setText(info.getComment());
        blood_pressure_point.setText(info.getAcktype_i18n());

    }
    /**
     * 保存数据到服务器
     */
    private void save() {
        // The request body carries only the trimmed remark. A JSONException is swallowed, which
        // would leave the object without a comment key.
        JSONObject json=new JSONObject();
        try {
            json.put("comment", remarks.getText().toString().trim());
        } catch (JSONException e) {
        }
        HttpTask httpTask=new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }
            @Override
            public void onProgress(int time, int progress) {
            }
            @Override
            public void onError(HttpError error) {
                // Only error code 101 produces a toast; any other error ends without feedback.
                if(error!=null&&error.getErrorCode()==101)
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onEnd(HttpResult result) {
                if(result!=null&&result.getJsonObject()!=null){
                    JSONObjectProxy obj=result.getJsonObject();
                    String message=obj.getStringOrNull("message");
                    int success=obj.getIntOrNull("success");
                    // A success value of 0 reports RESULT_OK with an empty intent and closes the
                    // screen. Any other value shows the server's message and keeps the screen
                    // open.
                    if(success==0){
                        Intent intent=new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting setting=new HttpSetting();
        // The record id selects the resource; for example, id 42 gives the function id
        // hypertension/42, the same path that delete uses.
        setting.setFunctionId("hypertension"+"/"+ info.getId());
        setting.setUrl("https://api.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setJsonParams(json.toString());
        // Http type 3 separates this update from the type 4 request that delete sends to the same
        // path.
        setting.setHttp_type(3);
        httpTask.executes(setting);
    }

    private void deleteConfirmDialog() {
        // The dialog is shown first, and only then is its window content replaced with the custom
        // layout and the title, text and buttons looked up.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView)window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView content = (TextView)window.findViewById(R.id.content);
        content.setText("确认删除当前血压记录?");
        Button ok = (Button)window.findViewById(R.id.ok);
        Button cancle = (Button)window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete only starts the request. The dialog is dismissed at once, and the outcome
                // arrives later in the task callbacks.
                delete();
                dlg.dismiss();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags lets the dialog window take focus and work with the input method.
        // The soft input mode then asks for the keyboard to be visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    /**
     * Sends a request of http type 4, with no body, for the current record. On success code 0 it
     * returns RESULT_OK and finishes; otherwise it shows the server message, and error code 101
     * gives a network toast.
     */
    public void delete(){
        HttpTask httpTask=new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }
            @Override
            public void onProgress(int time, int progress) {
            }
            @Override
            public void onError(HttpError error) {
                if(error!=null&&error.getErrorCode()==101)
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onEnd(HttpResult result) {
                if(result!=null&&result.getJsonObject()!=null){
                    JSONObjectProxy obj=result.getJsonObject();
                    String message=obj.getStringOrNull("message");
                    int success=obj.getIntOrNull("success");
                    if(success==0){
                        Intent intent=new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting setting=new HttpSetting();
        setting.setFunctionId("hypertension"+"/"+ info.getId());
        setting.setUrl("https://api.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(4);
        httpTask.executes(setting);
    }
    private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not the hidden state and
		// some view has focus, because the window token is taken from that focused view.
		if ((this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& (getCurrentFocus() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
