/*
 * Shows a list of areas that a user can pick from. initView sets the adapter and then calls
 * loadAreaList. That request parses the "data" array into AreaInfo objects, regroups them with
 * MultiAreaInfo.tolist and hands the result to the adapter with setData. An error response shows
 * the server message, and error code 101 shows a network toast.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AreaAdapter;
import com.garlalin.bean.AreaInfo;
import com.garlalin.bean.MultiAreaInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

/**
 * 区域选择界面
 */
public class AreaActivity extends BaseActivity {

    private ListView area_list;
    private AreaAdapter adapter;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.area_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("选择地区");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        area_list = (ListView) findViewById(R.id.area_list);
        adapter = new AreaAdapter(this);
        area_list.setAdapter(adapter);
        loadAreaList();
    }

    private void loadAreaList() {
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    // Success 0 parses the data. Other values show the server message and leave
                    // the list empty.
                    if (success == 0) {
                        JSONArrayPoxy data_array = json.getJSONArrayOrNull("data");
                        if (data_array != null) {
                            Gson gson = new Gson();
                            List<AreaInfo> list = gson.fromJson(data_array.toString(),
                                    new TypeToken<List<AreaInfo>>() {
                            }.getType());
                            // A missing or empty list leaves the adapter untouched.
                            if (list != null && list.size() > 0) {
                                // The flat AreaInfo list is converted into MultiAreaInfo rows,
                                // which is the form the adapter takes.
                                List<MultiAreaInfo> mList = MultiAreaInfo.tolist(list);
                                adapter.setData(mList);
                            }
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 gets a toast. Other errors leave the screen empty without a
                // message.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int count, int position) {
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("clinic/areas");
        setting.setUrl("https://api.clinic-service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        // This is the only request in these screens that sets a cache mode. It uses
        // ConstHttpProp.CACHE_MODE_ONLY_CACHE.
        setting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
        task.executes(setting);
    }
}
