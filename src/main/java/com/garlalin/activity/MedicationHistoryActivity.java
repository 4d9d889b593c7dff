/*
 * Shows the prescription history in pages fetched from the server, appending each page to
 * MedicationHistoryItemAdapter. currentPage is shared by the request builder, the list callbacks
 * and pageLoadFailed: onLoadMore raises it before loading, and a failed or error reply lowers it
 * again so the next attempt asks for the same page. infos holds only the latest page received and
 * decides in onResume whether page 1 is loaded again. Loading more is switched on only when a full
 * page arrives.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MedicationHistoryItemAdapter;
import com.garlalin.bean.MedicationHistoryInfo;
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
 * 处方用药历史的界面
 *
 */
public class MedicationHistoryActivity extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Expected page length; a reply with fewer items than this is taken as the last page.
     */
    private final int page_size = 10;
    private int currentPage;
    private List<MedicationHistoryInfo> infos;
    private MedicationHistoryItemAdapter taskItemAdapter;
    private XListView medication_solution;
    private TextView medication_history_tips;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.medication_history_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitleText(R.string.medication_history);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but getData sends a request only while nothing usable has loaded.
        getData();
    }

    private void initView() {

        medication_history_tips = (TextView) findViewById(R.id.medication_history_tips);
        medication_solution = (XListView) findViewById(R.id.medication_solution);
        medication_solution.setPullRefreshEnable(false);
        medication_solution.setPullLoadEnable(false);
        medication_solution.setXListViewListener(this);

        taskItemAdapter = new MedicationHistoryItemAdapter(this);

        medication_solution.setAdapter(taskItemAdapter);

        currentPage = 1;

    }

    private void getData() {
        // Loads when nothing has arrived yet, or page 1 came back empty; e.g. after page 1
        // returned 4 items infos is non-empty, so coming back to this screen does not reload.
        if (infos == null || (currentPage == 1 && infos.isEmpty())) {
            loadData(true);
            taskItemAdapter.setData(infos);
        }
    }

    /**
     * Rolls back the page raised by onLoadMore; e.g. page 3 fails, currentPage returns to 2, and
     * the next load more asks for 3 again. Page 1 is never lowered.
     */
    private void pageLoadFailed() {
        medication_solution.stopLoadMore();
        if (currentPage > 1) {
            currentPage--;
        }
    }

    private void loadData(boolean isShow_progressbar) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy dataArray = jsonObject
                                .getJSONArrayOrNull("data");
                        if (dataArray != null) {
                            Gson gson = new Gson();
                            // Replaced, not appended: infos always holds the last page received,
                            // which getData relies on.
                            infos = gson
                                    .fromJson(
                                            dataArray.toString(),
                                            new TypeToken<List<MedicationHistoryInfo>>() {
                                            }.getType());

                            medication_solution.stopLoadMore();

                            if (null != infos && !infos.isEmpty()) {

                                medication_history_tips
                                        .setVisibility(View.GONE);

                                // E.g. 10 items keeps load more on; 7 items marks the last page
                                // and turns it off.
                                if (infos.size() < page_size) {
                                    medication_solution.setPullLoadEnable(false);
                                } else {
                                    medication_solution.setPullLoadEnable(true);
                                }
                            } else {
                                medication_solution.setPullLoadEnable(false);

                                // An empty later page keeps the earlier items and the empty tip
                                // hidden; only an empty first page shows the tip.
                                if (currentPage == 1) {

                                    medication_history_tips
                                            .setVisibility(View.VISIBLE);
                                }
                            }

                            // Appends this page to the rows the adapter already holds.
                            taskItemAdapter.addData( infos);

                        }
                    } else {
                        pageLoadFailed();
                    }
                } else {

                    medication_solution.setPullLoadEnable(false);
                    pageLoadFailed();

                }
            }

            @Override
            public void onError(HttpError httpError) {
                pageLoadFailed();
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {

                        Toast.makeText(MedicationHistoryActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        };

        // Only the load from getData passes true; loads started by list gestures run without the
        // progress bar.
        httpTask.setShow_progressbar(isShow_progressbar);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/prescriptions/history?page=" + currentPage);
        httpSetting.setUrl("https://work.clinic-api.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    @Override
    public void onRefresh() {

        // Pull refresh is disabled in initView, so this runs only if it is switched on elsewhere;
        // it restarts from page 1.
        currentPage = 1;

        loadData(false);
    }

    @Override
    public void onLoadMore() {

        currentPage++;

        loadData(false);
    }
}
