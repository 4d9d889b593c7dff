/*
 * Shows a paged list of clinics fetched from /clinic/list and opens the doctor list for a tapped
 * clinic. currentPage is set to 1 at start and on refresh, and is raised on load-more. Each
 * request remembers the page it asked for, so a failure steps back only that page. When the clinic
 * screen started with request code Gift returns RESULT_OK, this screen also returns RESULT_OK and
 * closes.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ClinicAdapter;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;
import com.garlalin.view.xlistview.XListView.IXListViewListener;

import java.util.List;

public class ClinicListActivity extends BaseActivity implements
        IXListViewListener {
    /**
     * Request code for the clinic doctor screen; its RESULT_OK reply is passed on to this screen's
     * caller.
     */
    public final int Gift = 13;
    private XListView clinic_list;
    private ClinicAdapter adapter;
    private int currentPage;
    /**
     * A reply with at least this many clinics turns load-more on.
     */
    private final int page_size = 10;

    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.clinic_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.clinic_list);
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        clinic_list = (XListView) findViewById(R.id.clinic_list);
        adapter = new ClinicAdapter(ClinicListActivity.this);
        clinic_list.setPullRefreshEnable(false);
        clinic_list.setPullLoadEnable(false);
        clinic_list.setXListViewListener(this);
        clinic_list.setAdapter(adapter);
        clinic_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position is reduced by one to skip the list's header row. The clinic id then
                // selects clinic mode in the doctor list.
                ClinicInfo clinicInfo = adapter.getItem(position - 1);
                Intent intent = new Intent(ClinicListActivity.this,
                        ClinicExpertsListActivity.class);
                intent.putExtra("clinic_id", clinicInfo.getId());
                startActivityForResult(intent, Gift);
            }
        });
        currentPage = 1;
        loadClinicList(true);
    }

    private void loadClinicList(boolean show_progressbar) {
        // Captured so rollbackPage compares against the page this request sent, even if a later
        // load-more has already raised currentPage.
        final int requestedPage = currentPage;
        HttpTask task = new HttpTask(ClinicListActivity.this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int numberOfByers,
                    int totallenghtOfByers) {

            }

            @Override
            public void onEnd(HttpResult result) {
                clinic_list.stopLoadMore();
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy resultJson = result.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String error_message = resultJson
                            .getStringOrNull("message");
                    // A success value of 0 appends the parsed clinics; any other value steps the
                    // page back and shows the server's message.
                    if (success == 0) {
                        JSONArrayPoxy clinicArray = resultJson
                                .getJSONArrayOrNull("data");
                        if (clinicArray != null) {
                            Gson gson = new Gson();
                            List<ClinicInfo> clinicList = gson.fromJson(
                                    clinicArray.toString(),
                                    new TypeToken<List<ClinicInfo>>() {

                                    }.getType());
                            // For example, 10 clinics turn load-more on, while 4 turn it off
                            // because that page was the last.
                            if (clinicList != null
                                    && clinicList.size() >= page_size) {
                                clinic_list.setPullLoadEnable(true);
                            } else {
                                clinic_list.setPullLoadEnable(false);
                            }
                            if (clinicList != null && clinicList.size() > 0) {
                                adapter.addData(clinicList);
                            }
                        } else {
                            clinic_list.setPullLoadEnable(false);
                        }
                    } else {
                        rollbackPage(requestedPage);
                        Toast.makeText(ClinicListActivity.this,
                                error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A reply without a JSON body turns load-more off and leaves the page number
                    // unchanged.
                    clinic_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                clinic_list.stopLoadMore();
                rollbackPage(requestedPage);
                if (error != null) {
                    // Only error code 101 shows a network message; other errors only step the page
                    // back.
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(ClinicListActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task.setShow_progressbar(show_progressbar);
        HttpSetting set = new HttpSetting();
        set.setFunctionId("/clinic/list?page=" + currentPage);
        set.setUrl("https://work.service.example/api/v4/");
        set.setType(ConstHttpProp.TYPE_JSON);
        task.executes(set);
    }

    /**
     * Steps currentPage back by one only when it still equals the failed page and that page is
     * above 1. A failed page 3 with currentPage 3 gives 2, but if a newer request has moved it to
     * 4 it stays 4.
     */
    private void rollbackPage(int page) {
        if (page > 1 && currentPage == page) {
            currentPage = page - 1;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts paging from page 1 and loads with no progress bar.
        currentPage = 1;
        loadClinicList(false);
    }

    @Override
    public void onLoadMore() {
        // Raises the page before the request, so the URL asks for the next page.
        currentPage++;
        loadClinicList(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case Gift:
                Intent intent2 = new Intent();
                // Passes the success on with an empty intent so this screen's own caller also sees
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent2);
                finish();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
