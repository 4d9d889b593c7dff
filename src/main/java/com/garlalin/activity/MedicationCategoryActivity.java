/*
 * Shows medicine categories as an expandable list loaded from the server once during init, and
 * opens MedicationListActivity for a tapped subcategory with its type, form and name. The catalog
 * is held by CatelogAdapter, and the child click handler reads it back by group and child
 * position, so those positions must match the adapter's data order. A second, hidden drug list is
 * wired only to open MedicationSolutionEditActivity in add mode, and the title search button opens
 * SearchActivity.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CatelogAdapter;
import com.garlalin.adapter.DrugAdapter;
import com.garlalin.bean.CatelogInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

/**
 * 药物分类选择界面
 *
 */
public class MedicationCategoryActivity extends BaseActivity {

    private ExpandableListView catelog_list;
    private CatelogAdapter adapter;
    private ListView drug_list;
    private DrugAdapter drug_adapter;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.medication_category);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.drug_category);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitleBtnRight(R.string.search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getCurrentActivity(),
                        SearchActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {

        drug_list = (ListView) findViewById(R.id.drug_list);
        // Hidden from the start, leaving the category list as the only visible list.
        drug_list.setVisibility(View.GONE);
        drug_adapter = new DrugAdapter(this);
        catelog_list = (ExpandableListView) findViewById(R.id.catelog_list);
        adapter = new CatelogAdapter(getCurrentActivity());
        catelog_list.setAdapter(adapter);
        catelog_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                Intent intent = new Intent(getCurrentActivity(),
                        MedicationListActivity.class);
                // If the catalog has not loaded yet the intent carries no extras, and the list
                // screen still opens.
                if (adapter.getCatelogInfos() != null) {
                    intent.putExtra("drug_type", adapter.getCatelogInfos()
                            .get(groupPosition).getItems()
                            .get(childPosition).getMedicine_type());
                    intent.putExtra("form_type", adapter.getCatelogInfos()
                            .get(groupPosition).getItems()
                            .get(childPosition).getForm());
                    intent.putExtra("title", adapter.getCatelogInfos()
                            .get(groupPosition).getItems()
                            .get(childPosition).getName());
                }
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's own child click
                // handling still runs.
                return false;
            }
        });
        drug_list.setAdapter(drug_adapter);
        drug_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int i, long l) {
                Intent intent = new Intent(MedicationCategoryActivity.this,
                		MedicationSolutionEditActivity.class);
                // The tapped drug item goes over as "data", with the fixed strings add and
                // automatic as type and form.
                intent.putExtra("data", drug_adapter.getItem(i));
                intent.putExtra("type", "add");
                intent.putExtra("form", "automatic");
                startActivity(intent);
            }
        });
        loadData();
    }

    /**
     * 异步加载数据
     */
    private void loadData() {
        // Loads the whole catalog in one request; success 0 with a data array is the only case
        // that fills the adapter, and any other reply leaves the list unchanged without a message.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy dataArray = jsonObject
                                .getJSONArrayOrNull("data");
                        if (dataArray != null) {
                            Gson gson = new Gson();
                            List<CatelogInfo> catelogInfos = gson
                                    .fromJson(
                                            dataArray.toString(),
                                            new TypeToken<List<CatelogInfo>>() {
                                            }.getType());

                            adapter.addData(catelogInfos);

                            // getCount on an expandable list counts visible rows; on the first
                            // load no group is open yet, so it equals the group count and the loop
                            // opens every category.
                            int groupCount = catelog_list.getCount();

                            for (int i = 0; i < groupCount; i++) {
                                catelog_list.expandGroup(i);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    // Only error code 101 shows a message; other errors leave the list as it is.
                    if (httpError.getErrorCode() == 101) {

                        Toast.makeText(MedicationCategoryActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/prescriptions/medicines/catalog");
        httpSetting.setUrl("https://work.clinic-api.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }
}
