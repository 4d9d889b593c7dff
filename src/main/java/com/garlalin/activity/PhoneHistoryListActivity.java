/*
 * Lists one expert's phone consultation history, page by page, in an XListView. initView turns
 * pull-refresh and load-more off and then loads page 1. Each reply turns load-more on only when a
 * full page of 10 arrives. onLoadMore and onRefresh move currentPage before fetching. Page 1
 * replaces the adapter's data and later pages are appended to it. currentPage is shared between
 * the request builder and the reply callbacks, and a failed load of a later page moves it back.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.PhoneHistoryAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.PhoneCallHistory;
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

public class PhoneHistoryListActivity extends BaseActivity  implements IXListViewListener{

    private XListView apply_list;
    private PhoneHistoryAdapter adapter;
    /**
     * One-based number of the most recently requested page; it is read when the path is built and
     * again when a reply decides between replacing and appending.
     */
    private int currentPage;
    /**
     * A full page suggests more rows exist: 10 rows turn load-more on, while 7 rows turn it off.
     */
    private final int page_size = 10;
    private ExpertInfo expert;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.phone_history_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        expert = getIntent().getParcelableExtra("expert");
        setTitleText(R.string.phone_service_history);
        setTitleLeftBtn(R.string.back, new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView(){
        apply_list = (XListView) findViewById(R.id.apply_list);
        adapter = new PhoneHistoryAdapter(getCurrentActivity());
        // Both gestures start disabled; the first reply turns load-more on if it brings a full
        // page.
        apply_list.setPullRefreshEnable(false);
        apply_list.setPullLoadEnable(false);
        apply_list.setXListViewListener(this);
        apply_list.setAdapter(adapter);
        currentPage = 1;
        getApplyList(true);
    }
    
    private void getApplyList(boolean show){
        // Snapshot of the requested page, so the callbacks can tell whether currentPage has moved
        // since. A rollback only happens while the two still match: if page 3 fails and
        // currentPage is still 3, it goes back to 2.
        final int page = currentPage;
        HttpTask task = new HttpTask(getCurrentActivity()) {

            public void onStart() {
            }

            public void onEnd(HttpResult result) {
                // Ends the load-more indicator on every outcome, both here and in onError.
                apply_list.stopLoadMore();
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    if (success == 0){
                        JSONArrayPoxy  jsonArray = jsonObject.getJSONArrayOrNull("data");
                        if(jsonArray != null){
                            Gson gson = new Gson();
                            List<PhoneCallHistory> historyList = gson.fromJson(jsonArray.toString(),new TypeToken<List<PhoneCallHistory>>() {
                            }.getType());
                            if(historyList != null && historyList.size() >=page_size){
                                apply_list.setPullLoadEnable(true);
                            }else{
                                apply_list.setPullLoadEnable(false);
                            }
                            // An empty list leaves the adapter untouched, even on page 1. The
                            // replace-or-append choice reads currentPage at the time of the reply,
                            // not the snapshot.
                            if(historyList != null && historyList.size() > 0){
                                if (currentPage == 1) {
                                    adapter.setData(historyList);
                                } else {
                                    adapter.addData(historyList);
                                }
                            }
                        }else{
                            apply_list.setPullLoadEnable(false);
                        }
                    }else {
                        // A server-side failure on a later page rolls the counter back and shows
                        // the server's message.
                        if (page > 1 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // With no usable result the counter is rolled back and load-more is turned
                    // off.
                    if (page > 1 && currentPage == page) {
                        currentPage = page - 1;
                    }
                    apply_list.setPullLoadEnable(false);
                }
            }

            public void onError(HttpError error) {
                apply_list.stopLoadMore();
                if (page > 1 && currentPage == page) {
                    currentPage = page - 1;
                }
                if (null != error
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(),
                            "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            public void onProgress(int currentItem, int maxItem) {
            }
        };
        task.setShow_progressbar(show);
        HttpSetting setting = new HttpSetting();
        // For expert id 42 and page 2, the function id becomes "doctors/42/callhistories?page=2".
        setting.setFunctionId("doctors/" + expert.getId() + "/callhistories?page="+currentPage);
        setting.setUrl("https://api.clinic.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1, so the reply replaces the adapter data instead of appending to it.
        currentPage = 1;
        getApplyList(false);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request and is moved back on failure. The next
        // load-more therefore asks for the same page again.
        currentPage++;
        getApplyList(false);
    }
}
