/*
 * Shows two tabbed, paged lists of medicine sub-type names (blood-sugar drugs and insulin),
 * fetched as JSON string arrays from the server and appended to a StringAdapter per list. The
 * blood-sugar list is requested as soon as the view is built; the insulin list is fetched only the
 * first time its tab is chosen, after which each tab keeps its own page counter for load-more.
 * Requests go change or onLoadMore, then setFunctionId, then loadData, then update_list. Tapping a
 * name opens DrugListActivity, and a picked drug coming back from it is passed on to this
 * activity's caller.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.StringAdapter;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class DrugCategoryActivity extends BaseActivity {

    /**
     * Type codes shared by change, setFunctionId, loadData and update_list to choose which list,
     * counter and query a step works on.
     */
    private final int ANTIDIABETIC = 1;
    private final int INSULIN = 2;
    /**
     * Set once a tab's first page has been requested, not when it succeeds, and never cleared, so
     * switching tabs never reloads or duplicates a list.
     */
    private boolean antidiabetic_flag = false;
    private boolean insulin_flag = false;
    private RadioGroup drug_group;
    private RadioButton antidiabetic, insulin;
    private XListView antidiabetic_list, insulin_list;
    private StringAdapter antidiabetic_adapter,insulin_adapter;
    /**
     * A response holding at least this many names is taken to mean more pages may exist.
     */
    private final int page_size = 10;
    /**
     * 1-based page numbers, advanced before a load-more request and stepped back by onError if it
     * fails.
     */
    private int antidiabetic_current_page = 1;
    private int insulin_current_page = 1;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.drug_category_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.drug_list);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        drug_group = (RadioGroup) findViewById(R.id.drug_group);
        // The checked tab matches the only list loaded up front.
        drug_group.check(R.id.antidiabetic);
        antidiabetic = (RadioButton) findViewById(R.id.antidiabetic);
        antidiabetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(ANTIDIABETIC);
            }
        });
        insulin = (RadioButton) findViewById(R.id.insulin);
        insulin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(INSULIN);
            }
        });

        antidiabetic_list = (XListView) findViewById(R.id.type_one_list);
        antidiabetic_adapter = new StringAdapter(this,R.layout.drug_name_layout);
        antidiabetic_list.setAdapter(antidiabetic_adapter);
        // Load-more stays off until update_list sees a full page; pull-to-refresh is never turned
        // on.
        antidiabetic_list.setPullRefreshEnable(false);
        antidiabetic_list.setPullLoadEnable(false);
        antidiabetic_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                // Incrementing first means the request asks for the next page; a failure rolls it
                // back, so page 2 failing returns the counter to 1 and the next load-more asks for
                // page 2 again.
                antidiabetic_current_page++;
                setFunctionId(ANTIDIABETIC, antidiabetic_current_page, false);
            }
        });
        antidiabetic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DrugCategoryActivity.this, DrugListActivity.class);
                // The adapter index is position - 1, so tapping position 1 hands on the adapter's
                // first name.
                intent.putExtra("sub_type", antidiabetic_adapter.getItem(position - 1));
                // Request code 1 is not checked in onActivityResult; any returned drug is
                // forwarded.
                startActivityForResult(intent, 1);
            }
        });

        insulin_list = (XListView) findViewById(R.id.type_two_list);
        insulin_adapter = new StringAdapter(this,R.layout.drug_name_layout);
        insulin_list.setAdapter(insulin_adapter);
        insulin_list.setPullRefreshEnable(false);
        insulin_list.setPullLoadEnable(false);
        insulin_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                insulin_current_page++;
                setFunctionId(INSULIN, insulin_current_page, false);
            }
        });
        insulin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DrugCategoryActivity.this, DrugListActivity.class);
                intent.putExtra("sub_type", insulin_adapter.getItem(position - 1));
                startActivityForResult(intent, 1);
            }
        });

        // Both counters start at page 1, and only the blood-sugar tab loads now, with a progress
        // bar.
        antidiabetic_current_page = 1;
        insulin_current_page = 1;
        setFunctionId(ANTIDIABETIC, antidiabetic_current_page, true);
        antidiabetic_flag = true;
    }

    /**
     * Toggles visibility so exactly one list shows, and starts a first-page load only if that tab
     * has never been requested.
     */
    private void change(int type) {
        switch (type) {
            case ANTIDIABETIC:
                antidiabetic_list.setVisibility(View.VISIBLE);
                insulin_list.setVisibility(View.GONE);
                if (!antidiabetic_flag) {
                    antidiabetic_current_page = 1;
                    setFunctionId(ANTIDIABETIC, antidiabetic_current_page, true);
                    antidiabetic_flag = true;
                }
                break;
            case INSULIN:
                insulin_list.setVisibility(View.VISIBLE);
                antidiabetic_list.setVisibility(View.GONE);
                if (!insulin_flag) {
                    insulin_current_page = 1;
                    setFunctionId(INSULIN, insulin_current_page, true);
                    insulin_flag = true;
                }
                break;
        }
    }

    /**
     * Builds the relative path holding the medicine type and page number, then hands it to
     * loadData; an unknown type sends nothing.
     */
    private void setFunctionId(int type, int current, boolean show) {
        String fun;
        switch (type) {
            case ANTIDIABETIC:
                fun = "/medicines/sub_types?medicine_type=bloodsugar&page=" + current;
                loadData(ANTIDIABETIC, fun, show);
                break;
            case INSULIN:
                fun = "/medicines/sub_types?medicine_type=insulin&page=" + current;
                loadData(INSULIN, fun, show);
                break;
        }
    }

    /**
     * Runs one asynchronous JSON request; type is final so the callbacks know which list to
     * update.
     */
    private void loadData(final int type, String fun, boolean show) {
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {
            }
            @Override
            public void onEnd(HttpResult httpResult) {
                List<String> list = null;
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    // Only success equal to 0 lets the data array be parsed; any other value
                    // leaves list null.
                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // Gson turns the array text into a list of strings, so non-string
                            // entries are not expected.
                            list = gson.fromJson(data.toString(),
                                    new TypeToken<List<String>>() {}.getType());
                        }
                    }
                }
               // Called even when list is null, so the spinner stops and load-more is turned off;
               // the page counter is not rolled back on this path.
               update_list(type, list);
            }
            @Override
            public void onError(HttpError httpError) {
                // Stops the footer spinner and undoes the page advance made in onLoadMore, never
                // going below page 1.
                if (type == ANTIDIABETIC) {
                    antidiabetic_list.stopLoadMore();
                    if (antidiabetic_current_page > 1) antidiabetic_current_page--;
                } else if (type == INSULIN) {
                    insulin_list.stopLoadMore();
                    if (insulin_current_page > 1) insulin_current_page--;
                }
                // A toast appears only for error code 101; other errors fail silently.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onProgress(int p, int total) {
            }
        };
        // First-page loads pass true and load-more passes false, so the progress bar shows only
        // for initial loads.
        httpTask.setShow_progressbar(show);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://api-server.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Stops the load-more spinner, sets whether more pages can be pulled, and appends new names
     * after the existing ones.
     */
    private void update_list(int type, List<String> data) {
        if (type == ANTIDIABETIC) {
            antidiabetic_list.stopLoadMore();
            // For example, 10 names keep load-more on, 7 turn it off, and null turns it off and
            // adds nothing.
            if (data != null && data.size() >= page_size) {
                antidiabetic_list.setPullLoadEnable(true);
            } else {
                antidiabetic_list.setPullLoadEnable(false);
            }
            if (data != null && data.size() > 0) {
                antidiabetic_adapter.addData(data);
            }
        } else if (type == INSULIN) {
            insulin_list.stopLoadMore();
            if (data != null && data.size() >= page_size) {
                insulin_list.setPullLoadEnable(true);
            } else {
                insulin_list.setPullLoadEnable(false);
            }
            if (data != null && data.size() > 0) {
                insulin_adapter.addData(data);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When DrugListActivity returns a "drug" extra, it is copied into a new result with
        // RESULT_OK and this screen closes; a cancelled or empty return leaves the screen open.
        if (data != null && data.getParcelableExtra("drug") != null) {
            Intent intent = new Intent();
            intent.putExtra("drug", (Parcelable) data.getParcelableExtra("drug"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
