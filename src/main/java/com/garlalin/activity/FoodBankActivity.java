/*
 * Shows food categories fetched from a server in a grid, in two modes chosen by the "type" extra.
 * With "all" it lists every category and opens browsing screens that return nothing. With any
 * other value it lists food-exchange categories and works as a picker, forwarding a chosen food
 * back to its own caller. The mode must be known before loadData runs, since it picks the
 * endpoint, and it is read again on every click.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CatalogAdapter;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 显示食物分类
 * 
 */
public class FoodBankActivity extends BaseActivity {

    private EditText query;

    private GridView gridview;

    private CatalogAdapter adapter;

    /**
     * Raw "type" extra from the caller; only the exact value "all" switches to browse mode.
     */
    private String type;

    /**
     * Request code for the search screen, also passed as the "type" extra to
     * SearchFoodHomeActivity; it evaluates to 2.
     */
    public static int REQUEST_SEARCH_FOOD = 1 + 1;

    /**
     * Request code for the category-to-food picker; it evaluates to 4.
     */
    private int REQUEST_USUALLY_EAT = 2 + 2;

    /**
     * True for browse mode; decides the endpoint, the target screens and whether results come
     * back.
     */
    private boolean isAll;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.catatory_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.food_bank);
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views are built before isAll is set; this is safe because the listeners read isAll only
        // when clicked, whereas loadData reads it at once and so runs last.
        initView();
        type = getIntent().getStringExtra("type");
        if (type != null && type.equals("all")) {
            isAll = true;
        } else {
            isAll = false;
        }
        loadData();
    }

    private void initView() {
        query = (EditText) findViewById(R.id.query);
        gridview = (GridView) findViewById(R.id.gridview);
        adapter = new CatalogAdapter(getCurrentActivity());
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 全部食物或可交换的食物
                if (isAll) {
                    CatagorySumInfo catagory = adapter.getItem(position);
                    Intent intent = new Intent(getCurrentActivity(), SelectFoodActivity.class);
                    intent.putExtra("id", catagory.getId());
                    // Browse mode passes type 3 and the category id again as "cat_id"; the picker
                    // branch passes type 1 and no "cat_id".
                    intent.putExtra("type", 3);
                    intent.putExtra("cat_id", catagory.getId());
                    intent.putExtra("name", catagory.getCatalog());
                    // Plain startActivity: in browse mode nothing is returned to this screen.
                    startActivity(intent);
                } else {
                    CatagorySumInfo catagory = adapter.getItem(position);
                    Intent intent = new Intent(getCurrentActivity(), SelectFoodActivity.class);
                    intent.putExtra("id", catagory.getId());
                    intent.putExtra("type", 1);
                    intent.putExtra("name", catagory.getCatalog());
                    // Picker mode waits for a result so a chosen food can be relayed upward.
                    startActivityForResult(intent, REQUEST_USUALLY_EAT);
                }

            }
        });
        // The query field acts as a button that opens a separate search screen rather than
        // filtering this grid.
        query.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 全部食物或可交换的食物
                if (isAll) {
                    Intent intent = new Intent(getCurrentActivity(), SearchFoodHomeActivity.class);
                    intent.putExtra("type", REQUEST_SEARCH_FOOD);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getCurrentActivity(), SearchFoodExchangeActivity.class);
                    startActivityForResult(intent, REQUEST_SEARCH_FOOD);
                }

            }
        });
    }

    private void loadData() {
        // Loads the category list once; the adapter stays empty if the request fails or the reply
        // has no "data" array.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows a toast; other failures leave the grid empty with no
                // message.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int flag) {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    // A success value of 0 means the "data" array holds the categories; otherwise
                    // the server's message is shown.
                    if (success == 0) {
                        JSONArrayPoxy data = jsonObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds CatagorySumInfo objects rather than plain maps.
                            Type gsonType = new TypeToken<List<CatagorySumInfo>>() {
                            }.getType();

                            List<CatagorySumInfo> list = gson.fromJson(data.toString(), gsonType);
                            adapter.setData(list);
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Asks HttpTask to show its progress indicator while the request runs.
        httpTask.setShow_progressbar(true);

        HttpSetting httpSetting = new HttpSetting();
        // The endpoint follows the mode: the full category list for browse, the exchange
        // categories otherwise.
        if (isAll) {
            httpSetting.setFunctionId("ingredients/category");
        } else {
            httpSetting.setFunctionId("ingredients/getFoodExchangeCategory");

        }
        httpSetting.setUrl("https://dev.food-service.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);

        httpTask.executes(httpSetting);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled the same way: a returned intent is passed up unchanged
        // and this screen closes, so the chosen food reaches the original caller.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_USUALLY_EAT) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (requestCode == REQUEST_SEARCH_FOOD) {
                    setResult(Activity.RESULT_OK, data);
                    finish();

                }
            }
            // The superclass handler is called only for RESULT_OK replies.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
