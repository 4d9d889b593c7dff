/*
 * Shows disease categories in a grid and opens a web page for the one tapped. On start the
 * activity builds the grid, then sends a JSON request for the guidance categories without a
 * progress bar. A response with success 0 and a non-empty data array is decoded by Gson into
 * DiseaseInfo objects that replace the adapter data, while a failed status toasts the server
 * message. Tapping a cell launches WebViewActivity with that item's url; cells whose url is empty
 * do nothing.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DiseaseAdapter;
import com.garlalin.bean.DiseaseInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.util.List;

public class DietaryGuidanceActivity extends BaseActivity {

    private GridView gridview_disease;
    private DiseaseAdapter adapter;
    private List<DiseaseInfo> disease;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_dietary_guidance);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.diet_guidance);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DietaryGuidanceActivity.this.finish();
            }
        });

        initView();
        // initView must come first, because the response handler writes into the adapter created
        // there.
        loadData();
    }

    private void initView() {
        gridview_disease = (GridView) findViewById(R.id.gridview_disease);
        adapter = new DiseaseAdapter(getCurrentActivity());
        gridview_disease.setAdapter(adapter);
        gridview_disease.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The URL comes from the adapter item at the tapped position, so the grid and
                // adapter data must stay in step.
                String url = adapter.getItem(position).getUrl();
                // When StringUtils reports the url empty, the tap is ignored and no web page
                // opens.
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(getCurrentActivity(),
                            WebViewActivity.class);
                    intent.putExtra("url", url);
                    // The url travels under the "url" extra, which is the key WebViewActivity is
                    // given here.
                    startActivity(intent);
                }

            }
        });
    }

    private void loadData() {
        HttpTask task = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A null result or a response without a JSON object is ignored, leaving the grid
                // as it was.
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    // success 0 is the only status treated as success; any other value falls to
                    // the toast branch below.
                    if (success == 0) {
                        JSONArrayPoxy array = json
                                .getJSONArrayOrNull("data");
                        if (array != null) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the element type, so Gson yields DiseaseInfo
                            // objects rather than generic maps.
                            List<DiseaseInfo> diseases = gson.fromJson(array
                                            .toString(),
                                    new TypeToken<List<DiseaseInfo>>() {
                                    }.getType());
                            // An empty or missing decoded list leaves the current grid contents in
                            // place instead of clearing them.
                            if (diseases != null && diseases.size() > 0) {
                                adapter.setData(diseases);
                            }

                        }
                    } else {
                        // Shows whatever message the server sent with a non-zero status.
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only errors with code 101 produce a toast; any other error passes without
                // feedback.
                if (error != null
                        && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int current, int total) {

            }

        };
        // Unlike the diet plan list, this request shows no progress bar while it runs.
        task.setShow_progressbar(false);// 设置是否显示进度条

        HttpSetting setting = new HttpSetting();
        // The request carries no user id or query parameters; it uses the same base URL, JSON type
        // and http type as the diet plan list.
        setting.setFunctionId("user/dietaryGuidanceCategory");
        setting.setUrl("https://dev.diet-service.example/");
        setting.setType(ConstHttpProp.TYPE_JSON);// 设置请求类型
        setting.setHttp_type(1);
        task.executes(setting);
    }

}
