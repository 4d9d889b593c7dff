/*
 * Runs a paged doctor search for a keyword given in the "q" extra, filtered by an optional "type"
 * extra, and lists the results in an XListView backed by SearchAdapter. A TextWatcher keeps the
 * keyword field equal to the text box. The search button, the automatic first search in init,
 * onRefresh and onLoadMore all end in loadData, which builds a SearchParam from keyword,
 * current_page and page and posts it as JSON. onEnd replaces or appends adapter data according to
 * current_page, decides whether load-more stays enabled, and shows either a result-type label or
 * an empty view highlighting the keyword.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.SearchAdapter;
import com.garlalin.bean.DoctorSearchInfo;
import com.garlalin.bean.SearchParam;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

public class MySearchActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    private XListView patient_list;
    private EditText query;
    private ImageButton search_clear;
    private TextView search;
    private TextView back;
    private SearchAdapter adapter;
    /**
     * Starts as the "q" extra and afterwards tracks every edit of the query box. A request sends
     * whatever it holds when loadData builds the parameters.
     */
    private String keyword;
    private InputMethodManager manager;

    private RelativeLayout error_layout;
    private ImageView error_img;
    private TextView error_text;
    private Button retry;

    // 请求
    private int current_page = 1;
    /**
     * page is the per-request limit (10), not a page number; current_page is the 1-based page
     * index. A response with at least page items is what keeps load-more enabled.
     */
    private int page = 10;

    private RelativeLayout type_layout;
    private TextView type_view;

    /**
     * Result-type filter from the "type" extra, sent unchanged with every request; null when the
     * extra is absent.
     */
    private String type;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.search_type_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        patient_list = (XListView) findViewById(R.id.patient_list);
        query = (EditText) findViewById(R.id.query);
        search = (TextView) findViewById(R.id.search);
        back = (TextView) findViewById(R.id.back);
        search_clear = (ImageButton) findViewById(R.id.search_clear);
        search_clear.setVisibility(View.GONE);

        type_view = (TextView) findViewById(R.id.type);

        type_layout = (RelativeLayout) findViewById(R.id.type_layout);

        Intent intent = getIntent();

        // The text is set before the TextWatcher is attached, so the watcher does not fire for it
        // and the clear button stays hidden until the user edits the box.
        keyword = intent.getStringExtra("q");
        query.setText(keyword);

        type = intent.getStringExtra("type");

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button is shown only when the trimmed text is non-empty; whitespace
                // alone counts as empty.
                keyword = s.toString();

                if (keyword != null && keyword.trim().length() > 0) {
                    search_clear.setVisibility(View.VISIBLE);
                } else {
                    search_clear.setVisibility(View.GONE);
                }

            }
        });

        search.setOnClickListener(this);

        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which empties keyword and hides this
                // button again.
                query.setText("");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new SearchAdapter(getCurrentActivity());

        patient_list.setXListViewListener(this);
        patient_list.setAdapter(adapter);
        // Both pull gestures start disabled; onEnd turns load-more on only after a response
        // returns a full page.
        patient_list.setPullLoadEnable(false);
        patient_list.setPullRefreshEnable(false);
        patient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(getCurrentActivity(),
                        UnbindDoctorProfileActivity.class);

                // The code treats list positions as one ahead of adapter indexes, so position n
                // shows adapter item n - 1. At position 0 the profile screen opens without a
                // doctor_id extra.
                if (position > 0) {
                    intent.putExtra("doctor_id", adapter.getItem(position - 1)
                            .getId());
                }

                startActivity(intent);

            }
        });

        initErrorView();

        current_page = 1;
        // Starts the first search at once by reusing the button handler, which ignores its view
        // argument. With no "q" keyword it only shows the enter-a-keyword toast.
        onClick(null);

    }

    private void disableErrorView() {
        patient_list.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);
    }

    private void setEmptyView() {
        patient_list.setVisibility(View.GONE);

        error_layout.setVisibility(View.VISIBLE);

        // The span range covers exactly the keyword. For keyword "ab" the prefix has 6 characters
        // and the suffix 13, so str has 21; start is 6 and end is 21 - 13 = 8.
        String sts = "没有找到 “";
        String ends = "”，请检查您的输入是否有误";
        String str = sts + keyword + ends;
        int start = sts.length();
        int end = str.length() - ends.length();

        // 创建一个 SpannableStringBuilder对象
        SpannableStringBuilder style = new SpannableStringBuilder(str);

        // 设置前景色
        style.setSpan(new ForegroundColorSpan(getCurrentActivity()
                        .getResources().getColor(R.color.hilight_text_color)), start,
                end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置字体的绝对大小
        style.setSpan(new AbsoluteSizeSpan(20, true), start, end,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The keyword part is drawn in the highlight colour at 20 dip; the true flag makes
        // AbsoluteSizeSpan read the size as density-independent pixels.
        error_text.setText(style);

        // An empty result offers no retry, so the button is hidden.
        retry.setVisibility(View.GONE);
    }

    private void loadData(boolean show) {

        // current_page and page are read here when the request is built, so callers must set
        // current_page before calling. Gson serialises the SearchParam, which is sent as the JSON
        // body.
        SearchParam param = initParams(keyword, current_page, page, type);

        Gson gson = new Gson();
        String questparams = gson.toJson(param);

        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onError(HttpError httpError) {
                // A failed load-more returns the page that onLoadMore advanced, so the next pull
                // asks for the same page again. Page 1 is never decremented.
                patient_list.stopLoadMore();
                if (current_page > 1) {
                    current_page--;
                }
                if (httpError != null) {
                    Log.e("e", httpError.getMessage());
                }

            }

            @Override
            public void onEnd(HttpResult httpResult) {

                patient_list.stopLoadMore();
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult
                            .getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy
                            .getStringOrNull("message");
                    if (success == 0) {
                        disableErrorView();

                        JSONObjectProxy json = jsonObjectProxy
                                .getJSONObjectOrNull("data");

                        if (json != null) {
                            Gson gson = new Gson();

                            TypeToken<DoctorSearchInfo> type = new TypeToken<DoctorSearchInfo>() {
                            };

                            DoctorSearchInfo info = gson.fromJson(
                                    json.toString(), type.getType());

                            if (info != null) {
                                // A response with at least page (10) items may have more behind
                                // it, so load-more is enabled; fewer or none disables it. A final
                                // page of exactly 10 therefore allows one more request that comes
                                // back short.
                                if (info.getItems() != null
                                        && info.getItems().size() >= page) {
                                    patient_list.setPullLoadEnable(true);
                                } else {
                                    patient_list.setPullLoadEnable(false);
                                }
                                // Page 1 (a new search or refresh) replaces the adapter data; any
                                // later page appends to it.
                                if (current_page == 1) {
                                    adapter.setData(info);
                                } else {
                                    adapter.addData(info);
                                }

                                // The type label appears only when the adapter holds rows and the
                                // response names a non-empty type. Otherwise the label is hidden
                                // and the keyword empty view is shown.
                                if (adapter.getCount() > 0
                                        && info.getType() != null
                                        && !info.getType().equals("")) {
                                    type_view.setText(getType(info.getType()));
                                    type_layout.setVisibility(View.VISIBLE);
                                } else {
                                    type_layout.setVisibility(View.GONE);
                                    setEmptyView();
                                }

                            } else {
                                setEmptyView();
                            }

                        }
                    } else {
                        // A non-zero success code also rolls back an advanced page counter before
                        // the server message is shown.
                        if (current_page > 1) {
                            current_page--;
                        }
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getCurrentActivity(), String.valueOf(httpResult),
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        // Only onRefresh asks for the progress bar; the button search and load-more pass false.
        httpTask.setShow_progressbar(show);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("doctors/search_text");
        httpSetting.setUrl("https://work.service-host.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setJsonParams(questparams);

        httpTask.execute(httpSetting);
    }

    /**
     * Maps the three known type keys to display labels; any other value is returned unchanged. The
     * only caller passes a type already checked to be non-null and non-empty.
     */
    private String getType(String type_str) {

        if (type_str.equals("doctor_name")) {
            type_str = "医生";
        } else if (type_str.equals("clinic_name")) {
            type_str = "云诊所";
        } else if (type_str.equals("doctor_hospital")) {
            type_str = "医院";
        }

        return type_str;

    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft-input mode is not the hidden state
        // and a view has focus, because the window token is taken from the focused view.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * q, page, limit and type map one to one onto SearchParam. Here page is the 1-based page
     * number, not the field with the same name.
     */
    private SearchParam initParams(String q, int page, int limit, String type) {
        SearchParam searchParams = new SearchParam();
        searchParams.setQ(q);
        searchParams.setPage(page);
        searchParams.setLimit(limit);
        searchParams.setType(type);
        return searchParams;
    }

    private void initErrorView() {
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_img = (ImageView) findViewById(R.id.error_img);
        error_text = (TextView) findViewById(R.id.error_text);
        retry = (Button) findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A blank or whitespace-only keyword never reaches the server. Each accepted search hides
        // any empty view and restarts from page 1, so onEnd replaces the list.
        if (keyword != null && !keyword.trim().equals("")) {
            hideKeyboard();
            disableErrorView();
            current_page = 1;
            loadData(false);
        } else {
            Toast.makeText(getCurrentActivity(), "请输入要搜索的关键字",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Resets to the first page so that onEnd replaces the list rather than appending to it.
        current_page = 1;
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request is sent. A failed request steps it back.
        current_page++;
        loadData(false);
    }

}
