/*
 * Shows pushed pedometer records in a pull-to-refresh XListView, fetched 20 at a time. init builds
 * the list, then either restores records kept in infos from an earlier view or requests page 1
 * with a progress bar. Pull-to-refresh resets current_page to 1 and refetches, while load-more
 * requests current_page. The response callback replaces rows on page 1 and appends on later pages,
 * enables load-more only when a full page arrived, and copies the adapter's rows back into infos.
 */
package com.garlalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.adapter.PedometerRecordAdapter;
import com.garlalin.bean.PedometerHistory;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 推送计步记录
 */
public class HistoryPedometerFragment extends PedometerBaseFragment {

    private XListView myListView;
    // 每页请求的记录数量
    private final int page_size = 20;
    // 当前请求的页面
    private int current_page = 1;

    /**
     * Holds the adapter's rows after each response, so a rebuilt view can show them without a new
     * request.
     */
    private List<PedometerHistory> infos;
    private PedometerRecordAdapter adapter;

    @Override
    protected View setCurrentContentView(LayoutInflater inflater,
                                         ViewGroup container) {
        View contentView = inflater.inflate(R.layout.history_pedometer_layout,
                container, false);
        setCurrentActivity((PedometerActivity) getActivity());

        return contentView;
    }

    @Override
    protected void init(View contentView, Bundle savedInstanceState) {
        // 初始化视图
        initView(contentView);
    }

    private void initView(View contentView) {
        myListView = (XListView) contentView.findViewById(R.id.listview);
        adapter = new PedometerRecordAdapter(getCurrentActivity());
        myListView.setPullRefreshEnable(true);
        // Load-more stays off until restored data or a response shows a full page.
        myListView.setPullLoadEnable(false);
        myListView.setAdapter(adapter);
        myListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Going back to page 1 makes the callback replace the rows rather than append to
                // them.
                current_page = 1;
                loadPedometerRecordList(false);

            }

            @Override
            public void onLoadMore() {
                // Requests the page left in current_page by the previous successful response.
                loadPedometerRecordList(false);
            }
        });

        // Restoring: a stored list shorter than page_size, for example 7 of 20, means there is
        // nothing more to load, so load-more is turned off.
        if (infos != null && infos.size() > 0) {
            adapter.addData(infos);
            if (infos.size() < page_size) {
                myListView.setPullLoadEnable(false);
            } else {
                myListView.setPullLoadEnable(true);
            }
        } else {
            current_page = 1;
            loadPedometerRecordList(true);
        }

    }

    // 分页加载已推送的计步记录
    private void loadPedometerRecordList(final boolean show) {
        HttpTask httpTask_list = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int transferredBytes, int totalBytes) {

            }

            @Override
            public void onEnd(HttpResult httpResult) {

                // Both indicators are stopped whatever the outcome, because the same callback
                // serves refresh and load-more.
                myListView.stopLoadMore();
                myListView.stopRefresh();

                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyy年MM月dd日 HH:mm:ss");
                String date = sDateFormat.format(new Date());
                myListView.setRefreshTime(date);

                if (httpResult != null
                        && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jop = httpResult.getJsonObject();
                    int success = jop.getIntOrNull("success");
                    String message = jop.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy _data = jop
                                .getJSONObjectOrNull("data");
                        JSONArrayPoxy jap = null;
                        if (_data != null) {
                            jap = _data.getJSONArrayOrNull("records");
                        }

                        if (jap != null) {
                            Gson gs = new Gson();
                            // This local list hides the field of the same name, and the field is
                            // set from the adapter at the end of the callback.
                            List<PedometerHistory> infos = gs.fromJson(
                                    jap.toString(),
                                    new TypeToken<List<PedometerHistory>>() {
                                    }.getType());

                            // A full page, for example exactly 20 records, means more may exist,
                            // while 19 or fewer turns load-more off.
                            if (infos != null && infos.size() >= page_size) {
                                myListView.setPullLoadEnable(true);
                            } else {
                                myListView.setPullLoadEnable(false);
                            }

                            if (infos != null && infos.size() > 0) {

                                if (current_page == 1) {
                                    adapter.setData(infos);
                                } else {
                                    adapter.addData(infos);
                                }

                            } else {
                                // An empty first page still clears old rows by passing the empty
                                // result to setData, and an empty later page leaves the rows as
                                // they are.
                                if (current_page == 1) {
                                    adapter.setData(infos);
                                }
                            }

                        } else {
                            myListView.setPullLoadEnable(false);
                        }
                        // Only a successful response advances the page. For example, after
                        // page=1&limit=20 the next load-more sends page=2.
                        ++current_page;

                    } else {
                        // On a nonzero success code the server's message is shown and the page
                        // number stays the same.
                        Toast.makeText(getActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    myListView.setPullLoadEnable(false);
                }

                // Runs after failures too, so the restore in initView sees whatever the adapter
                // currently holds.
                infos = adapter.getData();

            }

            @Override
            public void onError(HttpError httpError) {
                myListView.stopLoadMore();
                myListView.stopRefresh();
            }

        };
        // Only the first load shows the progress bar, while pull gestures pass false and use the
        // list's own indicators.
        httpTask_list.setShow_progressbar(show);
        HttpSetting setting_get_other = new HttpSetting();
        // current_page is read when the request is built, so it asks for the page set by the last
        // successful response.
        setting_get_other.setFunctionId("myself/step_records?page="
                + current_page + "&limit=" + page_size);
        setting_get_other.setUrl("https://api.example/api/v4/");
        setting_get_other.setType(ConstHttpProp.TYPE_JSON);

        httpTask_list.executes(setting_get_other);
    }

}
