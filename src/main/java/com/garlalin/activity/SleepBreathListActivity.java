/*
 * Hosts a sleep-breathing screen with two tabs, a records list and a line chart. Each tab is a
 * fragment swapped into one container by a radio group, with an indicator bar that slides under
 * the checked tab. It also lets an unbound user bind a breathing device: the right title button
 * opens a scan screen, onActivityResult pulls a device serial from the result, and bindDevice
 * posts it to the server and caches the returned monitor list locally. The rest implements
 * ActivityHandlerInterface for the HTTP layer. It registers itself with the application on create
 * and on resume, reads user values from the "androidClient" preferences, keeps its HttpState in
 * the map shared with BaseActivity, and wipes local data on logout.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.BreathLineRecordsFragment;
import com.garlalin.fragment.BreathRecordsFragment;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpState;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepBreathListActivity extends FragmentActivity implements
        ActivityHandlerInterface {

    private Button left_btn;
    private Button right_btn;

    private TextView title;
    private ImageView statusLine;

    /**
     * Request code for adding sign data; results with this code go to both tab fragments that
     * exist.
     */
    public static final int ADD_SIGN = 3;

    /**
     * Created in initData and handed out by getHandler; it is null until onCreate reaches
     * initData.
     */
    protected Handler handler;
    private int screenWidth;

    private RadioGroup mRadioGroup;
    private BreathRecordsFragment mRecordFragment;
    private BreathLineRecordsFragment mLineChartFragment;

    /**
     * Read from the "deviceDind" extra as spelled; when true, the bind button is hidden.
     */
    private boolean isBind;
    /**
     * Defaults to 3. It is sent to the scanner and may be replaced by a class id typed in on the
     * scan screen.
     */
    private int device_class_id;
    private int monitor_id;
    /**
     * Request code for the scan screen; it must differ from ADD_SIGN so onActivityResult can tell
     * the two results apart.
     */
    private static final int SCAN_DEVICE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity as the application's current handler; onResume does it again, so
        // coming back from another screen points the application at this activity once more.
        GarlalinApplication.getInstance().setAhi(this);
        super.onCreate(savedInstanceState);

        this.monitor_id = getIntent().getIntExtra("monitor_id", 0);
        this.isBind = getIntent().getBooleanExtra("deviceDind", false);
        this.device_class_id = getIntent()
                .getIntExtra("device_class_id", 3);

        setContentView(R.layout.sleep_breath_list_layout);

        // Screen width in pixels, used to size and place the tab indicator.
        screenWidth = DPIUtils.getWidth();

        title = (TextView) findViewById(R.id.title_text);

        title.setText("睡眠呼吸");

        left_btn = (Button) findViewById(R.id.left_btn);
        left_btn.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing unless the drawable has bounds, which is why
        // getBtnCompoundDrawable sets them to the drawable's minimum size.
        left_btn.setCompoundDrawables(
                getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null,
                null);
        left_btn.setText(com.garlalin.R.string.back);

        left_btn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                finish();

            }
        });

        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setVisibility(View.VISIBLE);

        // Bound users get no bind button. Otherwise it reads "绑定呼吸机" (bind breathing machine), and
        // a successful bind hides it later.
        if (isBind) {
            right_btn.setVisibility(View.GONE);
        } else {
            right_btn.setText("绑定呼吸机");
        }

        right_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tourists are sent to login. Other users open the scanner in device mode, with
                // the device class and the scan action, and the result comes back under
                // SCAN_DEVICE.
                boolean isTourists = DirectAccessManagerImpl.getInstance()
                        .isTourists(
                                (ActivityHandlerInterface)
                                        getCurrentActivity());

                if (isTourists) {

                    Intent intent = new Intent(getCurrentActivity(),
                            LoginActivity.class);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getCurrentActivity(),
                            CaptureActivity.class);
                    intent.putExtra("scan_type", "device");
                    intent.putExtra("device_class_id", device_class_id);
                    intent.setAction("com.google.zxing.client.android.SCAN");
                    startActivityForResult(intent, SCAN_DEVICE);

                }


            }
        });

        // initData commits the records fragment before setupWidgets checks the records radio
        // button. That check runs before the listener is attached, so it starts no second
        // transaction.
        initData();
        setupWidgets();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GarlalinApplication.getInstance().setAhi(this);
    }

    private Drawable getBtnCompoundDrawable(int resoureceIDV) {
        Drawable img = this.getResources().getDrawable(resoureceIDV);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

        return img;
    }

    private void initData() {
        // Handler bound to the main thread's looper, because onCreate runs there.
        handler = new Handler();

        if (mRecordFragment == null) {
            mRecordFragment = new BreathRecordsFragment();
        }
        beginTransaction(mRecordFragment);

    }

    private void setupWidgets() {

        statusLine = (ImageView) findViewById(R.id.statusLine);
        ViewGroup.LayoutParams para = statusLine.getLayoutParams();
        // The bar is a sixth of the screen wide and starts 2/12 from the left. On a 1080px screen
        // it is 180px wide and sits at 180px, and the curve tab moves it to 720px (8/12).
        para.width = screenWidth / 6;
        statusLine.setLayoutParams(para);

        TranslateAnimation animation = new TranslateAnimation(
                0,
                screenWidth * 2 / 12,
                0,
                0);

        // A zero-length animation with fill-after places the bar at once. The view's layout
        // position never changes; only the animation's end state keeps it shifted.
        animation.setFillAfter(true);
        animation.setDuration(0);
        statusLine.startAnimation(animation);

        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_record);
        mRadioGroup.check(R.id.radio_record);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Stays null for any other id, so the bar only moves when a known tab is picked.
                TranslateAnimation animation = null;

                switch (checkedId) {
                    case R.id.radio_record:


                        // Fragments are created on first use and then kept in fields, so switching
                        // back reuses the same instance.
                        if (mRecordFragment == null) {
                            mRecordFragment = new BreathRecordsFragment();
                        }
                        beginTransaction(mRecordFragment);

                        // Slides the bar from the curve position (8/12) back to the records
                        // position (2/12) over 150 ms.
                        animation = new TranslateAnimation(
                                screenWidth * 8 / 12,
                                screenWidth * 2 / 12,
                                0,
                                0);

                        break;
                    case R.id.radio_curve:

                        if (mLineChartFragment == null) {
                            mLineChartFragment = new BreathLineRecordsFragment();
                        }
                        beginTransaction(mLineChartFragment);

                        animation = new TranslateAnimation(
                                screenWidth * 2 / 12,
                                screenWidth * 8 / 12,
                                0,
                                0);

                        break;


                    default:
                        break;
                }

                if (animation != null) {
                    animation.setFillAfter(true);
                    animation.setDuration(150);
                    statusLine.startAnimation(animation);

                }

            }
        });

    }

    /**
     * Puts target in the shared container unless it is already added. Re-picking the current tab
     * therefore starts no transaction.
     */
    private void beginTransaction(Fragment target) {
        // support-v4 r7 drops a fragment that replaces itself: a shown fragment stays
        getSupportFragmentManager().executePendingTransactions();
        // Checked after pending transactions have run, so a commit that is still queued counts as
        // added.
        if (target.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes whichever fragment is in the container. The removed instance stays in
        // its field and is added again on the next switch.
        ft.replace(R.id.fragment_container, target);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }


    /**
     * These getters read the "androidClient" preferences, returning 0 or "" when a key is absent.
     */
    public int getUser_id() {
        return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("user_id",
                0);
    }


    @Override
    public String getPatient_id() {
        return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
                "patient_id", "");
    }


    public String getPhoneNumber() {
        return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
                "phone_number", "");
    }


    public String getUser_token() {
        return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
                "token", "");
    }


    /**
     * Deletes the cached user, device, clinic, expert and cart tables, and resets the stored user
     * id, token, check-in time and cart count. The patient id and phone number are left in place.
     * If the chat session is connected it logs out first; every path ends by opening MainActivity
     * with "logout" true and finishing.
     */
    public void go_to_login() {
        UserDBHelper.delAll(this);
        DeviceDBHelper.delAllDevice(this);
        ClinicDBHelper.delAll(this);
        ExpertDBHelper.delAllExpert(this);
        CartInfoDBHelper.delAllCart(this);

        SharedPreferences sharedPreferences = getCurrentActivity()
                .getSharedPreferences("androidClient", Context.MODE_PRIVATE);

        // Each value is committed in its own edit, so the writes happen one after another.
        sharedPreferences.edit().putInt("user_id", 0).commit();
        sharedPreferences.edit().putString("token", "").commit();

        sharedPreferences.edit().putLong("check_in_time", 0).commit();

        setShoppingCarNum(0);

        if (EMChatManager.getInstance().isConnected()) {
            EMChatManager.getInstance().logout(new EMCallBack() {// 回调
                @Override
                public void onSuccess() {
                    // Only a successful chat logout resets the push alias, to the fixed string
                    // "nothing".
                    JPushInterface.setAlias(getCurrentActivity(), "nothing",
                            null);
                    Intent it = new Intent(SleepBreathListActivity.this,
                            MainActivity.class);
                    it.putExtra("logout", true);
                    startActivity(it);
                    finish();

                }

                @Override
                public void onError(int code, String message) {
                    Intent it = new Intent(SleepBreathListActivity.this,
                            MainActivity.class);
                    it.putExtra("logout", true);
                    startActivity(it);
                    finish();

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            Intent it = new Intent(SleepBreathListActivity.this,
                    MainActivity.class);
            it.putExtra("logout", true);
            startActivity(it);
            finish();
        }
    }

    public int getShoppingCarNum() {
        return this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt(
                "shopping_car_num", 0);
    }


    public void setShoppingCarNum(int shopping_car_num) {
        this.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt(
                "shopping_car_num", shopping_car_num).commit();
    }


    public Handler getHandler() {
        return this.handler;
    }

    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * HttpState is kept in BaseActivity.stateMap under this activity. Add replaces any earlier
     * entry for this activity, and Remove deletes it.
     */
    public HttpState getHttpState() {
        return BaseActivity.stateMap.get(this);
    }


    public void AddHttpState(HttpState httpState) {
        BaseActivity.stateMap.put(this, httpState);
    }


    public void RemoveHttpState() {
        BaseActivity.stateMap.remove(this);
    }


    /**
     * Handles results only when resultCode is RESULT_OK; add-sign results go to the fragments, and
     * scan results are turned into a device bind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_SIGN) {
                // 增加体征数据返回

                if (mRecordFragment != null) {
                    mRecordFragment.onActivityResult(requestCode, resultCode,
                            data);
                }

                if (mLineChartFragment != null) {
                    mLineChartFragment.onActivityResult(requestCode,
                            resultCode, data);
                }

            } else if (requestCode == SCAN_DEVICE) {
                String qrAction = data.getStringExtra("SCAN_RESULT_FORMAT");
                String device_sn = null;
                // "input" means the user typed the serial. The serial and class id are then taken
                // directly, and the class id becomes 0 if that extra is missing.
                if ("input".equals(qrAction)) {
                    device_sn = data.getStringExtra("SCAN_RESULT");
                    device_class_id = data.getIntExtra("device_class_id", 0);
                } else {
                    String qcode = data.getStringExtra("SCAN_RESULT");
                    if (qcode != null) {
                        // For a URL code ending in "?a=1&device_sn=F1", splitting at "?" gives two
                        // parts. The query is split on "&", and the first parameter containing
                        // device_sn is split on "=", giving "F1". Codes with more than one "?" are
                        // skipped.
                        if (qcode.startsWith("http://") && qcode.contains("device_sn")) {
                            String[] values = qcode.split("[?]");
                            if (values.length == 2) {
                                String[] p = values[1].split("&");
                                if (p.length > 0) {
                                    for (int i = 0; i < p.length; i++) {
                                        if (p[i].contains("device_sn")) {
                                            String[] f = p[i].split("=");
                                            // For a bare "device_sn=", split drops the trailing
                                            // empty string, so the length is 1 and the serial
                                            // stays null; the break still ends the search.
                                            if (f.length > 1) {
                                                device_sn = f[1];
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (qcode.startsWith("F") && qcode.length() == 16) {
                            device_sn = qcode;
                        }
                    }
                }

                // A scan that yields no serial is dropped without a message.
                if (device_sn != null) {
                    bindDevice(device_class_id, device_sn);
                }
            }
        }

    }


    /**
     * Sends device_sn and device_class_id as a JSON body. The anonymous HttpTask only acts in
     * onEnd, where a success value of 0 means the bind worked.
     */
    private void bindDevice(int device_class_id, String device_sn) {

        System.out.println("bindDevice qcode=" + device_sn);
        JSONObject json = new JSONObject();

        try {
            json.put("device_sn", device_sn);
            json.put("device_class_id", device_class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpTask httpTask = new HttpTask(
                (ActivityHandlerInterface) getCurrentActivity()) {


            @Override
            public void onStart() {

            }


            @Override
            public void onEnd(HttpResult httpResult) {

                if (httpResult != null) {

                    if (httpResult.getJsonObject() != null) {

                        JSONObjectProxy jSONObjectProxy = httpResult
                                .getJsonObject();

                        int success = jSONObjectProxy
                                .getIntOrNull("success");

                        String message = jSONObjectProxy
                                .getStringOrNull("message");

                        // On success, a non-empty data array replaces this patient's cached
                        // monitors: they are deleted first, then the parsed list is inserted. An
                        // empty array keeps the old cache. Any other success value shows the
                        // server's message.
                        if (success == 0) {

                            JSONArrayPoxy data = jSONObjectProxy
                                    .getJSONArrayOrNull("data");

                            if (null != data && data.length() > 0) {

                                // 清除原有
                                MonitorDBHelper.delMonitor(getPatient_id(),
                                        getCurrentActivity());

                                // 插入到数据库
                                ArrayList<MonitorInfo> MonitorList = MonitorInfo
                                        .tolist(data);

                                MonitorDBHelper.insertMonitor(getPatient_id(),
                                        MonitorList, getCurrentActivity());
                            }

                            Toast.makeText(getCurrentActivity(), "设备绑定成功",
                                    Toast.LENGTH_SHORT).show();

                            // The device is now bound, so the bind button is hidden, as onCreate
                            // does for bound users.
                            right_btn.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getCurrentActivity(), message,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }

                }
            }


            @Override
            public void onProgress(int loadedBytes, int totalBytes) {

            }

            @Override
            public void onError(HttpError httpError) {

            }
        };
        // The JSON body, the function id, JSON type and http_type 2 go into the settings passed to
        // the task.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setJsonParams(json.toString());
        httpSetting.setFunctionId("wellness/bind_device");
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        // Runs the request; the result comes back through onEnd above.
        httpTask.executes(httpSetting);

    }
}
