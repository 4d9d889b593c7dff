/*
 * Shows one doctor's booking history as a paged list. init reads doctor_id from the intent, and
 * initView wires the list and loads page 1. loadAppointmentHistoryList requests the page held in
 * currentPage, parses the "data" array with Gson and appends it to the adapter. It turns load-more
 * on only when a full page comes back. onLoadMore raises currentPage before the request, and the
 * failure paths lower it again. setEmptyView switches between the empty image and the list, based
 * on the adapter's total count.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AppointmentHistoryAdapter;
import com.garlalin.bean.AppointmentHistoryInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

/**
 * 预约历史界面
 * @ClassName: AppointmentHistoryActivity
 */
public class AppointmentHistoryActivity extends BaseActivity implements
        XListView.IXListViewListener {

    /**
     * Pull refresh and load-more both start disabled. Load-more is turned on only after a response
     * with a full page of rows.
     */
    private XListView appointment_history_list;
    private AppointmentHistoryAdapter adapter;
    /**
     * Shown in place of the list when the adapter holds no rows after a successful response.
     */
    private ImageView empty;
    /**
     * One-based page number sent in the query. onLoadMore raises it before the request, and
     * failure paths lower it back, never below 1.
     */
    private int currentPage;
    /**
     * Doctor whose history is fetched. It is 0 when the intent carries no doctor_id extra.
     */
    private int doctor_id;
    /**
     * Expected page length. A response with at least this many rows is taken to mean more pages
     * may follow.
     */
    int page_size = 10;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.appointment_history_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        doctor_id = getIntent().getIntExtra("doctor_id", 0);
        setTitleText(R.string.appointment_history);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        empty = (ImageView) findViewById(R.id.empty);
        appointment_history_list = (XListView) findViewById(R.id.appointment_history_list);
        adapter = new AppointmentHistoryAdapter(getCurrentActivity(), appointment_history_list);
        appointment_history_list.setPullRefreshEnable(false);
        appointment_history_list.setPullLoadEnable(false);
        appointment_history_list.setXListViewListener(this);
        appointment_history_list.setAdapter(adapter);
        appointment_history_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
        // The first load starts at page 1 and is the only one with the progress bar. Refresh and
        // load-more pass false.
        currentPage = 1;
        loadAppointmentHistoryList(true);
    }

    private void loadAppointmentHistoryList(boolean show_progressbar) {
        HttpTask task = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                // Stops the load-more footer before any parsing, so it resets whatever the
                // response holds.
                appointment_history_list.stopLoadMore();
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    // A success value of 0 marks a good response. Any other value shows the
                    // server's message instead.
                    if (success == 0) {
                        JSONArrayPoxy data_array = json
                                .getJSONArrayOrNull("data");
                        if (data_array != null && data_array.length() > 0) {
                            Gson gson = new Gson();
                            List<AppointmentHistoryInfo> list = gson.fromJson(
                                    data_array.toString(),
                                    new TypeToken<List<AppointmentHistoryInfo>>() {
                                    }.getType());
                            // Example: with page_size 10, a page of 10 rows enables pull-load, and
                            // a page of 7 disables it.
                            if (list != null && list.size() >= page_size) {
                                appointment_history_list
                                        .setPullLoadEnable(true);
                            } else {
                                appointment_history_list
                                        .setPullLoadEnable(false);
                            }
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);
                            }
                        } else {
                            // An empty first page disables loading. On later pages, the load-more
                            // state set by the previous response is left as it was.
                            if (currentPage == 1) {
                                appointment_history_list
                                        .setPullLoadEnable(false);
                            }
                        }
                        // The check uses the adapter's total count, not this page's size, so an
                        // empty later page still keeps earlier rows visible.
                        if (adapter.getCount() > 0) {
                            setEmptyView(false);
                        } else {
                            setEmptyView(true);
                        }

                    } else {
                        // Undoes the increment from onLoadMore, so the next pull asks for the same
                        // page again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        Toast.makeText(AppointmentHistoryActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no JSON body, further loading is switched off.
                    appointment_history_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                appointment_history_list.stopLoadMore();
                if (currentPage > 1) {
                    currentPage--;
                }
                // Only error code 101 shows a toast. Other errors only stop the footer and roll
                // back the page.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int count, int position) {
            }
        };
        task.setShow_progressbar(show_progressbar);
        HttpSetting setting = new HttpSetting();
        // Example: page 2 for doctor 5 gives the function id /bookings?page=2&doctor_id=5.
        setting.setFunctionId("/bookings?page=" + currentPage
                + "&doctor_id=" + doctor_id);
        setting.setUrl("https://api.clinic-service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        loadAppointmentHistoryList(false);
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        loadAppointmentHistoryList(false);
    }

    /**
     * Exactly one of the empty image and the list is visible after each call.
     */
    private void setEmptyView(boolean isEmpty) {
        if (isEmpty) {
            empty.setVisibility(View.VISIBLE);
            appointment_history_list.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            appointment_history_list.setVisibility(View.VISIBLE);
        }
    }
}
