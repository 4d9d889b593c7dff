/*
 * Shows the history of blood lipid measurements in pages of page_size records, loaded from the
 * server. loadLipidData requests the page held in currentPage. The first page replaces the adapter
 * data and stores its first record locally through updateLastRecord, and later pages are appended.
 * onLoadMore raises currentPage before the request and onLoadFailed lowers it again, so a failed
 * load-more does not skip a page. Tapping a record opens its details for a result, and any return
 * from there reloads page 1.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.LipidRecordAdapter;
import com.garlalin.bean.LipidRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

/**
 * 血脂测量 -> 历史记录
 */
public class LipidRecordActivity extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Also the full-page threshold: a page with fewer records than this turns load-more off.
     */
    private final int page_size = 10;// 每页加载数量

    private XListView lipid_list; // 记录
    private int currentPage = 1; // 当前页码
    private LipidRecordAdapter adapter; // 适配器

    /**
     * Defaults to 0 when absent; it selects the local record that updateLastRecord overwrites.
     */
    private int monitor_id;// 监测项目id
    private TextView error_text;

    public static final int UPDATE_SIGN = 111;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.lipid_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.lipid_records);

        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        monitor_id = getIntent().getIntExtra("monitor_id", 0);
        initView();
    }

    // 初始化界面
    private void initView() {
        error_text = (TextView) findViewById(R.id.error_text);
        lipid_list = (XListView) findViewById(R.id.lipid_record_list);
        adapter = new LipidRecordAdapter(this);

        // Both gestures start off; load-more turns on only after a full page arrives, and
        // pull-to-refresh stays off.
        lipid_list.setPullRefreshEnable(false);
        lipid_list.setPullLoadEnable(false);
        lipid_list.setXListViewListener(this);
        lipid_list.setAdapter(adapter);
        lipid_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getCurrentActivity(), LipidRecordDetailsActivity.class);

                Bundle b = new Bundle();
                // The adapter index is position minus one, so the row at position 1 maps to
                // adapter item 0.
                b.putSerializable("LIPID_RECORD", adapter.getItem(position - 1));
                intent.putExtras(b);
                startActivityForResult(intent, UPDATE_SIGN);
            }
        });

        loadLipidData(false);
    }

    private void setEmptyView() {
        error_text.setVisibility(View.VISIBLE);
        lipid_list.setVisibility(View.GONE);
    }

    private void setDisEmptyView() {
        error_text.setVisibility(View.GONE);
        lipid_list.setVisibility(View.VISIBLE);
    }

    /**
     * Rolls back a failed later page only if currentPage still equals that page. For example, a
     * load-more from 2 to 3 that fails returns to 2. If a refresh has already reset currentPage to
     * 1, it is left alone.
     */
    private void onLoadFailed(int page) {
        lipid_list.stopLoadMore();
        if (page > 1 && currentPage == page) {
            currentPage = page - 1;
        }
    }

    // 加载列表数据
    private void loadLipidData(final boolean show_progressbar) {
        // Captures the page this request is for, so a failure rolls back the right page even if
        // currentPage changes meanwhile.
        final int requestPage = currentPage;
        // 加载血脂数据
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy listObject = json
                                .getJSONArrayOrNull("data");
                        if (listObject != null) {
                            Gson gson = new Gson();
                            List<LipidRecord> list = gson.fromJson(
                                    listObject.toString(),
                                    new TypeToken<List<LipidRecord>>() {
                                    }.getType());
                            lipid_list.stopLoadMore();
                            if (list != null && list.size() > 0) {
                                // For example, 7 records end paging. Exactly 10 keeps it on, and
                                // if no more exist, the next request returns an empty page that
                                // turns it off.
                                if (list.size() < page_size) {
                                    lipid_list.setPullLoadEnable(false);
                                } else {
                                    lipid_list.setPullLoadEnable(true);
                                }
                                // Page 1 replaces the list and stores its first element as the
                                // latest record; later pages only append.
                                if (currentPage == 1) {
                                    adapter.setItemData(list);
                                    updateLastRecord(list.get(0));
                                    setDisEmptyView();
                                } else {
                                    adapter.addData(list);
                                }
                            } else {
                                lipid_list.setPullLoadEnable(false);
                                // An empty first page clears the list and the stored value and
                                // shows the empty text; an empty later page only stops paging.
                                if (currentPage == 1) {
                                    adapter.setItemData(list);
                                    updateLastRecord(null);
                                    setEmptyView();
                                }
                            }
                        } else {
                            // A response without a data array shows the empty text and leaves
                            // currentPage as it was.
                            setEmptyView();
                        }
                    } else {
                        onLoadFailed(requestPage);
                    }
                } else {
                    // No usable response turns paging off and rolls back the page.
                    lipid_list.setPullLoadEnable(false);
                    onLoadFailed(requestPage);
                }
            }

            @Override
            public void onProgress(int completed, int total) {
            }

            @Override
            public void onError(HttpError error) {
                onLoadFailed(requestPage);
                if (null != error) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Every caller here passes false, so no progress bar is shown.
        task.setShow_progressbar(show_progressbar);

        HttpSetting setting = new HttpSetting();
        // The page number is read from currentPage when the request is built, with the limit fixed
        // at page_size.
        setting.setFunctionId("blood_fats" + "?page=" + currentPage + "&"
                + "limit=" + page_size);
        setting.setUrl("https://portal.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        loadLipidData(false);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request and is lowered again if the request fails.
        currentPage++;
        loadLipidData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 1 for any request and result code, including a cancelled details screen.
        currentPage = 1;
        loadLipidData(false);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the record as JSON with HTML escaping off, so characters such as < and & are written
     * as they are; a null record stores an empty string instead.
     */
    private void updateLastRecord(LipidRecord newLipidRecord) {
        if (newLipidRecord != null) {
            GsonBuilder gb = new GsonBuilder();
            gb.disableHtmlEscaping();
            Gson gson = gb.create();
            String valueString = gson.toJson(newLipidRecord);
            MonitorDBHelper.updateMeasureValue(this.getPatient_id(),
                    this.monitor_id, valueString, getCurrentActivity());
        } else {
            MonitorDBHelper.updateMeasureValue(this.getPatient_id(),
                    this.monitor_id, "", getCurrentActivity());
        }
    }
}
