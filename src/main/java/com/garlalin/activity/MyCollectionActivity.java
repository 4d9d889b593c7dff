/*
 * Shows the signed-in user's collected items, split into category tabs, and lets the user open or
 * delete them. init asks the server for the categories, and setTypeNavigate then builds one tab in
 * type_layout and one hidden XListView in content_layout for each category. Clicking a tab shows
 * its list and, on the first visit, pages in items through loadCollectionData. Each list keeps its
 * own paging state in view tags: the cursor, type id, can-load flag and tab index. Deleting an
 * item, by long-press or from a detail screen, removes the row and refills the list when it no
 * longer fills the screen.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MyCollectionAdapter;
import com.garlalin.bean.CollectionTypeInfo;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for every category tab that setTypeNavigate creates,
 * so onClick only ever receives those tab TextViews.
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult from the goods and food/recipe rows, and
     * matched again in onActivityResult to remove a row the detail screen reports as no longer
     * collected.
     */
    private final int REQUEST_GOODS = 1;
    private final int REQUEST_FOODS = 2;
    /**
     * Holds the tab TextViews with a divider View between each pair. Tab i therefore sits at child
     * index 2*i, which getTypeName relies on, while onClick finds a tab's position with
     * indexOfChild.
     */
    private LinearLayout type_layout;
    /**
     * Holds one XListView per category, added in the same loop order as the tabs. The tab's tag
     * index is used as the child index here by onClick, loadCollectionData and onActivityResult.
     */
    private RelativeLayout content_layout;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout collection_nocontent_layout;
    private TextView hint_no_collection;
    /**
     * Sent as page_size on every list request and compared with the returned count. Fewer than 10
     * items means the last page has been reached, so load-more is turned off.
     */
    private int page_size = 10;
    /**
     * Records the type ids whose list has had a successful response, each wrapped in commas
     * (",2,"). The surrounding commas keep contains(",2,") from matching a stored ",12,". onClick
     * reads it to decide between a fresh load and just re-checking for an empty list.
     */
    private StringBuilder inited_types = new StringBuilder("");
    /**
     * Index in the wrapped adapter of the last tapped row, set in onItemClick as position minus
     * one. onActivityResult removes this row when a detail screen returns is_collection false.
     */
    private int itemPos = -1;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_my_collection);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.my_collection);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        type_layout = (LinearLayout) findViewById(R.id.type_layout);
        content_layout = (RelativeLayout) findViewById(R.id.content_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
        collection_nocontent_layout = (LinearLayout) findViewById(R.id.collection_nocontent_layout);
        hint_no_collection = (TextView) findViewById(R.id.hint_no_collection);
        // The category request is started only after all views are bound, because its callback
        // fills type_layout and content_layout.
        loadCollectionType();
    }

    /**
     * 加载收藏类型
     */
    private void loadCollectionType() {

        // Anonymous HttpTask whose onEnd parses the category list and onError reports failures.
        // onStart and onProgress do nothing.
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    // Tabs are built only when success is 0 and a data array is present. Any other
                    // response toasts the server's message, and a result with no JSON at all
                    // toasts a fixed network-error text.
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson_new = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson creates CollectionTypeInfo objects rather than maps.
                            List<CollectionTypeInfo> types = gson_new.fromJson(data.toString(),
                                    new TypeToken<List<CollectionTypeInfo>>() {
                                    }.getType());

                            setTypeNavigate(types);
                        } else {
                            Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 produces a toast; every other error, or a null error, is
                // ignored silently.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };

        // The category request shows the task's progress bar, unlike later list requests started
        // by deletions, which pass false.
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("collect/category");
        httpSetting.setUrl("https://login.health-service.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);
        httpTask.executes(httpSetting);
    }

    /**
     * Builds one tab and one matching list per category and wires the row click, long-press and
     * paging listeners. It finishes by auto-clicking the first tab so that its data loads.
     */
    private void setTypeNavigate(List<CollectionTypeInfo> types) {
        // Only the tab strip is cleared here; the lists are added to content_layout further down.
        type_layout.removeAllViews();

        // A null or empty category list leaves the strip empty, and no list or request is created.
        if (types == null || types.size() == 0) {
            return;
        }

        int last_column = 0; //如果大于四个,那么均分屏幕
        int column_width;

        // With more than four categories, each tab is a quarter of the screen width minus three
        // 1dp dividers, so exactly four fit and the rest scroll inside mHorizontalScrollView.
        if (types.size() > 4) {
            column_width = (int) ((DPIUtils.getWidth() - DPIUtils.dip2px((float) (3))) * 1.0 / 4);
        } else {
            // With n of four or fewer, the n tabs share the width left after n-1 dividers, and
            // last_column takes the pixels lost to integer division. Example: a 1080 px width with
            // 3 types and dip2px(2) = 4 gives column_width = 1076/3 = 358 and last_column = 1080 -
            // 716 - 4 = 360.
            column_width = (int) ((DPIUtils.getWidth() - DPIUtils.dip2px((float) (types.size() - 1))) * 1.0 / types.size());
            last_column = DPIUtils.getWidth() - (types.size() - 1) * column_width - DPIUtils.dip2px((float) (types.size() - 1));
        }

        for (int i = 0; i < types.size(); i++) {
            final CollectionTypeInfo item = types.get(i);
            if (item == null) {
                continue;
            }

            TextView type_text = new TextView(MyCollectionActivity.this);
            LinearLayout.LayoutParams params = null;
            // Only the final tab in the four-or-fewer case gets the remainder width; last_column
            // stays 0 when there are more than four tabs.
            if (i == types.size() - 1 && last_column > 0) {
                params = new LinearLayout.LayoutParams(last_column, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(column_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            type_text.setLayoutParams(params);
            type_text.setGravity(Gravity.CENTER);
            type_text.setPadding(10, 10, 10, 10);
            // The tab's view id is the type's "id" field. onClick looks this id up in
            // inited_types.
            type_text.setId(item.getId());

            ColorStateList list = getResources().getColorStateList(R.color.selector_collection_color);
            if (list != null) {
                type_text.setTextColor(list);
            }
            type_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_small));
            type_text.setText(item.getName());
            type_text.setMaxEms(6);
            type_text.setEllipsize(TextUtils.TruncateAt.END);
            type_text.setClickable(true);
            // The tag holds the loop index i. onClick uses it to pick the list at the same index
            // in content_layout.
            type_text.setTag(Integer.valueOf(i));
            type_text.setOnClickListener(this);
            type_layout.addView(type_text);

            // No divider follows the last tab, so for n tabs the strip has 2n-1 children.
            if (i < types.size() - 1) {
                View divider = new View(MyCollectionActivity.this);
                divider.setBackgroundColor(getResources().getColor(R.color.dividing_line));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DPIUtils.dip2px((float) (1)), LinearLayout.LayoutParams.MATCH_PARENT);
                // These margins are plain pixels rather than dp, so the gap above and below a
                // divider varies with screen density.
                layoutParams.bottomMargin = 15;
                layoutParams.topMargin = 15;
                divider.setLayoutParams(layoutParams);
                type_layout.addView(divider);
            }

            // Final copy of the index, captured by the listeners below and passed to detail
            // screens as "index" so their result can name the tab.
            final int tab_index = i;
            final XListView listView = new XListView(getCurrentActivity());

            RelativeLayout.LayoutParams list_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(list_params);
            listView.setBackgroundColor(getCurrentActivity().getResources()
                    .getColor(R.color.background_color));
            // A cache color hint of 0 is fully transparent, so the list background stays visible
            // while scrolling.
            listView.setCacheColorHint(0);
            Drawable divider_drawable = new ColorDrawable(getResources().getColor(
                    R.color.dividing_line));
            listView.setDivider(divider_drawable);
            listView.setDividerHeight(DPIUtils.dip2px(1f));
            listView.setFadingEdgeLength(0);
            listView.setFastScrollEnabled(false);
            Drawable selector_drawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            listView.setSelector(selector_drawable);
            listView.setHorizontalScrollBarEnabled(false);
            listView.setVerticalScrollBarEnabled(false);
            // Both pull gestures start disabled. loadCollectionData turns load-more on only after
            // it receives a full page.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
            // Per-list state kept in tags. The cursor starts at 0, which loadCollectionData treats
            // as "first page, replace the data"; the other tags store the category type id,
            // whether more pages may exist, and the tab index.
            listView.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
            listView.setTag(R.id.key_tag_collection_type, Integer.valueOf(item.getId()));
            listView.setTag(R.id.key_tag_collection_canload, Boolean.valueOf(true));
            listView.setTag(R.id.key_tag_collection_index, Integer.valueOf(i));
            // The adapter is given the category id, matching the bean class that
            // loadCollectionData parses for that type.
            MyCollectionAdapter adapter = new MyCollectionAdapter(getCurrentActivity(), item.getId());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The type comes from the list's own tag, which was set to item.getId() above,
                    // and selects both the bean cast and the target screen.
                    Object obj = parent.getTag(R.id.key_tag_collection_type);
                    if (obj != null) {
                        int type_id = (Integer) obj;
                        if (type_id == 1) { //查看商品详情
                            Intent intent = new Intent(getCurrentActivity(), ProductDetailsActivity.class);
                            // getItem is called on parent's adapter, the header-wrapping one, so
                            // the raw click position is used here without any offset.
                            intent.putExtra("goods_id", ((ProductListInfo) parent.getAdapter().getItem(position)).getGoods_id());
                            intent.putExtra("index", tab_index);
                            intent.putExtra("type_name", item.getName());
                            startActivityForResult(intent, REQUEST_GOODS);
                        } else if (type_id == 2) { //查看食物详情,需要区分食物和菜谱
                            int type = ((IngredientSumInfo) parent.getAdapter().getItem(position)).getType();
                            // Types 0 and 1 open the food and recipe screens. Any other value
                            // starts nothing, but itemPos is still updated below.
                            if (type == 0) { //0是食物
                                Intent intent = new Intent(getCurrentActivity(), FoodDetailsActivity.class);
                                intent.putExtra("food_id", ((IngredientSumInfo) parent.getAdapter().getItem(position)).getId());
                                intent.putExtra("index", tab_index);
                                intent.putExtra("type_name", item.getName());
                                startActivityForResult(intent, REQUEST_FOODS);
                            } else if (type == 1) {
                                Intent intent = new Intent(getCurrentActivity(), RecipesDetailActivity.class);
                                intent.putExtra("id", ((IngredientSumInfo) parent.getAdapter().getItem(position)).getId());
                                intent.putExtra("name", ((IngredientSumInfo) parent.getAdapter().getItem(position)).getName());
                                intent.putExtra("index", tab_index);
                                intent.putExtra("type_name", item.getName());
                                startActivityForResult(intent, REQUEST_FOODS);
                            }
                        } else if (type_id == 3) { //查看专题, 即文章  url
                            Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                            intent.putExtra("url", ((SubjectDetailListInfo) parent.getAdapter().getItem(position)).getUrl());
                            startActivity(intent);
                        } else if (type_id == 4) { // 查看知识直播  url
                            Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                            intent.putExtra("url", ((KnowledgeLiveInfo) parent.getAdapter().getItem(position)).getUrl());
                            startActivity(intent);
                        }
                        // itemPos is set for every category, but it is read only when a
                        // REQUEST_GOODS or REQUEST_FOODS result comes back; articles and lives use
                        // startActivity and return no result.
                        itemPos = position - 1;
                    }

                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos indexes the header-wrapping adapter, used for getItem below, while the
                    // delete path calls remove on the wrapped adapter, so one is subtracted for a
                    // single leading header row.
                    int position = pos - 1; //去除头部
                    if (item.getId() == 1) { //长按商品
                        // For goods, articles and lives the last argument is -1; only food rows
                        // pass a real type, which ends up as ingredients_type in the delete
                        // request.
                        showDialog(parent, position, item.getId(), item.getName(), ((ProductListInfo) parent.getAdapter().getItem(pos)).getGoods_id(), -1);
                    } else if (item.getId() == 2) { //长按食物和菜谱
                        showDialog(parent, position, item.getId(), item.getName(),
                                ((IngredientSumInfo) parent.getAdapter().getItem(pos)).getId(),
                                ((IngredientSumInfo) parent.getAdapter().getItem(pos)).getType());
                    } else if (item.getId() == 3) { //长按文章
                        showDialog(parent, position, item.getId(), item.getName(), ((SubjectDetailListInfo) parent.getAdapter().getItem(pos)).getId(), -1);
                    } else if (item.getId() == 4) { //长按知识直播
                        showDialog(parent, position, item.getId(), item.getName(), ((KnowledgeLiveInfo) parent.getAdapter().getItem(pos)).getId(), -1);
                    }
                    // Returning true consumes the long-press, so the same touch does not also fire
                    // onItemClick and open the detail screen.
                    return true;
                }
            });
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A refresh resets the cursor to 0, so the response replaces the list.
                    // Load-more keeps the stored cursor and appends the next page.
                    listView.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                    loadCollectionData(tab_index, item.getName(), false);
                }

                @Override
                public void onLoadMore() {
                    loadCollectionData(tab_index, item.getName(), false);
                }
            });
            // All lists start hidden; onClick makes one visible at a time after hideAll.
            listView.setVisibility(View.GONE);
            content_layout.addView(listView);
            // The first tab is clicked only after its list has been added, because onClick
            // immediately calls content_layout.getChildAt(0).
            if (i == 0) {
                type_text.performClick();
            }
        }
    }

    /**
     * Loads one page for the list at index. The list's cursor tag decides between a first page (0,
     * replace the data) and a later page (append). The callback then moves the cursor to the last
     * item's collect_time. name is used only for the empty-state hint, and isShow controls the
     * progress bar.
     */
    private void loadCollectionData(int index, final String name, boolean isShow) {
        final XListView listview = (XListView) content_layout.getChildAt(index);
        Object tag = listview.getTag(R.id.key_tag_collection_id);
        // A list with no cursor tag is skipped without a request.
        if (tag == null) {
            return;
        }
        // The cursor is copied before the request, so the callback compares against the value sent
        // rather than the one it writes back.
        final long id = (Long) tag;
        final int type_id = (Integer) listview.getTag(R.id.key_tag_collection_type);
        // Because the list has header or footer views, getAdapter returns a HeaderViewListAdapter,
        // and the MyCollectionAdapter set in setTypeNavigate has to be unwrapped.
        HeaderViewListAdapter ha = (HeaderViewListAdapter) listview.getAdapter();
        final MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Both pull indicators are stopped first, whatever the outcome, so neither spinner
                // is left running.
                listview.stopLoadMore();
                listview.stopRefresh();

                if (httpResult != null && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson_new = new Gson();
                            // A raw List is used because the element class depends on type_id;
                            // each branch below parses with its own TypeToken.
                            List infos = null;
                            if (type_id == 1) { //商品

                                infos = gson_new.fromJson(data.toString(),
                                        new TypeToken<List<ProductListInfo>>() {
                                        }.getType());
                                if (infos != null && infos.size() > 0) {
                                    // The next request's cursor_item becomes the collect_time of
                                    // the last item received. For example, if the tenth item has
                                    // collect_time 987654, the following load-more asks for
                                    // cursor_item=987654.
                                    listview.setTag(R.id.key_tag_collection_id, Long.valueOf(((ProductListInfo) infos.get(infos.size() - 1)).getCollect_time()));
                                }
                            } else if (type_id == 2) { //食物

                                infos = gson_new.fromJson(data.toString(),
                                        new TypeToken<List<IngredientSumInfo>>() {
                                        }.getType());
                                if (infos != null && infos.size() > 0) {
                                    listview.setTag(R.id.key_tag_collection_id, Long.valueOf(((IngredientSumInfo) infos.get(infos.size() - 1)).getCollect_time()));
                                }

                            } else if (type_id == 3) { //文章
                                infos = gson_new.fromJson(data.toString(),
                                        new TypeToken<List<SubjectDetailListInfo>>() {
                                        }.getType());
                                if (infos != null && infos.size() > 0) {
                                    listview.setTag(R.id.key_tag_collection_id, Long.valueOf(((SubjectDetailListInfo) infos.get(infos.size() - 1)).getCollect_time()));
                                }
                            } else if (type_id == 4) { //直播
                                infos = gson_new.fromJson(data.toString(),
                                        new TypeToken<List<KnowledgeLiveInfo>>() {
                                        }.getType());
                                if (infos != null && infos.size() > 0) {
                                    listview.setTag(R.id.key_tag_collection_id, Long.valueOf(((KnowledgeLiveInfo) infos.get(infos.size() - 1)).getCollect_time()));
                                }
                            }

                            // Cursor 0 replaces the adapter contents and scrolls to the top; any
                            // other cursor appends the page after the current rows.
                            if (id == 0) {
                                adapter.setDatas(infos);
                                listview.setSelection(0);
                            } else {
                                adapter.addDatas(infos);
                            }
                            // Example: a page of 7 items is under 10, so load-more is disabled and
                            // can_load becomes false. A page of exactly 10 keeps it on, and if
                            // nothing remains, the next response parses to an empty list, which
                            // turns it off.
                            if (infos == null || infos.size() < page_size) {
                                listview.setPullLoadEnable(false);
                                listview.setTag(R.id.key_tag_collection_canload, Boolean.valueOf(false));
                            } else {
                                listview.setPullLoadEnable(true);
                                listview.setTag(R.id.key_tag_collection_canload, Boolean.valueOf(true));
                            }
                        } else {
                            // A response without a data array is treated as an empty page; the
                            // adapter is cleared or appended with null, and paging stops.
                            if (id == 0) {
                                adapter.setDatas(null);
                            } else {
                                adapter.addDatas(null);
                            }
                            listview.setPullLoadEnable(false);
                            listview.setTag(R.id.key_tag_collection_canload, Boolean.valueOf(false));
                        }


                        // The empty hint is shown or hidden only on this success path. Other
                        // outcomes leave it as it was, apart from the first-page failure below.
                        if (adapter.getCount() == 0) {
                            showEmptyView(name); //显示空布局
                        } else {
                            collection_nocontent_layout.setVisibility(View.GONE);
                        }
                        // The type counts as initialised only after a success response, so a
                        // failed first load is retried the next time its tab is clicked.
                        if (!inited_types.toString().contains("," + type_id + ",")) { //记录已经初始化过的，只记录不同类型，只记录第一次
                            inited_types.append("," + type_id + ",");
                        }
                    } else {
                        Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // With no JSON, a failed first page shows the empty hint, while a failed later
                    // page just stops further paging and keeps the rows already shown.
                    if (id == 0) {//如果刷新出错,那么就显示空布局
                        showEmptyView(name);
                    } else {
                        listview.setPullLoadEnable(false);
                        listview.setTag(R.id.key_tag_collection_canload, Boolean.valueOf(false));
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                listview.stopLoadMore();
                listview.stopRefresh();
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };
        // Only tab clicks pass true; reloads after deletions and pull gestures fetch silently.
        httpTask.setShow_progressbar(isShow);
        HttpSetting httpSetting = new HttpSetting();
        // Each category has its own service and path. All four paths carry the user id, the cursor
        // and page_size; goods and food put the user id before the query, and articles and lives
        // add a trailing path segment.
        if (type_id == 1) { //商品

            httpSetting.setFunctionId("/user/getCollectGoods/" + getUser_id() + "?cursor_item=" + id + "&page_size=" + page_size);
            httpSetting.setUrl("https://mall.health-service.example");
        } else if (type_id == 2) { //食物

            httpSetting.setFunctionId("dietrecord/getCollectionIngredientsByPage/" + getUser_id() + "?cursor_item=" + id + "&page_size=" + page_size);
            httpSetting.setUrl("https://dev.diet-service.example/");
        } else if (type_id == 3) { //文章
            httpSetting.setFunctionId("collect/" + getUser_id() + "/articles/?cursor_item=" + id + "&page_size=" + page_size);
            httpSetting.setUrl("https://login.health-service.example/");
        } else if (type_id == 4) { //知识直播
            httpSetting.setFunctionId("collect/" + getUser_id() + "/lives/?cursor_item=" + id + "&page_size=" + page_size);
            httpSetting.setUrl("https://login.health-service.example/");
        }
        httpSetting.setHttp_type(1);
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Shows a delete confirmation and, on OK, sends the delete request that matches the category.
     * pos is the wrapped-adapter index to remove on success, id is the bean's id, and food_type is
     * used only for category 2.
     */
    private void showDialog(final AdapterView<?> parent, final int pos, final int type, final String type_name, final int id, final int food_type) {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        // The custom layout is installed only after show(), because an AlertDialog fills its
        // window's content when it is first shown and would otherwise overwrite this layout. The
        // findViewById calls below then search that layout.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(R.string.delete);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否删除该收藏?");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (type == 1) {
                    cancelCollectionGoods(parent, pos, type_name, id);
                } else if (type == 2) {
                    cancelCollectFood(parent, pos, type_name, id, food_type);
                } else if (type == 3 || type == 4) {
                    cancelCollectArticleLive(type, parent, pos, type_name, id);
                }
                // The dialog closes as soon as the request is started; the row is removed later,
                // in the request's onEnd, and only if the server reports success.
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });


        // Clears the window flags that stop the dialog from taking focus and from interacting with
        // the input method, then asks for the soft keyboard state to be visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Resets the screen before one tab is shown. Every strip child, dividers included, is
     * deselected, every list is hidden, and the empty hint is hidden too.
     */
    private void hideAll() {
        for (int i = 0; i < type_layout.getChildCount(); i++) {
            type_layout.getChildAt(i).setSelected(false);
        }

        for (int i = 0; i < content_layout.getChildCount(); i++) {
            content_layout.getChildAt(i).setVisibility(View.GONE);
        }

        collection_nocontent_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GOODS: { //详情中取消收藏
                    if (data != null) {
                        // A missing extra defaults to true, meaning still collected, so nothing is
                        // removed unless the detail screen explicitly returns false.
                        boolean isCollect = data.getBooleanExtra("is_collection", true);
                        int index = data.getIntExtra("index", -1);
                        String type_name = data.getStringExtra("type_name");
                        if (!isCollect && index > -1) { //第index个TAB下的商品，现在已经取消收藏
                            XListView listView = (XListView) content_layout
                                    .getChildAt(index);
                            HeaderViewListAdapter ha = (HeaderViewListAdapter) listView.getAdapter();
                            MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
                            // Removes the row recorded by the last onItemClick; this assumes that
                            // tap was in the list at index.
                            adapter.remove(itemPos);
                            XListView pview = (XListView) content_layout.getChildAt(index);
                            boolean can_load = (Boolean) pview.getTag(R.id.key_tag_collection_canload);
                            // If more pages may exist but the remaining rows no longer fill the
                            // screen, the cursor is reset and the first page reloaded. Otherwise
                            // the empty hint is shown only when the list has become empty.
                            if (can_load && !isFullScreen(pview)) {
                                pview.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                                loadCollectionData(index, type_name, false);
                            } else {
                                if (adapter.getCount() == 0) {
                                    // The overload taking an int looks up the tab's label through
                                    // getTypeName, since type_name is used only in the reload
                                    // branch.
                                    showEmptyView((Integer) pview.getTag(R.id.key_tag_collection_index));
                                }
                            }
                        }
                    }
                }
                break;
                // Food and recipe removals follow the same steps as goods; the two screens opened
                // with REQUEST_FOODS return this code.
                case REQUEST_FOODS: { //食物
                    if (data != null) {
                        boolean isCollect = data.getBooleanExtra("is_collection", true);
                        int index = data.getIntExtra("index", -1);
                        String type_name = data.getStringExtra("type_name");
                        if (!isCollect && index > -1) { //第index个TAB下的食物、菜谱，现在已经取消收藏
                            XListView listView = (XListView) content_layout
                                    .getChildAt(index);
                            HeaderViewListAdapter ha = (HeaderViewListAdapter) listView.getAdapter();
                            MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
                            adapter.remove(itemPos);
                            XListView pview = (XListView) content_layout.getChildAt(index);
                            boolean can_load = (Boolean) pview.getTag(R.id.key_tag_collection_canload);
                            if (can_load && !isFullScreen(pview)) {
                                content_layout.getChildAt(index).setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                                loadCollectionData(index, type_name, false);
                            } else {
                                if (adapter.getCount() == 0) {
                                    showEmptyView((Integer) pview.getTag(R.id.key_tag_collection_index));
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * @param listView
     * @return true, 目前的listview已经铺满了全屏
     * false,如果listview总共只有4个item, 但是全部的itemheight加起来不足一屏, 返回false
     */
    private boolean isFullScreen(XListView listView) {
        boolean result = true;
        if (listView.getFirstVisiblePosition() <= 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1) {//包括了第一个item和footerview
            // measure(0, 0) passes unspecified size specs for both dimensions; the comparison
            // below uses getBottom, which comes from the last layout pass.
            listView.measure(0, 0);
            int parentBottom = listView.getBottom();//listview的bottom
            View lastItemView = listView.getFooterView();
            lastItemView.measure(0, 0);
            if (lastItemView.getBottom() < parentBottom) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 取消收藏商品
     */
    private void cancelCollectionGoods(final AdapterView<?> parent, final int pos, final String name, int goods_id) {
        // Request body for the goods delete. A JSONException while building it is only printed,
        // and the request is still sent with whatever fields were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", getUser_id());
            obj.put("goods_id", goods_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    jSONObjectProxy.getStringOrNull("data");

                    if (success == 0) {
                        // parent is the XListView that was long-pressed; its adapter is unwrapped
                        // the same way as in loadCollectionData.
                        HeaderViewListAdapter ha = (HeaderViewListAdapter) parent.getAdapter();
                        MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
                        // pos was already shifted by one in onItemLongClick, so it indexes the
                        // wrapped adapter directly.
                        adapter.remove(pos);
                        boolean can_load = (Boolean) parent.getTag(R.id.key_tag_collection_canload);
                        if (can_load && !isFullScreen((XListView) parent)) {
                            parent.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                            // The list's tab index is recovered from its position in
                            // content_layout, because only the view was passed along. A -1 result
                            // skips the reload.
                            int index = content_layout.indexOfChild(parent);
                            if (index != -1) {
                                loadCollectionData(index, name, false);
                            }
                        } else {
                            if (adapter.getCount() == 0) {
                                showEmptyView((Integer) parent.getTag(R.id.key_tag_collection_index));
                            }
                        }

                    } else {
                        Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("/user/deleteCollect/");
        httpSetting.setUrl("https://mall.health-service.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(obj.toString());
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Deletes a collected food or recipe. The body also carries ingredients_type, 0 for food and 1
     * for recipe, as read from the row. On success the row is handled exactly as in
     * cancelCollectionGoods.
     */
    private void cancelCollectFood(final AdapterView<?> parent, final int pos, final String name, int ingredients_id, int food_type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", getUser_id());
            obj.put("ingredients_id", ingredients_id);
            obj.put("ingredients_type", food_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");

                    if (success == 0) {
                        HeaderViewListAdapter ha = (HeaderViewListAdapter) parent.getAdapter();
                        MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
                        adapter.remove(pos);
                        boolean can_load = (Boolean) parent.getTag(R.id.key_tag_collection_canload);
                        if (can_load && !isFullScreen((XListView) parent)) {
                            parent.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                            int index = content_layout.indexOfChild(parent);
                            if (index != -1) {
                                loadCollectionData(index, name, false);
                            }
                        } else {
                            if (adapter.getCount() == 0) {
                                showEmptyView((Integer) parent.getTag(R.id.key_tag_collection_index));
                            }
                        }

                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("dietrecord/deleteCollectionIngredient");
        httpSetting.setUrl("https://dev.diet-service.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setJsonParams(obj.toString());
        httpTask.executes(httpSetting);
    }

    /**
     * @param type 如果==3 ,那么是文章，否则就是直播
     */
    private void cancelCollectArticleLive(int type, final AdapterView<?> parent, final int pos, final String name, int record_id) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");

                    if (success == 0) {
                        HeaderViewListAdapter ha = (HeaderViewListAdapter) parent.getAdapter();
                        MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
                        adapter.remove(pos);
                        boolean can_load = (Boolean) parent.getTag(R.id.key_tag_collection_canload);
                        if (can_load && !isFullScreen((XListView) parent)) {
                            parent.setTag(R.id.key_tag_collection_id, Long.valueOf(0));
                            int index = content_layout.indexOfChild(parent);
                            if (index != -1) {
                                loadCollectionData(index, name, false);
                            }
                        } else {
                            if (adapter.getCount() == 0) {
                                showEmptyView((Integer) parent.getTag(R.id.key_tag_collection_index));
                            }
                        }

                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        // Any type other than 3 or 4 leaves the function id unset before the request is executed.
        if (type == 3) {
            httpSetting.setFunctionId("collect/" + getUser_id() + "/articles/" + record_id);
        } else if (type == 4) {
            httpSetting.setFunctionId("collect/" + getUser_id() + "/lives/" + record_id);
        }
        httpSetting.setUrl("https://login.health-service.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(4);
        httpTask.executes(httpSetting);
    }

    /**
     * Returns the label of tab index by reading strip child 2*index, skipping the dividers; for
     * example, tab 2 is child 4. An index out of range, or a child that is not a TextView, gives
     * "".
     */
    private String getTypeName(int index) {
        if (index >= 0 && (index * 2) < type_layout.getChildCount()) {
            View item_view = type_layout.getChildAt(index * 2);
            if (item_view instanceof TextView) {
                return ((TextView) item_view).getText().toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private void showEmptyView(int index) {
        showEmptyView(getTypeName(index));
    }

    /**
     * Shows the empty-state layout with a hint that includes the category name. Callers hide it
     * again through hideAll, or on a successful non-empty load.
     */
    private void showEmptyView(String name) {
        collection_nocontent_layout.setVisibility(View.VISIBLE);
        hint_no_collection.setText("您还没有收藏" + name + "哦！");
    }

    @Override
    public void onClick(View v) {
        // Scrolls the strip so that the clicked tab's centre lines up with the screen centre.
        // Example: a 240 px wide tab at left 720 on a 1080 px screen gives 120 + 720 - 540 = 300.
        // A negative result, as for tabs near the start, is clamped by the scroll view.
        int mScreenWidth = DPIUtils.getWidth();
        int tab_position = type_layout.indexOfChild(v);
        View checkView = type_layout.getChildAt(tab_position);
        int view_width = checkView.getMeasuredWidth();
        int view_left = checkView.getLeft();
        int scroll_x = view_width / 2 + view_left - mScreenWidth / 2;
        mHorizontalScrollView.smoothScrollTo(scroll_x, 0);
        // The tag set in setTypeNavigate gives the list index, which is independent of the divider
        // positions in the strip.
        int index = ((Integer) v.getTag()).intValue();
        hideAll();
        v.setSelected(true);
        content_layout.getChildAt(index).setVisibility(View.VISIBLE);
        // On the first visit to a type, its first page is loaded with the progress bar. On later
        // visits the list keeps its data, and only the empty hint is restored if needed, since
        // hideAll just hid it.
        if (!inited_types.toString().contains("," + v.getId() + ",")) {
            loadCollectionData(index, ((TextView) v).getText().toString(), true);
        } else {
            XListView pview = (XListView) content_layout.getChildAt(index);
            HeaderViewListAdapter ha = (HeaderViewListAdapter) pview.getAdapter();
            MyCollectionAdapter adapter = (MyCollectionAdapter) ha.getWrappedAdapter();
            if (adapter.getCount() == 0) {
                showEmptyView(((TextView) v).getText().toString());
            }
        }
    }
}
