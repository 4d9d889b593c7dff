/*
 * Shows a paged list of doctors for one department, filtered by area and sorted by a comment-count
 * mode. init reads the department name and id from the launching intent, wires the title buttons,
 * then calls initView and loadData. loadData sends the current page and filters to the server; its
 * onEnd replaces the adapter's data on page 1 and appends on later pages. onLoadMore moves to the
 * next page before loading, and a failed load moves the page back. The area and sort pickers
 * report back through onActivityResult, which changes a filter and restarts from page 1 through
 * onRefresh.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ThreeClassAdapter;
import com.garlalin.bean.AreaInfo;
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

public class DepartmentListActivity extends BaseActivity implements XListView.IXListViewListener {

    private String name;
    private int department_id;
    private XListView listview;
    private ThreeClassAdapter adapter;
    /**
     * One-based page index sent with each request: onRefresh resets it, onLoadMore advances it,
     * and a failed response steps it back.
     */
    private int current_page=1;
    /**
     * Also the threshold for more pages: a response with at least this many items turns
     * pull-to-load on.
     */
    private int  page_size=10;
    private RadioGroup group;
    private RadioButton search_area;
    private RadioButton search_sort;
    /**
     * Start at 0 and are sent to the server as they are; the pickers' results replace them.
     */
    private int area_id = 0;
    private int comment_count = 0;
    /**
     * Request codes that onActivityResult uses to tell the area picker's result from the sort
     * picker's result.
     */
    private int AREA = 1;
    private int SORT = 2;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.department_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        name = intent.getStringExtra("department_name");
        department_id = intent.getIntExtra("department_id", 0);
        this.setTitleText(name);
        this.setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DepartmentListActivity.this.finish();
            }
        });

        setImageTitleBtnRight(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getCurrentActivity(), SearchHomeActivity.class);
                startActivity(intent);
            }
        });
        initView();
        loadData();
    }

    private void initView() {
        group = (RadioGroup) this.findViewById(R.id.depart_search_group);
        search_area = (RadioButton) this.findViewById(R.id.search_area);
        search_area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), AreaActivity.class);
                startActivityForResult(intent, AREA);
            }
        });
        search_sort = (RadioButton) findViewById(R.id.search_sort);
        search_sort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), SortActivity.class);
                // The same "sort" key is read back from the result in onActivityResult.
                intent.putExtra("sort", comment_count);
                startActivityForResult(intent, SORT);
            }
        });
        listview = (XListView) this.findViewById(R.id.listview_doctor);
        // Both pull gestures start off; onEnd enables pull-to-load only after a full page arrives,
        // and nothing here turns pull-to-refresh on.
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        adapter = new ThreeClassAdapter(getCurrentActivity());
        adapter.setClinic(true);
        listview.setAdapter(adapter);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is offset by one because of the list header
                Intent intent = new Intent(getCurrentActivity(), UnbindDoctorProfileActivity.class);
                intent.putExtra("doctor_id", adapter.getItem(position - 1).getId());
                startActivity(intent);
            }
        });

    }
    private void loadData(){
        HttpTask httpTask=new HttpTask(getCurrentActivity()) {
            @Override
            public void onProgress(int progress, int maxProgress) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(final HttpResult result) {
                // Both indicators are stopped first so they end whatever the response holds.
                listview.stopLoadMore();
                listview.stopRefresh();
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = result.getJsonObject();
                    // A success value of 0 means the data can be used; any other value shows the
                    // server's message and undoes a page advance.
                    int status = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    if (status == 0) {
                        JSONArrayPoxy dataJson= jsonObjectProxy.getJSONArrayOrNull("data");
                        if(dataJson!=null){
                            Gson gson = new Gson();
                            List<FamousDoctor> datas = gson.fromJson(dataJson.toString(), new TypeToken<List<FamousDoctor>>() {
                            }.getType());
                            // With page_size 10, a response of 10 items enables loading the next
                            // page, while 7 items disables it because the last page has been
                            // reached.
                            if(datas!=null&&datas.size()>=page_size){
                                listview.setPullLoadEnable(true);
                            }else{
                                listview.setPullLoadEnable(false);
                            }
                            if(datas!=null && datas.size() > 0){
                                // Page 1 replaces the list and later pages append to it. An empty
                                // page 1 still resets the adapter so old results vanish, while an
                                // empty later page leaves the list as it was.
                                if(current_page == 1){
                                    adapter.setData(datas);
                                }else{
                                    adapter.addData(datas);
                                }
                            }else{
                                if(current_page == 1){
                                    adapter.setData(datas);
                                }
                            }
                        }
                    }else{
                        // Rolling back lets the next load-more retry the same page: a failed page
                        // 3 sets current_page back to 2, so the next onLoadMore asks for 3 again.
                        if (current_page > 1) {
                            current_page--;
                        }
                        Toast.makeText(DepartmentListActivity.this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }
            }
            @Override
            public void onError(HttpError error) {
                listview.stopLoadMore();
                listview.stopRefresh();
                // Same rollback as a server-side failure, so a transport error does not skip a
                // page.
                if (current_page > 1) {
                    current_page--;
                }
                // Only error code 101 shows a toast; other errors end silently apart from the
                // stopped indicators.
                if(error!=null&&error.getErrorCode()==101)
                    Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
            }
        };
        httpTask.setShow_progressbar(false);
        HttpSetting httpSetting=new HttpSetting();
        // All filters travel in the query string; for department 5 on page 2 with default filters
        // this builds "departments/5/doctors?page=2&limit=10&comment_count=0&area_id=0".
        httpSetting.setFunctionId("departments/" + department_id
                + "/doctors?page=" + current_page + "&limit=" + page_size
                + "&comment_count=" + comment_count + "&area_id=" + area_id);
        httpSetting.setHttp_type(1);
        httpSetting.setUrl("https://work.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes onEnd replace the adapter data rather than append to it.
        current_page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; onEnd and onError undo it if the load fails.
        current_page ++;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results returned with RESULT_OK change filters; a cancelled picker leaves them as
        // they are.
        if (resultCode == RESULT_OK) {
            if(requestCode == AREA){
                AreaInfo areainfo = data.getParcelableExtra("area");
                // Reloading only when the chosen area differs avoids refetching the same list.
                if(areainfo.getId() != area_id){
                    area_id = areainfo.getId();
                    // The picker's "全部" entry is shown with a longer label; any other name is
                    // shown as it is.
                    search_area.setText(areainfo.getName().equals("全部") ? "全部地区" : areainfo.getName());
                    onRefresh();
                }
            }else if(requestCode == SORT){
                // Values 0 and 1 have labels; any other value keeps the previous label but still
                // triggers a refresh.
                if(comment_count != data.getIntExtra("sort", 0)){
                    comment_count = data.getIntExtra("sort", 0);
                    if (comment_count == 0) {
                        search_sort.setText("智能排序");
                    } else if (comment_count == 1) {
                        search_sort.setText("评价最高");
                    }
                    onRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
