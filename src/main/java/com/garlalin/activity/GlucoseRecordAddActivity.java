/*
 * Lets the user record one blood-glucose reading: the typed value, a time-of-day slot picked from
 * a popup list, a date and time chosen in SelectDateActivity, and an optional remark. Text
 * watchers keep value and comment current as the user types. The date is the exception and is read
 * back from tex_date when saving. Save is gated by checkData, then saveData posts the record as
 * JSON. On success the server's tip is cached through MonitorDBHelper and opened in
 * GlucoseRecordAnalysisActivity, whose RESULT_OK closes this screen with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.GlucoseInfo;
import com.garlalin.bean.GlucoseTipMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseRecordAddActivity extends BaseActivity {
    public static final int ADD_SIGN = 3;

    private PopupWindow popupWindow;
    private ListView listView;
    private RelativeLayout glucose_logo_layout;
    private LinearLayout pop;
    private TextView tex_time_select;
    private TextView tex_date;
    private LinearLayout line_time;
    private EditText tex_remarks;
    private TextView tex_go_mall;
    private EditText glucose_value;
    /**
     * Seconds since the epoch, not milliseconds: both initData and saveData divide Date.getTime()
     * by 1000.
     */
    private long reported_time;
    private String dateVal;
    /**
     * One pattern both formats dateVal for display and parses tex_date in saveData. A date text
     * returned in any other pattern makes saveData fall back to the current time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Labels in popup display order. timeValue holds the same eight labels rotated left by one,
     * and its index is the slot code sent as acktype.
     */
    private String[] time = {"凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"
    };
    private String[] timeValue = {"空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨",};
    private int time_length = time.length;
    /**
     * Index into timeValue and the acktype sent. The default 7 selects timeValue[7], the same
     * label as time[0].
     */
    private int timeSlot = 7;
    /**
     * Latest parsed glucose value, clamped by the watcher to 0..35. A value of 0 stands for empty
     * or unparseable input, which checkData rejects.
     */
    private double value = 0;
    private String comment;
    /**
     * Defaults to 0 when the launching intent carries no monitor_id. It is read only as a key for
     * MonitorDBHelper.updateMeasureValue.
     */
    private int monitor_id;// 血糖测量ID

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.glucose_record_add_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.glucose_records);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                finish();
            }
        });
        setTitleBtnRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkData()) {
                    // Save is disabled before the request so repeated taps cannot post the record
                    // twice. Only onError or a non-zero success code enables it again.
                    right_btn.setEnabled(false);
                    saveData();
                    hideSoftInput();
                }
            }
        });
        // initData must run first because initView copies dateVal into tex_date.
        initData();
        initView();
    }

    private void initData() {
        Date time = new Date();
        reported_time = (time.getTime() / 1000);
        dateVal = sdf.format(time);

        Intent intent = getIntent();
        // The 0 default applies when the caller passes no monitor_id extra.
        monitor_id = intent.getIntExtra("monitor_id", 0);
    }

    private boolean checkData() {
        boolean hasChecked = true;
        // Checks the field kept by the glucose_value watcher, not the view text, so a blank, "0"
        // or unparseable entry all count as missing.
        if (value <= 0) {
            mToast("请输入血糖值");
            glucose_value.setFocusable(true);
            glucose_value.requestFocus();
            glucose_value.setSelection(glucose_value.getText().length());
            hasChecked = false;
        }
        return hasChecked;
    }

    private void initView() {

        glucose_logo_layout = (RelativeLayout) findViewById(R.id.glucose_logo_layout);
        glucose_value = (EditText) findViewById(R.id.glucose_value);
        glucose_value.setSelection(glucose_value.getText().length());
        glucose_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 将输入值限制在0到35之间
                try {
                    String pro_min = glucose_value.getText().toString().trim();
                    // Empty text or a lone "." throws NumberFormatException, which is caught below
                    // to reset value to 0.
                    value = Double.parseDouble(pro_min);
                    if (value > 35) {
                        value = 35;
                        // setText fires afterTextChanged again. The second pass parses "35.0",
                        // which is in range, so the recursion stops after one extra call. Typing
                        // 40 shows 35.0 with value 35.
                        glucose_value.setText(value + "");
                        glucose_value
                                .setSelection(glucose_value.getText().length());
                    } else if (value < 0) {
                        // Same clamp at the low end: a parsed negative becomes "0.0", which
                        // checkData then rejects.
                        value = 0;
                        glucose_value.setText(value + "");
                        glucose_value.setSelection(glucose_value.getText()
                                .length());
                    }
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
        });
        tex_time_select = (TextView) findViewById(R.id.tex_time_select);
        line_time = (LinearLayout) findViewById(R.id.line_time);

        tex_date = (TextView) findViewById(R.id.tex_date);
        tex_date.setText(dateVal);
        tex_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(),
                        SelectDateActivity.class);
                intent.putExtra("value", dateVal);
                startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
            }
        });
        tex_remarks = (EditText) findViewById(R.id.tex_remarks);
        tex_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // comment stays null until the remarks field is first edited. org.json's put with
                // a null value then leaves the "comment" key out of the request.
                comment = tex_remarks.getText().toString().trim();
            }
        });

        tex_remarks.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Keeps a touch sequence that starts in the remarks field from being taken over by
                // a parent view. Returning false leaves the EditText's own touch handling in
                // place.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;

            }

        });

        tex_go_mall = (TextView) findViewById(R.id.tex_go_mall);
        tex_go_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(),
                        WebViewActivity.class);
                intent.putExtra("url", "https://ec.healthapp.example/mall/activities/glucose_meter");
                intent.putExtra("fromMall", true);
                startActivity(intent);
            }
        });
        glucose_value.requestFocus();
    }

    public void timeSelect(View v) {
        int[] location = new int[2];
        // Screen coordinates of the slot label. y is moved down by its height so the popup opens
        // just below it.
        tex_time_select.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] + tex_time_select.getHeight();
        showPopupWindow(x, y);
    }

    // 显示时段选择菜单
    public void showPopupWindow(int x, int y) {

        // A new popup and list are built on each call. After an item click, the old instance is
        // dismissed and popupWindow is set to null.
        pop = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_popwindow, null);
        listView = (ListView) pop.findViewById(R.id.lv_dialog);
        listView.setAdapter(new ArrayAdapter<String>(
                GlucoseRecordAddActivity.this, R.layout.dialog_popwindow_text,
                R.id.tv_text, time));
        popupWindow = new PopupWindow(GlucoseRecordAddActivity.this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // PopupWindow宽度
        popupWindow.setWidth(GlucoseRecordAddActivity.this
                .getWindowManager().getDefaultDisplay().getWidth() / 3);
        // popupWindow高度
        popupWindow.setHeight(listviewHeight());
        // PopupWindow触摸点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(pop);
        // 参照某个控件设置菜单显示的x和y位置
        popupWindow.showAtLocation(tex_time_select, Gravity.TOP | Gravity.LEFT, x, y);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the display position to a timeValue index. Position 0 gives (8 + 0 − 1) % 8
                // = 7 and position 1 gives 0, so timeValue[timeSlot] is always the same label as
                // time[position].
                timeSlot = (time_length + position - 1) % time_length;
                tex_time_select.setText(time[position]);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * 按列表项高度计算弹出列表的总高度
     */
    private int listviewHeight() {
        int itemsHeight;
        // showPopupWindow sets the adapter before calling this, so the 600 fallback applies only
        // if the list has no adapter yet.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            itemsHeight = 600;
            return itemsHeight;
        }
        View listviewItem = listAdapter.getView(0, null, listView);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the first row is measured at its natural
        // height.
        listviewItem.measure(0, 0);
        int lineHeight = listviewItem.getMeasuredHeight();
        // Every row is assumed as tall as the first. With a 48-pixel row the popup is 8 × 48 = 384
        // pixels, showing all labels without scrolling.
        itemsHeight = lineHeight * time.length;
        return itemsHeight;
    }

    private void mToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /*
     * 保存数据
     */
    private void saveData() {

        HttpTask mHttpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(HttpError error) {
                // Save is enabled again on any error, but only error code 101 also shows a
                // message.
                right_btn.setEnabled(true);
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result == null) {
                    return;
                }
                if (result.getJsonObject() == null) {
                    return;
                }
                // JSON解析
                JSONObjectProxy jb = result.getJsonObject();
                String msg = jb.getStringOrNull("message");
                // 0 means the record was accepted. Any other code enables Save again and shows the
                // server's message.
                int success = jb.getIntOrNull("success");

                switch (success) {
                    case 0:
                        JSONObjectProxy data = jb
                                .getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // The "data" object is parsed into the tip that is both cached and
                            // passed to the analysis screen.
                            GlucoseTipMessage mess = gson.fromJson(
                                    data.toString(),
                                    new TypeToken<GlucoseTipMessage>() {
                                    }.getType());
                            if (mess != null) {

                                GlucoseInfo info = new GlucoseInfo();
                                info.setValue(mess.getValue());
                                info.setLevel(mess.getLevel());
                                // The slot label comes from the local selection, while value,
                                // level and timestamp come from the server's reply.
                                info.setAcktype_i18n(timeValue[timeSlot]);
                                info.setTimestamp(mess.getTimestamp());
                                GsonBuilder gb = new GsonBuilder();
                                gb.disableHtmlEscaping();
                                Gson gsonStr = gb.create();
                                String infoStr = gsonStr.toJson(info);
                                // Caches the reading as JSON under the patient and the monitor_id
                                // given by the launching intent.
                                MonitorDBHelper.updateMeasureValue(
                                        getPatient_id(),
                                        monitor_id,
                                        infoStr, getCurrentActivity());
                                Intent intent = new Intent(
                                        getCurrentActivity(),
                                        GlucoseRecordAnalysisActivity.class);
                                intent.putExtra("glucose_tip", mess);
                                // Request code 111 is matched in onActivityResult, which finishes
                                // this screen once the analysis screen returns RESULT_OK.
                                startActivityForResult(intent, 111);
                            }
                        }
                        break;
                    default:
                        right_btn.setEnabled(true);
                        mToast(msg);
                        break;
                }
            }

            @Override
            public void onProgress(int progress, int max) {
            }
        };
        JSONObject json = new JSONObject();
        JSONObject record = new JSONObject();
        try {

            // The date is parsed again from the view text, so a date picked after initData is the
            // one sent. If parsing fails, the current time is used instead.
            String date = tex_date.getText().toString().trim();
            try {
                Date time = sdf.parse(date);
                reported_time = time.getTime() / 1000;
            } catch (ParseException e) {
                Date time = new Date();
                reported_time = time.getTime() / 1000;
                e.printStackTrace();
            }
            // The body has the shape {"record": {value, reported_time, acktype, comment}}, with
            // acktype being the timeValue index.
            record.put("value", this.value);
            record.put("reported_time", reported_time);
            record.put("acktype", this.timeSlot);
            record.put("comment", this.comment);
            json.put("record", record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHttpTask.setShow_progressbar(true);
        HttpSetting mHttpSetting = new HttpSetting();
        mHttpSetting.setFunctionId("records/");
        mHttpSetting.setUrl("https://work.healthapp.example/api/v4/");
        mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
        mHttpSetting.setJsonParams(json.toString());
        mHttpSetting.setHttp_type(2);
        // The request runs through HttpTask with a progress bar. The callbacks defined above
        // handle the reply.
        mHttpTask.executes(mHttpSetting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SelectDateActivity.SelectDateRequestCode) {
                // The picked date text replaces dateVal and the label, and saveData later parses
                // it into reported_time.
                dateVal = data.getStringExtra("value");
                tex_date.setText(dateVal);
            } else if (requestCode == 111) {
                Intent it = new Intent();
                // After the analysis screen closes with RESULT_OK, the caller is told that a
                // record was added.
                setResult(RESULT_OK, it);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden whenever the screen leaves the foreground, not only on back or
        // save.
        hideSoftInput();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideSoftInput();
        super.onDestroy();
    }

    private void hideSoftInput() {
        InputMethodManager im = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's soft-input mode is not already
        // STATE_HIDDEN and some view has focus, since the token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                im.hideSoftInputFromWindow(getCurrentFocus()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
