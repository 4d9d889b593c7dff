/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, fetched one page at a time.
 * initView wires the list, adapter and row clicks, then starts the first load with the progress
 * bar shown. onRefresh and onLoadMore only adjust the shared currentPage before calling loadData,
 * and the response callbacks read that same field to decide whether to replace or append rows. A
 * row tap opens the detail screen for a result, and a RESULT_OK reply triggers a refresh from page
 * 1.
 */
package com.garlalin.activity.community;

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
import com.garlalin.activity.DynamicDetailActivity;
import com.garlalin.adapter.CommunityDynamicAdapter;
import com.garlalin.bean.CommunityArticle;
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
 * Implements the XListView listener so that pull gestures on the list arrive as onRefresh and
 * onLoadMore.
 */
public class MyDynamicActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listview_dynamic;
    private CommunityDynamicAdapter adapter;
    private TextView message_tips;

    /**
     * One-based page number sent in the request and rolled back on failure; 1 means the adapter
     * content is replaced rather than extended.
     */
    private int currentPage = 1;
    /**
     * Threshold for offering another page: a page with at least this many items enables
     * pull-to-load, a shorter one disables it.
     */
    private int pageSize = 10;

    /**
     * Request code matched in onActivityResult to tell replies from the detail screen apart.
     */
    private static final int REQUEST_DETAILS = 0x11;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_my_dynamic);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("我的动态");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right title button opens the message screen for posts; it does not pass any data.
        setImageTitleBtnRight(R.drawable.my_info_notice, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getCurrentActivity(), DynamicMessageActivity.class);
                startActivity(intent);
            }
        });

        initView();
    }

    private void initView() {
        // The tips view is looked up here but not updated anywhere in this class.
        message_tips = (TextView) findViewById(R.id.shopping_car_num);

        listview_dynamic = (XListView) findViewById(R.id.listview_dynamic);
        // Loading more stays off until a first page comes back with a full pageSize of items.
        listview_dynamic.setPullLoadEnable(false);
        listview_dynamic.setPullRefreshEnable(true);
        listview_dynamic.setXListViewListener(this);

        adapter = new CommunityDynamicAdapter(getCurrentActivity());
        listview_dynamic.setAdapter(adapter);
        listview_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before the adapter lookup, so list
                // position 1 maps to item 0.
                CommunityArticle dynamic = adapter.getPositionItem(position - 1);
                Intent intent = new Intent(getCurrentActivity(), DynamicDetailActivity.class);
                intent.putExtra("COMMUNITY_ARTICLE", dynamic); //述动态的数据
                // The detail screen is asked to show its extra options because these posts belong
                // to the current user.
                intent.putExtra("SHOW_MORE_OPT", true); //是否显示更多选项
                startActivityForResult(intent, REQUEST_DETAILS);
            }
        });
        // Only this first load passes true, so pull gestures later run without the progress bar.
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes onEnd replace the adapter content instead of appending to it.
        currentPage = 1;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is built, so the new value goes into the query
        // string; onEnd or onError steps it back if the page fails.
        currentPage++;
        loadData(false);
    }

    /**
     * is_show only controls the progress bar; the page number is read from currentPage when the
     * request is built below.
     */
    private void loadData(boolean is_show) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Both list indicators are stopped on every response, whichever gesture started
                // the request.
                listview_dynamic.stopLoadMore();
                listview_dynamic.stopRefresh();
                if (null != httpResult && null != httpResult.getJsonObject()) {

                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    // A success value of 0 is the only case treated as a good reply; any other
                    // value shows the server message instead.
                    if (success == 0) {
                        JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("data");
                        if (null != array) {
                            Gson gson = new Gson();
                            List<CommunityArticle> list = gson.fromJson(array.toString(), new TypeToken<List<CommunityArticle>>() {
                            }.getType());
                            // Example: on page 1, 10 items replace the list and enable load-more;
                            // on page 3, 7 items are appended and load-more is turned off.
                            if (null != list && list.size() > 0) {
                                if (currentPage == 1) {
                                    adapter.setData(list);
                                } else {
                                    adapter.addData(list);
                                }
                                if (list.size() >= pageSize) {
                                    listview_dynamic.setPullLoadEnable(true);
                                } else {
                                    listview_dynamic.setPullLoadEnable(false);
                                }
                            } else {
                                // An empty page 1 still clears the adapter so old rows vanish,
                                // while an empty later page leaves the loaded rows alone.
                                if (currentPage == 1 && null != list) {
                                    adapter.setData(list);
                                }
                                listview_dynamic.setPullLoadEnable(false);
                            }
                        } else {
                            listview_dynamic.setPullLoadEnable(false);
                            Toast.makeText(getCurrentActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Stepping back keeps the next pull on the page that failed: if page 3
                        // fails, currentPage returns to 2 and the next load-more asks for 3 again.
                        if (currentPage > 1) currentPage--;
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onError(HttpError httpError) {
                listview_dynamic.stopLoadMore();
                listview_dynamic.stopRefresh();
                // Same rollback as for a server-side failure, but a toast is shown only for error
                // code 101.
                if (currentPage > 1) currentPage--;
                if (null != httpError && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpTask.setShow_progressbar(is_show);
        HttpSetting httpSetting = new HttpSetting();
        // The page number is appended to the function id as a query parameter.
        httpSetting.setFunctionId("tweets/myself?page=" + currentPage);
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
        httpTask.executes(httpSetting);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen reloads the list, starting over from page 1.
        if (resultCode == RESULT_OK && requestCode == REQUEST_DETAILS) {
            onRefresh();
        }
    }
}
