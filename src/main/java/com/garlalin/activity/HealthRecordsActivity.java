/*
 * Lists the health-record categories returned by the /profiles/list call and opens
 * HealthContentActivity for the tapped one. Each item passes its target as the function id, its
 * name as the title, and a read-only flag set only for "控制目标". When that screen returns RESULT_OK
 * with EDIT_ACTION, the list is fetched again so it reflects the saved changes.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.HealthListAdapter;
import com.garlalin.bean.HealthTitleInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

/**
 * 健康档案管理
 */
public class HealthRecordsActivity extends BaseActivity {

    private ListView health_list;
    private HealthListAdapter adapter;
    /**
     * Request code for the content screen, checked again in onActivityResult to spot its result.
     */
    private final int health_content_request = 0x000B;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.health_records_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.health_records);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        health_list = (ListView) findViewById(R.id.health_list);
        adapter = new HealthListAdapter(getCurrentActivity());
        health_list.setAdapter(adapter);
        health_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HealthTitleInfo healthTitleInfo = adapter.getItem(position);
                Intent intent = new Intent(getCurrentActivity(), HealthContentActivity.class);
                intent.putExtra("fun", healthTitleInfo.getTarget());
                // Only an item named exactly "控制目标" opens read-only; every other item can be
                // edited and saved.
                if (healthTitleInfo.getName() != null && "控制目标".equals(healthTitleInfo.getName())) {
                    intent.putExtra("read", true);
                } else {
                    intent.putExtra("read", false);
                }
                intent.putExtra("title", healthTitleInfo.getName());
                startActivityForResult(intent, health_content_request);
            }
        });

        // The first load runs once the adapter is attached, because onEnd writes the parsed list
        // straight into it.
        loadHealth();
    }

    /**
     * 数据加载
     */
    private void loadHealth() {
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing response or a body that is not JSON is ignored, leaving the current
                // list unchanged.
                if (result == null || result.getJsonObject() == null) {
                    return;
                }
                JSONObjectProxy obj = result.getJsonObject();
                int success = obj.getIntOrNull("success");
                String msg = obj.getStringOrNull("message");

                // A success value of 0 means the call worked; any other value shows the server's
                // message instead.
                if (success == 0) {
                    JSONArrayPoxy array = obj.getJSONArrayOrNull("data");
                    if (array != null) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<HealthTitleInfo>
                        // type that erasure would otherwise lose, so Gson builds HealthTitleInfo
                        // objects.
                        java.lang.reflect.Type type = new TypeToken<List<HealthTitleInfo>>() {
                        }.getType();
                        List<HealthTitleInfo> list = gson.fromJson(array.toString(), type);
                        adapter.setData(list);
                    }
                } else {
                    Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError e) {
                // Only error code 101 shows a network message; other failures are silent.
                if (e != null && e.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int process, int max) {

            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("/profiles/list");
        setting.setUrl("https://work.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == health_content_request) {
                // The child sets a result only after a successful save, so going back without
                // saving does not trigger a refetch.
                if (HealthContentActivity.EDIT_ACTION.equals(data.getAction())) {
                    loadHealth();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
