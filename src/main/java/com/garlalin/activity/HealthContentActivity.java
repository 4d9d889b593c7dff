/*
 * Shows one health-record form whose fields come from the server, and lets the user edit and save
 * it. init reads the function id, read-only flag and title from the launching intent. initView
 * binds a ContentAdapter to the list, and loadData fills it, keeping the returned form name in
 * profile. onActivityResult writes values picked on other screens back into the adapter by field
 * name. saveData checks required fields, copies some values into local pedometer, user and scale
 * records, posts the form, and on success finishes with EDIT_ACTION.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.bean.WeightUser;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康记录详情页面
 */
public class HealthContentActivity extends BaseActivity {

    /**
     * Sent as the function id on both the load and the save request, so the form is read from and
     * written back through the same endpoint.
     */
    private String fun;  //功能ID，也是请求接口的关键字
    private String title;
    private boolean read;
    /**
     * Filled from data.name of the load response; saveData uses it both as the top-level key of
     * the posted JSON and to decide which local records to update, so it stays null until a load
     * succeeds.
     */
    private String profile; //profile_base(基本信息)，body_fat（体脂秤）

    private MyListView content_list;
    private ContentAdapter adapter;

    private Button save;
    /**
     * Set only after a successful save; the back button reads it to decide whether to hand
     * EDIT_ACTION back to the caller.
     */
    private boolean isEdit;
    /**
     * Action put on the returned intent; HealthRecordsActivity reloads its list only when it sees
     * this action.
     */
    public static final String EDIT_ACTION = "EDIT_ACTION";

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.health_content_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        fun = getIntent().getStringExtra("fun");
        // Defaults to false, so the save button is shown unless the caller asks for read-only
        // mode.
        read = getIntent().getBooleanExtra("read", false);
        title = getIntent().getStringExtra("title");
        isEdit = false;

        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText(R.string.basic_information);
        }
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a successful save no result is set, so the caller gets Android's default
                // RESULT_CANCELED and does not reload.
                if (isEdit) {
                    Intent intent = getIntent();
                    intent.setAction(EDIT_ACTION);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        initView();
    }

    private void initView() {
        content_list = (MyListView) findViewById(R.id.content_list);
        adapter = new ContentAdapter(getCurrentActivity());
        content_list.setAdapter(adapter);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        // In read-only mode the save button is removed from the layout, so saveData cannot be
        // started from this screen.
        if (read) {
            save.setVisibility(View.GONE);
        } else {
            save.setVisibility(View.VISIBLE);
        }
        // The request starts only after the adapter is attached, because onEnd adds the parsed
        // items straight into it.
        loadData();

    }

    private void loadData() {
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing response or a body that is not JSON is dropped with no message to the
                // user.
                if (result == null || result.getJsonObject() == null) {
                    return;
                }
                JSONObjectProxy obj = result.getJsonObject();
                int success = obj.getIntOrNull("success");
                String msg = obj.getStringOrNull("message");

                // A success value of 0 means the call worked; any other value shows the server's
                // message and leaves the list empty.
                if (success == 0) {
                    JSONObjectProxy objectProxy = obj.getJSONObjectOrNull("data");
                    if (objectProxy != null) {
                        profile = objectProxy.getStringOrNull("name");
                        List<ContentInfo> list = ContentInfo.tolist(objectProxy.getJSONArrayOrNull("items"));
                        adapter.addData(list);
                    }
                } else {
                    Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError e) {
                // Only error code 101 produces a network toast; other failures are silent.
                if (e != null && e.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int process, int max) {

            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(fun);
        // saveData posts to this same base URL with the same function id.
        setting.setUrl("https://work.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    /**
     * Validation runs first and returns on the first empty required field, before anything is
     * stored or sent. The scale age and height check runs later, after the pedometer and user
     * tables are updated. A failing check therefore keeps those updates, but skips caching the
     * scale user and sending the request.
     */
    private void saveData() {
        List<ContentInfo> data = adapter.getData();
        // Only fields whose isPresence flag is set are checked; the first empty one shows
        // "<title>不能为空" and stops the save.
        if (data != null && data.size() > 0) {
            for (ContentInfo info : data) {
                if (info.isPresence()) {
                    if (info.getValue() == null) {
                        Toast.makeText(getCurrentActivity(), info.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (info.getType().equals("label")) {
                        if (info.getValidate().equals("string") && ((String) info.getValue()).trim().equals("")) {
                            Toast.makeText(getCurrentActivity(), info.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (info.getType().equals("checkbox")) {
                        List<String> s = (List<String>) info.getValue();
                        if (s == null || s.size() <= 0) {
                            Toast.makeText(getCurrentActivity(), info.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if (((String) info.getValue()).trim().equals("")) {
                        Toast.makeText(getCurrentActivity(), info.getTitle() + "不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }

        JSONObject jsonBody = new JSONObject();
        JSONObject jsonUser = new JSONObject();
        try {
            // Today's pedometer record for the patient; when it is null, a default row is created
            // after the loop.
            PedometerUserProfileInfo userInfo = PedometerUserDBHelper.getUserCurrentDayRecord(getPatient_id(), getCurrentActivity());
            UserProfileInfo info = null;
            WeightUser weightUser=null;
            if ("profile_base".equals(profile)) {
                //基本信息需要将数据存储到数据库
                info = UserDBHelper.getUser(getPatient_id(), this);
            }
            // The scale user is restored from the WEIGHT_USER preference JSON. A new one with
            // group 1 is used when that text is empty or Gson returns null.
            if ("body_fat".equals(profile)) {
                //体脂秤需要将创建好的用户保存起来
                String string = getStringFromPreference("WEIGHT_USER", null);
                //解析
                Gson gson = new Gson();
                if (!StringUtils.isEmpty(string)) {
                    weightUser = gson.fromJson(string, WeightUser.class);
                    if (weightUser == null) {
                        weightUser = new WeightUser();
                        weightUser.setGroup((byte) 1);
                    }
                } else {
                    weightUser = new WeightUser();
                    weightUser.setGroup((byte) 1);
                }
            }
            // Each field goes into jsonUser under its name. Checkbox lists become a JSONArray, and
            // other values are put as they are. A null value leaves the key out, because
            // JSONObject.put with null removes the mapping.
            for (ContentInfo info1 : data) {
                if (info1.getType().equals("checkbox")) {
                    List<String> s = (List<String>) info1.getValue();
                    JSONArray array = new JSONArray();
                    if (s != null && s.size() > 0) {
                        for (String s1 : s) {
                            array.put(s1);
                        }
                    }
                    jsonUser.put(info1.getName(), array);

                } else {
                    jsonUser.put(info1.getName(), info1.getValue());
                }

                if (userInfo != null) {
                    // Weight and height are copied as text into the pedometer record. Null values,
                    // which String.valueOf turns into "null", and empty values are skipped.
                    if ("weight".equals(info1.getName()) && !"null".equals(String.valueOf(info1.getValue())) && (!StringUtils.isEmpty(String.valueOf(info1.getValue())))) {
                        userInfo.setWeight(String.valueOf(info1.getValue()));
                    } else if ("height".equals(info1.getName()) && !"null".equals(String.valueOf(info1.getValue())) && (!StringUtils.isEmpty(String.valueOf(info1.getValue())))) {
                        userInfo.setHeight(String.valueOf(info1.getValue()));
                    }
                }
                // Name and phone go through String.valueOf, so a null field is stored locally as
                // the text "null".
                if (info != null && "profile_base".equals(profile)) {
                    if ("name".equals(info1.getName())) {
                        info.setName(String.valueOf(info1.getValue()));
                    } else if ("phone".equals(info1.getName())) {
                        info.setPhone(String.valueOf(info1.getValue()));
                    }
                }
                if (weightUser != null && "body_fat".equals(profile)) {
                    if ("gender".equals(info1.getName())) {
                        String sex = String.valueOf(info1.getValue());
                        // Any gender value other than "male", including null, gives sex 0.
                        if ("male".equals(sex)) {
                            weightUser.setSex((byte) 1);
                        } else {
                            weightUser.setSex((byte) 0);
                        }

                    } else if ("birthday".equals(info1.getName())) {
                        weightUser.setBirthday(String.valueOf(info1.getValue()));
                        // Age is derived from the birthday text and narrowed to a byte; the 10 to
                        // 100 range check below reads it back.
                        weightUser.setAge((byte) DateUtil.tansToAge(weightUser.getBirthday()));
                    } else if ("height".equals(info1.getName())) {
                        if (info1.getValue() != null) {
                            // Height must be integer text such as "180". After the byte cast, 180
                            // is stored as -76, and the & 0xFF below reads it back as 180.
                            int hei = Integer.parseInt(String.valueOf(info1.getValue()));
                            weightUser.setHeight((byte) hei);
                        }

                    } else if ("body_fat_level".equals(info1.getName())) {
                        String level = String.valueOf(info1.getValue());
                        // A level value other than these three leaves the athlete level as it was
                        // restored from the preference.
                        if ("ordinary_person".equals(level)) {
                            weightUser.setAthlete_level((byte) 0);
                        } else if ("amateurs".equals(level)) {
                            weightUser.setAthlete_level((byte) 1);
                        } else if ("athlete".equals(level)) {
                            weightUser.setAthlete_level((byte) 2);
                        }
                    }
                }
            }
            // With no record for today, initPedometerTable receives null and writes a default row.
            if (userInfo != null) {
                PedometerUserDBHelper.updateUser(userInfo, getCurrentActivity());
            } else {
                //新增一条记录
                initPedometerTable(userInfo);
            }
            if (info != null && "profile_base".equals(profile)) {
                UserDBHelper.updateUser(info, getCurrentActivity());
            }

            if(weightUser!=null && "body_fat".equals(profile))
            {
                // Masking with 0xFF reads the signed byte as 0 to 255, so heights up to 255 cm
                // compare correctly.
                int age = weightUser.getAge() & 0xFF;
                int height = weightUser.getHeight() & 0xFF;
                // Returning here skips the preference write and the request below, so the form
                // stays open for correction.
                if (age < 10 || age > 100) {
                    Toast.makeText(getCurrentActivity(), "该体脂秤适用于10~100岁之间的人群，请检查您的输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (height < 100 || height > 255) {
                    Toast.makeText(getCurrentActivity(), "该体脂秤适用于100~255CM之间的人群，请检查您的输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                //保存用户信息到缓存
                //创建Gson对象
                Gson gson = new Gson();
                putStringToPreference("WEIGHT_USER",gson.toJson(weightUser));

            }


            // The body has the shape {profile: {fieldName: value, ...}}.
            jsonBody.put(profile, jsonUser);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request below is still sent with whatever body
            // was built so far.
            e.printStackTrace();
        }
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                if (result == null || result.getJsonObject() == null) {
                    return;
                }

                JSONObjectProxy obj = result.getJsonObject();
                int success = obj.getIntOrNull("success");
                String msg = obj.getStringOrNull("message");

                if (success == 0) {
                    // Flags the edit, returns EDIT_ACTION to the caller and closes the screen. A
                    // non-zero result keeps the user here with the server's message.
                    isEdit = true;
                    if (isEdit) {
                        Intent intent = getIntent();
                        intent.setAction(EDIT_ACTION);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError e) {
                if (e != null && e.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int process, int max) {

            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(fun);
        setting.setUrl("https://work.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setJsonParams(jsonBody.toString());
        setting.setHttp_type(3);
        task.executes(setting);
    }

    /**
     * 初始化计步表信息
     */
    private void initPedometerTable(PedometerUserProfileInfo info) {

        // A row is written only when there is no record or it has no patient id. It takes the
        // stored step target for this patient, or "6000", and fixed defaults of 175.0 height and
        // 65 weight.
        if (info == null || StringUtils.isEmpty(info.getPatient_id())) {
            //说明没有查到相关记录
            PedometerUserProfileInfo proInfo = new PedometerUserProfileInfo();
            proInfo.setPatient_id(getCurrentActivity().getPatient_id());
            proInfo.setCurrent_setp(0);

            proInfo.setTarget_footsteps(getStringFromPreference("pedometer_target_step"+getPatient_id(), "6000"));
            proInfo.setHeight("175.0");
            proInfo.setWeight("65");
            proInfo.setPedometer_switch(true);
            proInfo.setSport_date(DateUtil.getMornigEightInMillis());
            proInfo.setDistance(0);
            proInfo.setCalories(0);
            proInfo.setIs_upload(false);

            PedometerUserDBHelper.updateUser(proInfo, getCurrentActivity());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come from the picker screens the adapter opens. The request code decides the
        // value's type: int, double, plain string or date string. The name extra selects the
        // field.
        if (resultCode == RESULT_OK) {
            if (requestCode == ContentAdapter.REQUEST_INTEGER) {
                String name = data.getStringExtra("name");
                // A missing value extra becomes 0 rather than being skipped.
                int select = data.getIntExtra("value", 0);
                adapter.updateValue(name, select);
            } else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
                String name = data.getStringExtra("name");
                double select = data.getDoubleExtra("value", 0);
                adapter.updateValue(name, select);
            } else if (requestCode == ContentAdapter.REQUEST_STRING) {
                String name = data.getStringExtra("name");
                String select = data.getStringExtra("value");
                adapter.updateValue(name, select);
            } else if (requestCode == ContentAdapter.REQUEST_DATE) {
                String name = data.getStringExtra("name");
                String select = data.getStringExtra("value");
                adapter.updateValue(name, select);
            } else if (requestCode == ContentAdapter.REQUEST_CHOICES) {
                // Multi-choice results are matched to their field by title, not by name.
                ArrayList<MultiChoiceInfo> choices = data.getParcelableArrayListExtra("choices");
                String title = data.getStringExtra("title");
                adapter.updateChoices(title, choices);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
