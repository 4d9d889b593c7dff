/*
 * Lets the user pick one diet plan and hands it back to the screen that started this one for a
 * result. init reads the meal slot and an id from the intent, builds the list, then sends a JSON
 * request whose query carries the current user id and that meal slot. When the response reports
 * success 0 with a data array, Gson turns the array into DietingMeals objects that fill the
 * adapter. Tapping a row returns the chosen item together with the two original extras and closes
 * the screen.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DietaryStructureAdapter;
import com.garlalin.bean.DietingMeals;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.util.List;

public class DietPlanListActivity extends BaseActivity {

    private ListView listView;
    private DietaryStructureAdapter adapter;
    /**
     * Meal slot passed in by the caller, 0 when the extra is missing; it is sent as diet_type in
     * the request and echoed back in the result.
     */
    private int mealFlag;
    /**
     * Read from the intent (0 when missing) and only returned unchanged with the result; nothing
     * here reads it otherwise.
     */
    private int old_id;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.list_diet_plan_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mealFlag = getIntent().getIntExtra("mealFlag", 0);
        old_id = getIntent().getIntExtra("old_id", 0);
        setTitleText("选择饮食搭配");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DietPlanListActivity.this.finish();
            }
        });
        initView();
        // initView must run first, because the response callback writes into the adapter that
        // initView creates.
        loadData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new DietaryStructureAdapter(getCurrentActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.putExtra("mealFlag", mealFlag);
                // The result carries the adapter's object at the tapped position, so list
                // positions and adapter data must stay in step.
                intent.putExtra("meal", adapter.getItem(position));
                intent.putExtra("old_id", old_id);
                // RESULT_OK plus finish delivers this intent to the starting activity's result
                // callback.
                setResult(RESULT_OK, intent);
                finish();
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
                // A null result or a body with no JSON object is ignored without feedback, leaving
                // the list empty.
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    JSONArrayPoxy jsonArray = json.getJSONArrayOrNull("data");
                    // success 0 means the request worked; any other value toasts the server
                    // message. With success 0 but no data array, a message is shown only when it
                    // is non-empty.
                    if (success == 0) {
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // DietingMeals objects instead of generic maps.
                            List<DietingMeals> model = gson.fromJson(
                                    jsonArray.toString(),
                                    new TypeToken<List<DietingMeals>>() {
                                    }.getType());
                            setDatas(model);
                        } else {
                            if (!StringUtils.isEmpty(message))
                                Toast.makeText(getCurrentActivity(), message,
                                        Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only errors with code 101 produce a toast; other errors leave the screen
                // unchanged without feedback.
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
        task.setShow_progressbar(true);// 设置是否显示进度条

        HttpSetting setting = new HttpSetting();
        // With user id 7 and mealFlag 2 the function id becomes
        // dietrecord/getUserMoreDietingPlans?user_id=7&diet_type=2.
        setting.setFunctionId(String.format(
                "dietrecord/getUserMoreDietingPlans?user_id=%d&diet_type=%d",
                getUser_id(), mealFlag));
        setting.setUrl("https://dev.diet-service.example/");
        setting.setType(ConstHttpProp.TYPE_JSON);// 设置请求类型
        setting.setHttp_type(1);
        task.executes(setting);
    }

    /**
     * Replaces the adapter's contents with the decoded list.
     */
    private void setDatas(List<DietingMeals> model) {
        adapter.setData(model);
    }

}
