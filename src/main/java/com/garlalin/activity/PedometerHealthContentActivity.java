/*
 * Loads the editable physical-profile fields from the "profiles/physical" endpoint into a
 * ContentAdapter list. Edits made on other screens come back through onActivityResult and are
 * written into the adapter by field. Save validates the required fields and builds a nested JSON
 * body. It copies weight and height into today's local pedometer record and sends the body to the
 * same endpoint. The outer JSON key is the profile name taken from the load response, so a useful
 * save depends on a completed load. A successful save returns to PedometerActivity.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerHealthContentActivity extends BaseActivity {

    private MyListView content_list;
    private ContentAdapter adapter;
    /**
     * Profile name from the load response's "data.name". It stays null until a load succeeds, and
     * saveData wraps every field value under it.
     */
    private String profile;
    private Button save;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.health_content_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("体格参数");
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PedometerHealthContentActivity.this.finish();
            }
        });
        initView();

    }

    /**
     * The adapter is created and attached before loadData starts, because the load callback pushes
     * rows into it.
     */
    private void initView() {
        content_list = (MyListView) findViewById(R.id.content_list);
        adapter = new ContentAdapter(getCurrentActivity());
        content_list.setAdapter(adapter);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        save.setVisibility(View.VISIBLE);
        loadData();

    }

    private void loadData() {
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int curProgerss, int maxProgress) {
            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing result or body is ignored silently and the list stays empty.
                if (result == null || result.getJsonObject() == null) {
                } else {
                    JSONObjectProxy jsonObj = result.getJsonObject();
                    int success = jsonObj.getIntOrNull("success");
                    // Only a success code of 0 fills the list. Any other code is dropped without a
                    // message, and so is a response without "data".
                    if (success == 0) {
                        JSONObjectProxy dataobj = jsonObj
                                .getJSONObjectOrNull("data");
                        if (dataobj != null) {
                            profile = dataobj.getStringOrNull("name");
                            List<ContentInfo> contentinfos = ContentInfo
                                    .tolist(dataobj
                                            .getJSONArrayOrNull("items"));
                            adapter.addData(contentinfos);
                        }
                    }

                }
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 produces a toast; every other error leaves the screen
                // unchanged.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpParams = new HttpSetting();
        httpParams.setFunctionId("profiles/physical");
        // Load and save use the same URL and function id. The save request differs only by its
        // JSON body and HTTP type setting.
        String url = "https://server.example/api/v4/";
        httpParams.setUrl(url);
        httpParams.setType(ConstHttpProp.TYPE_JSON);
        task.executes(httpParams);
    }

    private void saveData() {
        // Validation stops at the first required field (isPresence) that fails and toasts "<title>
        // cannot be empty". A null value always fails. A label fails only if its validate type is
        // "string" and the value is blank. A checkbox fails if its list is empty. Any other type
        // fails on a blank string. Non-required fields are never checked.
        List<ContentInfo> contentinfos = adapter.getData();
        if (contentinfos != null) {
            if (contentinfos.size() > 0) {
                for (ContentInfo contentInfo : contentinfos) {
                    if (contentInfo.isPresence()) {
                        if (contentInfo.getValue() == null) {
                            Toast.makeText(getCurrentActivity(),
                                    contentInfo.getTitle() + "不能为空",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (contentInfo.getType().equals("label")) {
                            if (contentInfo.getValidate().equals("string")
                                    && ((String) contentInfo.getValue()).trim()
                                    .equals("")) {
                                Toast.makeText(getCurrentActivity(),
                                        contentInfo.getTitle() + "不能为空",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (contentInfo.getType().equals("checkbox")) {
                            @SuppressWarnings("unchecked")
                            List<String> values = (List<String>) contentInfo
                                    .getValue();
                            if (values == null || values.size() <= 0) {
                                Toast.makeText(getCurrentActivity(),
                                        contentInfo.getTitle() + "不能为空",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (((String) contentInfo.getValue()).trim()
                                .equals("")) {
                            Toast.makeText(getCurrentActivity(),
                                    contentInfo.getTitle() + "不能为空",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        }
        JSONObject mainjsonobject = new JSONObject();

        JSONObject subjsonobject = new JSONObject();

        // Today's local record is fetched so weight and height can be mirrored into it. If none
        // exists, only the server receives the values.
        PedometerUserProfileInfo userInfo = PedometerUserDBHelper
                .getUserCurrentDayRecord(getPatient_id(),
                        getCurrentActivity());
        try {
            // Every field goes into the inner object keyed by getName(). Checkbox selections
            // become a JSON array, which is empty when nothing is chosen. Other values are stored
            // as they are.
            for (ContentInfo contentInfo : contentinfos) {
                if (contentInfo.getType().equals("checkbox")) {
                    @SuppressWarnings("unchecked")
                    List<String> values = (List<String>) contentInfo.getValue();
                    JSONArray ja = new JSONArray();
                    if (values != null && values.size() > 0) {
                        for (String i : values) {
                            ja.put(i);
                        }
                    }
                    subjsonobject.put(contentInfo.getName(), ja);
                } else {
                    subjsonobject.put(contentInfo.getName(),
                            contentInfo.getValue());
                }
                if (userInfo != null) {
                    if ("weight".equals(contentInfo.getName())) {
                        // String.valueOf(null) yields "null", hence the literal check. A null or
                        // empty weight leaves the stored weight untouched. A Double 65.5 from a
                        // float editor is stored as "65.5".
                        String weight = String.valueOf(contentInfo.getValue());
                        if (!"null".equals(weight)) {
                            if (!StringUtils.isEmpty(weight)) {
                                userInfo.setWeight(weight);
                            }
                        }
                        continue;
                    }
                    if ("height".equals(contentInfo.getName())) {
                        String height = String.valueOf(contentInfo.getValue());
                        if (!"null".equals(height)) {
                            if (!StringUtils.isEmpty(height)) {
                                userInfo.setHeight(height);
                            }
                        }
                        continue;
                    }
                }
            }
            // The local record is written once, after all fields, and before the request is sent.
            // It stays updated even if the server save later fails.
            if (userInfo != null) {
                PedometerUserDBHelper.updateUser(userInfo, getCurrentActivity());
            }
            // The final body has the shape {profileName: {fieldName: value, ...}}.
            mainjsonobject.put(profile, subjsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int curProgerss, int maxProgress) {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result == null || result.getJsonObject() == null) {
                } else {
                    JSONObjectProxy jsonObj = result.getJsonObject();
                    int success = jsonObj.getIntOrNull("success");
                    String message = jsonObj.getStringOrNull("message");
                    // Success code 0 leaves the screen. Any other code shows the server's message
                    // and keeps the user here to retry.
                    if (success == 0) {
                        setResult();
                    } else {
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpParams = new HttpSetting();
        httpParams.setFunctionId("profiles/physical");
        String url = "https://server.example/api/v4/";
        httpParams.setUrl(url);
        httpParams.setType(ConstHttpProp.TYPE_JSON);
        httpParams.setJsonParams(mainjsonobject.toString());
        httpParams.setHttp_type(3);
        task.executes(httpParams);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing PedometerActivity in the task and removes
     * the activities above it, this one included.
     */
    private void setResult() {
        Intent intent = new Intent(this, PedometerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches the extra type its editor returns. Integers and doubles
        // default to 0 when the extra is absent. The row is looked up by the "name" extra, except
        // for multi-choice results, which use "title". Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ContentAdapter.REQUEST_INTEGER) {
                String title = data.getStringExtra("name");
                int value = data.getIntExtra("value", 0);
                adapter.updateValue(title, value);
            } else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
                String title = data.getStringExtra("name");
                double value = data.getDoubleExtra("value", 0);
                adapter.updateValue(title, value);
            } else if (requestCode == ContentAdapter.REQUEST_STRING) {
                String title = data.getStringExtra("name");
                String value = data.getStringExtra("value");
                adapter.updateValue(title, value);
            } else if (requestCode == ContentAdapter.REQUEST_DATE) {
                String title = data.getStringExtra("name");
                String value = data.getStringExtra("value");
                adapter.updateValue(title, value);
            } else if (requestCode == ContentAdapter.REQUEST_CHOICES) {
                ArrayList<MultiChoiceInfo> values = data
                        .getParcelableArrayListExtra("choices");
                String title = data.getStringExtra("title");
                adapter.updateChoices(title, values);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
