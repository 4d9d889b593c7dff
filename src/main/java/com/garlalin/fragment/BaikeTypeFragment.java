/*
 * Shows a paged list of writings filtered by the "title" argument, ten per page, with
 * pull-to-refresh and pull-up loading through XListView. onCreate starts the first request and
 * onActivityCreated wires the views once. The HttpTask callbacks then fill the adapter, switch
 * between the list, the empty layout and the no-network layout, and keep cur_page in step with
 * what actually loaded. Tapping an item opens WebViewActivity with that item's url.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.adapter.SubjectDetailListAdapter;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaikeTypeFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Inflated only once and returned again on later onCreateView calls, so the views and their
     * state are reused.
     */
    private View parent_view;
    private XListView baike_type_list;
    private String title;
    private SubjectDetailListAdapter baikeListAdapter;
    private RelativeLayout empty_layout;
    private RelativeLayout no_network_layout;
    /**
     * Set in onAttach and cleared in onDetach. It is cast to ActivityHandlerInterface for HttpTask
     * and also used for the adapter, intents and toasts.
     */
    private Activity context;
    /**
     * Reset to true in each onCreate so that initView runs exactly once for it.
     */
    private boolean isFirst;

    /**
     * The 1-based page number sent with the request. onRefresh and onLoadMore change it before
     * loading, and failures roll it back.
     */
    private int cur_page = 1;
    private int page_size = 10;
    /**
     * Holds only the most recently received page, not everything shown in the adapter.
     */
    List<SubjectDetailListInfo> new_datas;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent_view == null) {
            parent_view = inflater.inflate(R.layout.fragment_baike_type, container, false);
        }
        return parent_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
        Bundle bundle = getArguments();
        // Without arguments the title is an empty string, so the request then carries an empty
        // tag.
        title = bundle != null ? bundle.getString("title") : "";
        // The request starts before initView assigns baike_type_list and the layouts, so the
        // callbacks rely on those fields being set by the time they run.
        loadBaikelListData(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFirst) {
            initView(parent_view);
            isFirst = false;
        }
    }

    private void initView(View view) {
        baike_type_list = (XListView) view.findViewById(R.id.baike_type_list);
        baike_type_list.setPullRefreshEnable(true);
        baike_type_list.setPullLoadEnable(false);
        baike_type_list.setXListViewListener(this);
        empty_layout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        // The adapter is kept across view setups, so loaded items survive a second initView.
        if (baikeListAdapter == null)
            baikeListAdapter = new SubjectDetailListAdapter(context);
        baike_type_list.setAdapter(baikeListAdapter);
        baike_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // position is shifted down by one before indexing the adapter, so position 1 opens
                // item 0.
                intent.putExtra("url", baikeListAdapter.getItem(position - 1).getUrl());
                startActivity(intent);
            }
        });
        no_network_layout = (RelativeLayout) view.findViewById(R.id.no_network_layout);
        // Only checks connectivity when the view is set up; the retry click reloads with the
        // progress bar shown.
        if (!SystemUtil.isNetWorkConnected(context)) {
            no_network_layout.setVisibility(View.VISIBLE);
            no_network_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBaikelListData(true);
                }
            });
        } else {
            no_network_layout.setVisibility(View.GONE);
        }
    }

    private void loadBaikelListData(boolean show) {
        HttpTask task = new HttpTask((ActivityHandlerInterface) context) {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onError(HttpError httpError) {
                baike_type_list.stopRefresh();
                baike_type_list.stopLoadMore();
                // Undoes the increment from onLoadMore, so for example a failed page 2 leaves
                // cur_page at 1 and the next load asks for page 2 again.
                if (cur_page > 1) {
                    cur_page--;
                }
                // Only error code 101 shows the toast. The no-network layout appears only if the
                // last received page was empty or nothing has arrived yet.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(context, "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    if (new_datas != null && new_datas.size() > 0) {
                        no_network_layout.setVisibility(View.GONE);
                    } else {
                        no_network_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                baike_type_list.stopRefresh();
                baike_type_list.stopLoadMore();
                // The refresh time shown in the list header is the time this response arrived.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String text = dateFormat.format(new Date());
                baike_type_list.setRefreshTime(text);
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = result.getJsonObject();
                    // A "success" value of 0 is the only one treated as success; any other value
                    // rolls back the page and toasts the server message.
                    int code = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    if (code == 0) {
                        JSONArrayPoxy jsonArray = jsonObject.getJSONArrayOrNull("data");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            no_network_layout.setVisibility(View.GONE);
                            new_datas = gson.fromJson(jsonArray.toString(), (new TypeToken<List<SubjectDetailListInfo>>() {
                            }).getType());
                            if (new_datas != null && new_datas.size() > 0) {
                                setDisEmptyView();
                                // A full page (10 or more items) enables pull-up loading because
                                // another page may exist, while 7 items marks the last page.
                                if (new_datas.size() >= page_size) {
                                    baike_type_list.setPullLoadEnable(true);
                                } else {
                                    baike_type_list.setPullLoadEnable(false);
                                }
                                // Page 1 replaces the adapter contents and later pages append to
                                // them.
                                if (cur_page == 1) {
                                    baikeListAdapter.setData(new_datas);
                                } else {
                                    baikeListAdapter.addData(new_datas);
                                }
                            } else {
                                // An empty later page keeps the items already shown and only
                                // disables further loading.
                                if (cur_page == 1) {
                                    baikeListAdapter.setData(new_datas);
                                    setEmptyView();
                                }
                                baike_type_list.setPullLoadEnable(false);
                            }
                        } else {
                            baike_type_list.setPullLoadEnable(false);
                            setEmptyView();
                        }
                    } else {
                        if (cur_page > 1) {
                            cur_page--;
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        HttpSetting setting = new HttpSetting();
        // When title equals the literal checked here, no tag parameter is sent; any other title is
        // appended as the tag.
        if (title.equals("全部")) {
            setting.setFunctionId("writings?page=" + cur_page + "&limit=" + page_size);
        } else {
            setting.setFunctionId("writings?page=" + cur_page + "&limit=" + page_size + "&tag=" + title);
        }
        setting.setUrl("https://api.health-service.example/api/v4/");
        setting.setHttp_type(1);
        setting.setType(ConstHttpProp.TYPE_JSON);
        // True only for the first load and the no-network retry. Refresh and load-more pass false
        // and rely on the list's own indicators.
        task.setShow_progressbar(show);
        task.execute(setting);
    }

    private void setEmptyView() {
        empty_layout.setVisibility(View.VISIBLE);
        baike_type_list.setVisibility(View.GONE);
    }

    private void setDisEmptyView() {
        empty_layout.setVisibility(View.GONE);
        baike_type_list.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Resets to the first page, so the response replaces the adapter data instead of
        // appending.
        cur_page = 1;
        loadBaikelListData(false);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError and a non-zero success code step it back.
        cur_page += 1;
        loadBaikelListData(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
