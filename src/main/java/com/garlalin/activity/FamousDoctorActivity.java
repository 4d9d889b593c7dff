/*
 * Shows a paged list of doctors loaded from the server and opens a doctor's profile when a row is
 * tapped. init sets the title and back button, initView wires the XListView to the adapter and to
 * this activity as its pull listener, and loadData requests the page held in cur_page. The
 * response's data array is parsed with Gson into FamousDoctor objects that replace the list on
 * page 1 or are appended on later pages. cur_page is shared by every path: onLoadMore raises it
 * before loading, and failed loads lower it again so the next attempt asks for the same page.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.FamousDoctorAdapter;
import com.garlalin.bean.FamousDoctor;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class FamousDoctorActivity extends BaseActivity implements
        XListView.IXListViewListener {
    private XListView listview_famous;
    private FamousDoctorAdapter adapter;

    /**
     * 1-based page number sent as the page query parameter; after a failed load it is stepped
     * back, so it names the last page that loaded or the one now loading.
     */
    private int cur_page = 1;
    /**
     * Sent as the size parameter and also compared with the item count of each reply to decide
     * whether another page may exist.
     */
    private int page_size = 10;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.three_class_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FamousDoctorActivity.this.finish();
            }
        });
        setTitleText(R.string.famous_doctor_stop);

        initView();
        loadData();

    }

    private void initView() {
        listview_famous = (XListView) findViewById(R.id.listview_three);
        // Both pull gestures start off; load-more is switched on only after a reply brings back a
        // full page.
        listview_famous.setPullRefreshEnable(false);
        listview_famous.setPullLoadEnable(false);
        adapter = new FamousDoctorAdapter(getCurrentActivity());
        listview_famous.setAdapter(adapter);
        listview_famous.setXListViewListener(this);
        listview_famous.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Opens the profile screen for the tapped doctor, passing its id as the doctor_id
                // extra.
                Intent intent = new Intent(FamousDoctorActivity.this
                        .getCurrentActivity(),
                        UnbindDoctorProfileActivity.class);
                // the list has a header row, so adapter items start at position 1
                intent.putExtra("doctor_id", adapter.getItem(
                        position - 1).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * Builds a one-off HttpTask whose callbacks update the list, then sends a request for cur_page
     * and page_size.
     */
    private void loadData() {
        HttpTask httpTask = new HttpTask(
                FamousDoctorActivity.this.getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(HttpError httpError) {
                // The footer's loading state is ended first, in this callback and in onEnd alike,
                // whatever the outcome.
                listview_famous.stopLoadMore();
                // Rolls back the increment from onLoadMore: if loading page 3 fails, cur_page
                // returns to 2, so the next load-more asks for page 3 again; page 1 is never
                // lowered.
                if (cur_page > 1) {
                    cur_page--;
                }
                if (httpError != null) {
                    // Only error code 101 produces a message; any other error, or a null error, is
                    // silent.
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(
                                FamousDoctorActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onProgress(int p, int count) {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                listview_famous.stopLoadMore();
                if ((httpResult != null)
                        && (httpResult.getJsonObject() != null)) {

                    JSONObjectProxy jsonObject = httpResult.getJsonObject();

                    // A success value of 0 is the only case treated as a good reply; any other
                    // value goes to the message branch below.
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject
                            .getStringOrNull("message");
                    if (success == 0) {
                        JSONArrayPoxy list_array = jsonObject
                                .getJSONArrayOrNull("data");
                        // When the data array is missing, the list contents and the load-more
                        // setting are left as they were.
                        if (list_array != null) {

                            Gson gson = new Gson();
                            List<FamousDoctor> new_datas = gson.fromJson(
                                    list_array.toString(),
                                    new TypeToken<List<FamousDoctor>>() {
                                    }.getType());

                            // 判断是否有更多
                            if (new_datas.size() >= page_size) {
                                // With the default size of 10, a reply of 10 items may have a next
                                // page, so load-more is enabled; a reply of 7 items marks the last
                                // page and disables it.
                                listview_famous.setPullLoadEnable(true);
                            } else {
                                listview_famous.setPullLoadEnable(false);
                            }
                            // Page 1 replaces the adapter's rows, so a refresh does not duplicate
                            // them; later pages are appended.
                            if (cur_page == 1) {
                                adapter.setData(new_datas);
                            } else {
                                adapter.addData(new_datas);
                            }
                        }
                    } else {
                        // Rejected by the server: the page is rolled back as in onError and the
                        // server's message is shown.
                        if (cur_page > 1) {
                            cur_page--;
                        }
                        Toast.makeText(
                                FamousDoctorActivity.this.getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };
        HttpSetting setting = new HttpSetting();

        // The function id carries the paging query, e.g. page 2 gives
        // "doctors/eminence?page=2&size=10".
        setting.setFunctionId("doctors/eminence?page=" + cur_page + "&size="
                + page_size);
        setting.setUrl("https://service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.setShow_progressbar(false);
        httpTask.execute(setting);

    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes onEnd replace the adapter data rather than append to it.
        cur_page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onError and a non-zero success value undo it.
        cur_page++;
        loadData();

    }

}
