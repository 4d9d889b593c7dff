/*
 * Shows the user's prescriptions, fetched page by page from "/prescriptions?page=", in an
 * XListView, and switches to an empty-state layout when the first page has none. onResume asks for
 * data only while infos is null or empty, so a screen that already holds items is not reloaded.
 * currentPage is shared by loadData, its callbacks and the onRefresh and onLoadMore listeners:
 * load-more raises it before the request and the error paths lower it again. Both add buttons open
 * MedicationCategoryActivity, and back may return to MainActivity as the existing comment
 * describes.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.adapter.MedicationSolutionItemAdapter;
import com.garlalin.bean.MedicationSolutionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class MedicationSolutionActivity extends BaseActivity implements XListView.IXListViewListener {
    private Button add_medication_solution_btn, add_medication_solution_btn2;
    private LinearLayout medication_solution_layout;
    private XListView medication_solution;
    private MedicationSolutionItemAdapter taskItemAdapter;
    private List<MedicationSolutionInfo> infos;
    private RelativeLayout no_medication_solution_layout;
    private int currentPage;
    private final int page_size = 10;
    private boolean back_to_health_center = false;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.medication_solution_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // When true, both the title back button and the system back key open MainActivity with
        // init_tag 2 instead of only finishing. Keep the two handlers in step.
        back_to_health_center = getIntent().getBooleanExtra("back_to_health_center", false);

        setTitleText(R.string.medication_situation);

        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (back_to_health_center) {
                    Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
                    intent.putExtra("init_tag", 2);
                    // With CLEAR_TOP, an existing MainActivity in the task has the screens above
                    // it closed instead of a new copy being stacked on top, and it receives
                    // init_tag 2.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        setTitleBtnRight(R.string.medication_history, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationSolutionActivity.this, MedicationHistoryActivity.class);
                startActivity(intent);

            }
        });
        initView();
    }

    @Override
    public void onBackPressed() {
        if (back_to_health_center) {
            Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
            intent.putExtra("init_tag", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to this screen; getDBDrugData decides whether a request is sent.
        getDBDrugData();
    }

    private void initView() {
        no_medication_solution_layout = (RelativeLayout) findViewById(R.id.no_medication_solution_layout);
        medication_solution_layout = (LinearLayout) findViewById(R.id.medication_solution_layout);
        add_medication_solution_btn = (Button) findViewById(R.id.add_medication_solution_btn);

        add_medication_solution_btn2 = (Button) findViewById(R.id.add_medication_solution_btn2);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationSolutionActivity.this, MedicationCategoryActivity.class);
                startActivity(intent);

            }
        };
        add_medication_solution_btn.setOnClickListener(listener);
        add_medication_solution_btn2.setOnClickListener(listener);

        medication_solution = (XListView) findViewById(R.id.medication_solution);
        // Both gestures start off; onEnd turns load-more on once a full page arrives.
        medication_solution.setPullRefreshEnable(false);
        medication_solution.setPullLoadEnable(false);
        medication_solution.setXListViewListener(this);
        taskItemAdapter = new MedicationSolutionItemAdapter(this);
        medication_solution.setAdapter(taskItemAdapter);
        // The first request asks for page 1.
        currentPage = 1;

    }

    private void getDBDrugData() {
        // Once a response has filled infos with items, resuming sends no request; an empty or
        // failed first load is retried on each resume.
        if (infos == null || infos.isEmpty()) {
            loadData(true);
        }
    }

    private void loadData(boolean show) {
        HttpTask task = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int count, int current) {

            }

            @Override
            public void onError(HttpError error) {
                medication_solution.stopLoadMore();
                // Undoes the increment from onLoadMore so the failed page is asked for again. For
                // example, a failure on page 3 leaves currentPage at 2, and the next load-more
                // requests 3 again; it never drops below 1.
                if (currentPage > 1) currentPage--;
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("data");
                        if (array != null) {
                            Gson gson = new Gson();
                            // infos is replaced by this page alone, so it reflects only the latest
                            // response, while the adapter receives each page through addData.
                            infos = gson.fromJson(array.toString(), new TypeToken<List<MedicationSolutionInfo>>() {
                            }.getType());
                            medication_solution.stopLoadMore();
                            if (infos != null && !infos.isEmpty()) {
                                medication_solution_layout.setVisibility(View.VISIBLE);
                                no_medication_solution_layout.setVisibility(View.GONE);
                                // Fewer than page_size items marks the last page: 7 items turn
                                // load-more off, while exactly 10 leave it on.
                                if (infos.size() < page_size) {
                                    medication_solution.setPullLoadEnable(false);
                                } else {
                                    medication_solution.setPullLoadEnable(true);
                                }

                            } else {
                                medication_solution.setPullLoadEnable(false);
                                // The empty-state view appears only for an empty first page; an
                                // empty later page keeps the rows already shown.
                                if (currentPage == 1) {
                                    medication_solution_layout.setVisibility(View.GONE);
                                    no_medication_solution_layout.setVisibility(View.VISIBLE);
                                }

                            }
                            taskItemAdapter.addData(infos);
                        }
                    } else {
                        medication_solution.stopLoadMore();
                        // A non-zero success code rolls back currentPage the same way onError
                        // does.
                        if (currentPage > 1) currentPage--;
                    }
                } else {
                    // With no response body, load-more is turned off.
                    medication_solution.setPullLoadEnable(false);
                }
            }
        };
        // Only the load from getDBDrugData passes true; refresh and load-more run without the
        // progress bar.
        task.setShow_progressbar(show);
        HttpSetting setting = new HttpSetting();
        // currentPage is read here when the request is built, so callers must change it before
        // calling loadData.
        String url = "/prescriptions?page=" + currentPage;
        setting.setFunctionId(url);
        setting.setUrl("https://api.server.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Requires request code 12 and an "ok" extra equal to "ok"; even then the reload
            // happens only if infos holds no items.
            if (data.getStringExtra("ok") != null && data.getStringExtra("ok").equals("ok") && requestCode == 12) {
                getDBDrugData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page without the progress bar.
        currentPage = 1;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        // Raised first because loadData builds the URL from currentPage; the failure paths in the
        // callbacks lower it back.
        currentPage++;
        loadData(false);
    }

}
