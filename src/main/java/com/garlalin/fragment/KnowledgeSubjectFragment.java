/*
 * Shows knowledge subjects as a paged XListView filled from a JSON HTTP endpoint, and opens
 * SubjectDetailActivity with the tapped item's id. Set-up and pull-to-refresh reset cur_page to 1
 * and replace the adapter's rows. Load-more advances cur_page first and appends the page it gets
 * back. The HttpTask callbacks stop the list's refresh and load indicators, parse the "data" array
 * with Gson into new_datas, and step cur_page back when a load-more fails or the server reports a
 * non-zero success value, so cur_page stays on the last page loaded. The host activity must
 * implement ActivityHandlerInterface, because the task is built with the activity cast to it.
 */
package com.garlalin.fragment;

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
import com.garlalin.activity.SubjectDetailActivity;
import com.garlalin.adapter.KnowledgeSubjectListAdapter;
import com.garlalin.bean.KnowledgeSubjectListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.xlistview.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KnowledgeSubjectFragment extends Fragment implements XListView.IXListViewListener {

    private XListView knowledge_subject_list;
    private RelativeLayout no_network_layout;
    private KnowledgeSubjectListAdapter subjectAdapter;
    private View parentView;
    /**
     * One-based page index sent with each request. onRefresh and onLoadMore set it before loading,
     * and the callbacks decrement it when a later page fails.
     */
    private int cur_page = 1;
    /**
     * Items asked for per request. A response with at least this many rows turns pull-to-load on,
     * and a shorter one turns it off.
     */
    private int page_size = 10;
    /**
     * Holds only the last page parsed from the server, not the whole list. onError checks it to
     * decide whether the retry layout can stay hidden.
     */
    private List<KnowledgeSubjectListInfo> new_datas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per fragment instance, so later onCreateView calls return the same view
        // with its list and adapter.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_knowledge_subject, container, false);
        }
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(parentView);
        // The view is set up again, so loading restarts at page 1 and replaces the list.
        cur_page = 1;
        loadSubjectListData(true);
    }

    private void initView(View parentView) {
        no_network_layout = (RelativeLayout) parentView.findViewById(R.id.no_network_layout);
        knowledge_subject_list = (XListView) parentView.findViewById(R.id.knowledge_subject_list);
        // Load-more starts off and is switched on only after a full page arrives in onEnd.
        knowledge_subject_list.setPullRefreshEnable(true);
        knowledge_subject_list.setPullLoadEnable(false);
        knowledge_subject_list.setXListViewListener(this);
        // Created once, so rows already loaded survive when the view is set up again.
        if (subjectAdapter == null) {
            subjectAdapter = new KnowledgeSubjectListAdapter(getActivity());
        }
        knowledge_subject_list.setAdapter(subjectAdapter);
        knowledge_subject_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), SubjectDetailActivity.class);
                // The adapter index is the list position minus one, so list position 1 opens the
                // adapter's first item.
                intent.putExtra("id", subjectAdapter.getItem(position - 1).getId());
                startActivity(intent);
            }
        });
        // Network state is checked only here. The retry click reloads with the progress bar but
        // keeps whatever cur_page holds.
        if (!SystemUtil.isNetWorkConnected(getActivity())) {
            no_network_layout.setVisibility(View.VISIBLE);
            no_network_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadSubjectListData(true);
                }
            });
        } else {
            no_network_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        cur_page = 1;
        loadSubjectListData(true);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request. If page 3 fails, onError or the non-zero success branch
        // puts it back to 2, so the next pull asks for page 3 again.
        cur_page++;
        loadSubjectListData(false);
    }

    /**
     * Builds the request from cur_page at call time, so callers must set the page first. The show
     * flag only controls the task's progress bar.
     */
    private void loadSubjectListData(boolean show) {
        final HttpTask httpTask = new HttpTask((ActivityHandlerInterface) this.getActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onError(HttpError httpError) {
                // Both indicators are stopped, whichever gesture started the request.
                knowledge_subject_list.stopLoadMore();
                knowledge_subject_list.stopRefresh();
                // Only error code 101 shows a toast and touches the retry layout.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    if (isAdded() && getActivity() != null) {
                        Toast.makeText(getActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    // With rows on screen the retry layout stays hidden. With no rows it appears
                    // only for a failed first page, never for a failed load-more.
                    if (new_datas != null && new_datas.size() > 0) {
                        //有数据时，隐藏
                        no_network_layout.setVisibility(View.GONE);
                    } else if (cur_page == 1) {
                        no_network_layout.setVisibility(View.VISIBLE);
                    }
                }
                // A failed load-more is requested again on the next pull.
                if (cur_page > 1) {
                    cur_page--;
                }
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                knowledge_subject_list.stopLoadMore();
                knowledge_subject_list.stopRefresh();
                // Records when the list last got a response, shown by the pull-to-refresh header.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String date = sDateFormat.format(new java.util.Date());
                knowledge_subject_list.setRefreshTime(date);
                if (httpResult != null) {
                    if (httpResult.getJsonObject() != null) {
                        JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                        int success = jsonObjectProxy.getIntOrNull("success");
                        String message = jsonObjectProxy.getStringOrNull("message");
                        // A success value of 0 means the data array holds the page. Any other
                        // value shows the server's message instead.
                        if (success == 0) {
                            JSONArrayPoxy jsonArrayPoxy = jsonObjectProxy.getJSONArrayOrNull("data");
                            if (jsonArrayPoxy != null) {
                                Gson gson = new Gson();
                                new_datas = gson.fromJson(jsonArrayPoxy.toString(),
                                        new TypeToken<List<KnowledgeSubjectListInfo>>() {
                                        }.getType());
                                // For example, 10 rows keep load-more on, while 7 rows mark the
                                // last page and turn it off.
                                if (new_datas.size() >= page_size) {
                                    knowledge_subject_list.setPullLoadEnable(true);
                                } else {
                                    knowledge_subject_list.setPullLoadEnable(false);
                                }
                                if (new_datas != null && new_datas.size() > 0) {
                                    // Page 1 replaces the adapter contents and later pages append
                                    // to it.
                                    if (cur_page == 1) {
                                        subjectAdapter.setData(new_datas);
                                    } else {
                                        subjectAdapter.addData(new_datas);
                                    }
                                    no_network_layout.setVisibility(View.GONE);
                                } else if (cur_page == 1) {
                                    subjectAdapter.setData(new_datas);
                                }

                            }
                        } else {
                            if (cur_page > 1) {
                                cur_page--;
                            }
                            // The response can arrive after the fragment has left its activity, so
                            // the toast needs both checks.
                            if (KnowledgeSubjectFragment.this.isAdded() && KnowledgeSubjectFragment.this.getActivity() != null) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            }
        };
        HttpSetting setting = new HttpSetting();
        // Page number and page size travel as query parameters appended to the function id.
        setting.setFunctionId("writings/subjects?page=" + cur_page + "&limit=" + page_size);
        setting.setUrl("https://work.medapp.example/api/v4/");
        setting.setHttp_type(1);
        setting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.setShow_progressbar(show);
        httpTask.execute(setting);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {

            // After the base detach, the private mChildFragmentManager field of the support
            // Fragment is set to null through reflection. A failure to find or write the field is
            // rethrown unchecked.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
