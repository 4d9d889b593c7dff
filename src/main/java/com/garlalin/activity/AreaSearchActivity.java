/*
 * Lists clinics in one area, page by page, with a picker to change the area. init reads the area
 * id from the intent and loads page 1. Load-more raises current_page first, and onEnd replaces the
 * adapter's data on page 1 and appends it on later pages. Failed requests roll the page back. A
 * result from AreaActivity switches the area and reloads from page 1, and tapping a clinic opens
 * ClinicExpertPreviewActivity with its id.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AreaClinicAdapter;
import com.garlalin.bean.AreaInfo;
import com.garlalin.bean.ClinicInfo;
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
 * 地区搜索页面
 */
public class AreaSearchActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listview_expert;
    private AreaClinicAdapter adapter;
    private TextView all_area;
    /**
     * Request code for the area picker, matched in onActivityResult.
     */
    private final int area_requestCode = 11;
    /**
     * One-based page number. onLoadMore raises it before loading, and onRefresh resets it to 1.
     */
    private int current_page = 1;
    /**
     * Sent as the limit parameter. A page of this length enables load-more.
     */
    private int page_size = 10;
    /**
     * Area filter. It is 0 when the intent has no area extra and is replaced by the picker's
     * result.
     */
    private int area;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.area_search_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        area = getIntent().getIntExtra("area", 0);
        setTitleText(R.string.search_area);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        loadData();
    }

    private void initView() {
        listview_expert = (XListView) findViewById(R.id.listview_expert);
        listview_expert.setPullLoadEnable(false);
        listview_expert.setPullRefreshEnable(false);
        adapter = new AreaClinicAdapter(getCurrentActivity());
        listview_expert.setAdapter(adapter);
        listview_expert.setXListViewListener(this);

        all_area = (TextView) findViewById(R.id.all_area);
        all_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), AreaActivity.class);
                startActivityForResult(intent, area_requestCode);
            }
        });

        listview_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position runs one ahead of the adapter index, so list row 1 reads
                // adapter item 0.
                ClinicInfo clinic = adapter.getItem(position - 1);
                Intent intent = new Intent(AreaSearchActivity.this,
                        ClinicExpertPreviewActivity.class);
                intent.putExtra("clinic_id", clinic.getId());
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        // Captures the page this request is for, so the callbacks can tell whether current_page
        // has moved on since. Example: if page 3 fails after current_page became 4, no rollback
        // happens.
        final int page = current_page;
        HttpTask task = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int count, int position) {
            }

            @Override
            public void onError(HttpError error) {
                listview_expert.stopLoadMore();
                // Rolls back only when this request's page is still current and above 1. Example:
                // current_page 3 becomes 2.
                if (page > 1 && current_page == page) {
                    current_page = page - 1;
                }
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                listview_expert.stopLoadMore();
                if (result != null) {
                    JSONObjectProxy object = result.getJsonObject();
                    if (object != null) {
                        int success = object.getIntOrNull("success");
                        if (success == 0) {
                            JSONArrayPoxy array = object.getJSONArrayOrNull("data");
                            if (array != null) {
                                Gson gson = new Gson();
                                TypeToken<List<ClinicInfo>> type = new TypeToken<List<ClinicInfo>>() {
                                };
                                List<ClinicInfo> datas = gson.fromJson(array.toString(),
                                        type.getType());
                                // Example: with a limit of 10, 10 clinics enable load-more and 4
                                // disable it.
                                if (datas != null && datas.size() >= page_size) {
                                    listview_expert.setPullLoadEnable(true);
                                } else {
                                    listview_expert.setPullLoadEnable(false);
                                }
                                // Page 1 replaces the adapter contents, so a refresh or a new area
                                // starts from an empty list. Later pages append.
                                if (current_page == 1) {
                                    adapter.setData(datas);
                                } else {
                                    adapter.addData(datas);
                                }
                            }
                        } else if (page > 1 && current_page == page) {
                            // Reached on a non-zero success value, matching the rollback in
                            // onError. A null result, body or data array leaves current_page
                            // unchanged.
                            current_page = page - 1;
                        }
                    }
                }
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("/clinic/list?page=" + current_page + "&limit=" + page_size
                + "&area_id=" + area);
        // No load on this screen shows the progress bar.
        task.setShow_progressbar(false);
        setting.setUrl("https://api.clinic-service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.execute(setting);
    }

    @Override
    public void onRefresh() {
        current_page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        current_page++;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == area_requestCode) {
                AreaInfo areainfo = data.getParcelableExtra("area");
                // The picker returns an AreaInfo under "area". Its id becomes the filter and its
                // name the label, then onRefresh reloads from page 1.
                area = areainfo.getId();
                all_area.setText(areainfo.getName());
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
