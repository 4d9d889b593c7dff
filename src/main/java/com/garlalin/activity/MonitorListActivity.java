/*
 * Lists the monitors offered by the server and lets the user add or remove one. loadData fetches
 * the list once, from initView, and hands it to MonitorAdapter. select and unselect are public
 * entry points that take a chosen MonitorInfo and post its device_class_id to the add or remove
 * function. On a success code they update the local monitor table, return RESULT_OK and finish; a
 * failure code toasts the server message and finishes without setting a result.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MonitorAdapter;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorListActivity extends BaseActivity {
    private ListView monitor_list;
    private MonitorAdapter adapter;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.monitor_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("添加监测");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        monitor_list = (ListView) findViewById(R.id.monitor_list);
        // The adapter is created and attached before loadData runs, so the response always has a
        // list to fill.
        adapter = new MonitorAdapter(this);
        monitor_list.setAdapter(adapter);
        loadData();
    }

    /**
     * Fetches the monitor catalogue once per creation; unlike select and unselect, the request has
     * no body and sets no http type.
     */
    private void loadData() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Null results, non-zero codes, a missing data array or an empty list all leave
                // the adapter as it is, with no message to the user.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy
                            .getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy jsonArray = jsonObjectProxy.getJSONArrayOrNull("data");
                        if (jsonArray != null) {
                            // MonitorInfo.tolist converts the JSON array, and its result is
                            // checked for null and emptiness before it reaches the adapter.
                            List<MonitorInfo> infolist = MonitorInfo.tolist(jsonArray);
                            if (infolist != null && infolist.size() > 0) {
                                MonitorListActivity.this.adapter.addData(infolist);
                            }
                        }

                    }

                }

            }

            @Override
            public void onProgress(int pro, int max) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    // Only error code 101 shows the network toast, and the screen stays open
                    // either way.
                    if (error.getErrorCode() == 101) {
                        Toast toast = Toast.makeText(MonitorListActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("wellness/monitors");
        httpSetting.setUrl("https://service.health.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Adds a monitor; a null argument or a device_class_id of 0 or below returns without sending
     * any request.
     */
    public void select(final MonitorInfo monitorInfo) {


        if (monitorInfo != null) {
            if (monitorInfo.getDevice_class_id() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Both the put and the task setup sit inside the try, so a JSONException sends
                    // nothing and is swallowed.
                    jsonObject.put("device_class_id", monitorInfo.getDevice_class_id());
                    HttpTask httpTask = new HttpTask(getCurrentActivity()) {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd(HttpResult httpResult) {
                            if (httpResult != null && httpResult.getJsonObject() != null) {
                                JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                                int success = jsonObjectProxy
                                        .getIntOrNull("success");
                                String message = jsonObjectProxy
                                        .getStringOrNull("message");
                                if (success == 0) {
                                    // On success the whole local monitor table is cleared first
                                    // and then refilled from the response's data array, so it
                                    // mirrors the returned list; a missing or empty array leaves
                                    // it empty but still reports RESULT_OK.
                                    MonitorDBHelper.delAllMonitor(MonitorListActivity.this.getCurrentActivity());
                                    JSONArrayPoxy jsonArray = jsonObjectProxy.getJSONArrayOrNull("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        ArrayList<MonitorInfo> infolist = MonitorInfo.tolist(jsonArray);
                                        // The new rows are stored under the current patient id.
                                        MonitorDBHelper.insertMonitor(MonitorListActivity.this.getCurrentActivity().getPatient_id(), infolist, MonitorListActivity.this.getCurrentActivity());
                                    }
                                    Intent i = new Intent();
                                    // The empty intent carries no data; RESULT_OK by itself is the
                                    // signal back to the caller.
                                    MonitorListActivity.this.setResult(Activity.RESULT_OK, i);
                                    MonitorListActivity.this.finish();
                                } else {
                                    Toast toast = Toast.makeText(MonitorListActivity.this.getCurrentActivity(), message, Toast.LENGTH_SHORT);
                                    toast.show();
                                    MonitorListActivity.this.finish();
                                }


                            }

                        }

                        @Override
                        public void onProgress(int pro, int max) {

                        }

                        @Override
                        public void onError(HttpError error) {
                            // Unlike a failure code, a transport error does not finish the
                            // activity.
                            if (error != null) {
                                if (error.getErrorCode() == 101) {
                                    Toast toast = Toast.makeText(MonitorListActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                    };
                    HttpSetting httpSetting = new HttpSetting();
                    httpSetting.setJsonParams(jsonObject.toString());
                    httpSetting.setFunctionId("wellness/add_monitor");
                    httpSetting.setUrl("https://service.health.example/api/v4/");
                    httpSetting.setType(ConstHttpProp.TYPE_JSON);
                    // Same host as loadData, with the id in a JSON body and http type 2.
                    httpSetting.setHttp_type(2);
                    httpTask.executes(httpSetting);


                } catch (JSONException e) {
                }

            }

        }
    }

    /**
     * Removes a monitor; its guards, error handling and finish behaviour match select.
     */
    public void unselect(final MonitorInfo monitorInfo) {
        if (monitorInfo != null) {
            if (monitorInfo.getDevice_class_id() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("device_class_id", monitorInfo.getDevice_class_id());
                    HttpTask httpTask = new HttpTask(getCurrentActivity()) {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd(HttpResult httpResult) {
                            if (httpResult != null && httpResult.getJsonObject() != null) {
                                JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                                int success = jsonObjectProxy
                                        .getIntOrNull("success");
                                String message = jsonObjectProxy
                                        .getStringOrNull("message");
                                if (success == 0) {
                                    // Only this monitor's row for the current patient is removed
                                    // locally, instead of rebuilding the whole table as select
                                    // does.
                                    MonitorDBHelper.delMonitor(monitorInfo, MonitorListActivity.this.getPatient_id(), MonitorListActivity.this.getCurrentActivity());
                                    Intent i = new Intent();
                                    MonitorListActivity.this.setResult(Activity.RESULT_OK, i);
                                    MonitorListActivity.this.finish();

                                } else {
                                    Toast toast = Toast.makeText(MonitorListActivity.this.getCurrentActivity(), message, Toast.LENGTH_SHORT);
                                    toast.show();
                                    MonitorListActivity.this.finish();
                                }


                            }

                        }

                        @Override
                        public void onProgress(int pro, int max) {

                        }

                        @Override
                        public void onError(HttpError error) {
                            if (error != null) {
                                if (error.getErrorCode() == 101) {
                                    Toast toast = Toast.makeText(MonitorListActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }
                    };
                    HttpSetting httpSetting = new HttpSetting();
                    httpSetting.setJsonParams(jsonObject.toString());
                    // Posts to the remove_monitor function with the same body shape select uses.
                    httpSetting.setFunctionId("wellness/remove_monitor");
                    httpSetting.setUrl("https://service.health.example/api/v4/");
                    httpSetting.setType(ConstHttpProp.TYPE_JSON);
                    httpSetting.setHttp_type(2);
                    httpTask.executes(httpSetting);

                } catch (JSONException e) {
                }
            }

        }
    }
}
