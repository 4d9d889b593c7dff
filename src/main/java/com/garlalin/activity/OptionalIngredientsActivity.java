/*
 * Lists the recipes that can be made from a chosen set of ingredients, paged through an XListView
 * with RecipesAdapter. The dish count and the ingredient ids arrive as intent extras. The count
 * only feeds the title, while the ids go into every SelfCateringParmeter request together with the
 * user id, page and page_size. init loads page 1 with a progress bar, onRefresh and onLoadMore
 * reset or advance page, and onEnd replaces or appends adapter rows. Tapping a recipe reaches
 * onclickResult through the adapter callback, which opens RecipesDetailActivity.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.RecipesAdapter;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.MulitiflyIngredients;
import com.garlalin.bean.SelfCateringInfo;
import com.garlalin.bean.SelfCateringParmeter;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class OptionalIngredientsActivity extends BaseActivity implements
        XListView.IXListViewListener, RecipesAdapter.OnCallback {

    private XListView xlistview_ingredients;
    private RecipesAdapter adapter;
    /**
     * Dish count from the "dishes_num" extra, used only in the title; 0 when the extra is missing.
     */
    private int dishes_num = 0;

    private int page = 1;
    private int page_size = 10;
    /**
     * Ingredient ids from the "ingredientsId" extra, sent unchanged with every page; null when the
     * extra is missing.
     */
    private List<Integer> ingredientsId;

    private TextView no_result;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_optional_ingredients);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initExtra();
        // initExtra must run first so the title shows the count passed in; for dishes_num 5 it
        // reads "可做5道菜".
        setTitleText("可做" + dishes_num + "道菜");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
        // The first page is fetched at once with the progress bar shown; the pull gestures later
        // load without it.
        loadDate(true);

    }

    private void initExtra() {

        Intent intent = getIntent();
        dishes_num = intent.getIntExtra("dishes_num", 0);

        ingredientsId = intent.getIntegerArrayListExtra("ingredientsId");

    }

    private void initView() {
        xlistview_ingredients = (XListView) findViewById(R.id.xlistview_ingredients);

        // Both pull gestures start disabled; onEnd turns load-more on only when a response returns
        // a full page.
        xlistview_ingredients.setPullLoadEnable(false);
        xlistview_ingredients.setPullRefreshEnable(false);

        adapter = new RecipesAdapter(getCurrentActivity());
        xlistview_ingredients.setAdapter(adapter);
        xlistview_ingredients.setXListViewListener(this);
        adapter.setOnCallback(this);

        no_result = (TextView) findViewById(R.id.no_result);

    }

    private void loadDate(boolean isShow) {
        SelfCateringParmeter parameter = new SelfCateringParmeter();
        parameter.setUser_id(getUser_id());
        parameter.setPage(page);
        parameter.setIngredientsIds(ingredientsId);
        parameter.setPage_size(page_size);

        Gson gson = new Gson();

        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Both the load-more and refresh indicators are stopped on every outcome,
                // whichever gesture started the load.
                xlistview_ingredients.stopLoadMore();
                xlistview_ingredients.stopRefresh();

                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy
                                .getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            SelfCateringInfo info = gson.fromJson(
                                    data.toString(),
                                    new TypeToken<SelfCateringInfo>() {
                                    }.getType());
                            List<MulitiflyIngredients> dishes = null;
                            if (info != null) {
                                // The dishes are passed through MulitiflyIngredients.to2List to
                                // get the row list the adapter takes; dishes stays null when info
                                // is null.
                                dishes = MulitiflyIngredients.to2List(info
                                        .getDishes());
                            }
                            // Page 1 replaces the adapter data; any later page appends to it.
                            if (page == 1) {
                                adapter.setData(dishes);
                            } else {
                                adapter.addData(dishes);
                            }

                            // With page_size 10, a page of 10 or more dishes keeps load-more on,
                            // and 9 or fewer turns it off, so the list ends after a short page.
                            if (info.getDishes() != null
                                    && info.getDishes().size() >= page_size) {
                                xlistview_ingredients.setPullLoadEnable(true);
                            } else {
                                xlistview_ingredients.setPullLoadEnable(false);
                            }
                        } else {
                            // A success response without a data object ends paging.
                            xlistview_ingredients.setPullLoadEnable(false);
                        }

                    } else {
                        // A non-zero success code rolls back the page that onLoadMore advanced, so
                        // the next pull retries the same page.
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onError(HttpError httpError) {
                xlistview_ingredients.stopLoadMore();
                xlistview_ingredients.stopRefresh();

                // A network failure undoes the advance in the same way; only error code 101 shows
                // a toast.
                if (page > 1) {
                    page--;
                }

                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }

            }
        };

        httpTask.setShow_progressbar(isShow);

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("ingredients/selfCateringGenerateRecipes");
        httpSetting.setHttp_type(2);
        httpSetting.setUrl("https://dev.service-host.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // The parameters are serialised with the outer Gson instance, separate from the one that
        // parses the response.
        httpSetting.setJsonParams(gson.toJson(parameter));

        httpTask.executes(httpSetting);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadDate(false);
    }

    @Override
    public void onLoadMore() {
        // The page counter advances before the request and is stepped back if the request fails.
        page++;
        loadDate(false);
    }

    @Override
    public void onclickResult(int position, IngredientSumInfo ingredientssum) {
        Intent intent = new Intent(getCurrentActivity(),
                RecipesDetailActivity.class);
        // The detail screen gets the recipe id and name plus the copy flag set to true; the row
        // position is not used.
        intent.putExtra("id", ingredientssum.getId());
        intent.putExtra("name", ingredientssum.getName());
        intent.putExtra("copy", true);
        startActivity(intent);
    }

}
