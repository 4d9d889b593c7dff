/*
 * Lists the user's relatives fetched from the server and lets the user add one, up to three, or
 * open one for editing in FolkInfoActivity. Both actions start FolkInfoActivity for a result. A
 * RESULT_OK return reloads the whole list from the server instead of patching the adapter, so the
 * rows shown are those of the last successful fetch.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.FolkAdapter;
import com.garlalin.bean.FolkInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class MyFolksActivity extends BaseActivity {

    private ListView folks_list;
    private TextView add_folks;

    private FolkAdapter adapter;
    /**
     * Holds the list from the most recent parsed response; the adapter receives the same list
     * object.
     */
    private List<FolkInfo> list;

    /**
     * Request codes that tell onActivityResult which FolkInfoActivity call has returned; both lead
     * to the same reload.
     */
    private static final int ADD_FOLK_REQUEST = 0x85;
    private static final int EDIT_FOLK_REQUEST = 0x86;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.my_folks_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.my_folks);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        loadMyFolks();
    }

    private void initView() {
        folks_list = (ListView) findViewById(R.id.folks_list);
        add_folks = (TextView) findViewById(R.id.add_folks);
        adapter = new FolkAdapter(this, R.layout.drug_name_layout);
        add_folks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit counts the rows currently in the adapter, so until the first load
                // fills the adapter the add screen can still be opened.
                if (adapter.getCount() < 3) {
                    Intent intent = new Intent(getCurrentActivity(), FolkInfoActivity.class);
                    startActivityForResult(intent, ADD_FOLK_REQUEST);
                } else {
                    Toast.makeText(getCurrentActivity(), "亲友账户已达到上限！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        folks_list.setAdapter(adapter);
        folks_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFolksActivity.this, FolkInfoActivity.class);
                // The tapped FolkInfo is passed as the item extra for FolkInfoActivity. This
                // ListView adds no header, so the position is used directly as the adapter index.
                intent.putExtra("item", adapter.getItem(position));
                startActivityForResult(intent, EDIT_FOLK_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return keeps the list that is already shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_FOLK_REQUEST) {// 添加亲友信息返回值获取
                loadMyFolks();
            } else if (requestCode == EDIT_FOLK_REQUEST) {
                loadMyFolks();
            }
        }

    }

    private void loadMyFolks() {
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    // Only a reply with success 0 and a data array replaces the adapter rows;
                    // anything else leaves them unchanged.
                    if (success == 0) {
                        JSONArrayPoxy data = jsonObject.getJSONArrayOrNull("data");
                        if (null != data) {
                            Gson gson = new Gson();
                            list = gson.fromJson(data.toString(), new TypeToken<List<FolkInfo>>() {
                            }.getType());
                            if (null != list && list.size() >= 0) {
                                adapter.setData(list);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows a toast; other errors leave the list as it was without
                // notice.
                if (null != httpError && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int total, int current) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        String fun = "/relatives";
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://api.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // Unlike the coupon requests, this one sets no JSON parameters and no Http_type, so it
        // carries only the function path and URL.
        httpTask.executes(httpSetting);
    }
}
