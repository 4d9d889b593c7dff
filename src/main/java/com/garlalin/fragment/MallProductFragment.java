/*
 * Shows a paged product list with pull-to-refresh and load-more, plus a cart-count badge in the
 * title bar. When the view is first built, initView either reuses productList from an earlier load
 * or requests page 0 through loadData, which turns current_page into a start/end range and passes
 * it to loadProductList. The response callback replaces the adapter's data when current_page is 0
 * and appends otherwise, and it turns load-more on only after a full page of 10. onRefresh and
 * onLoadMore change current_page before loading; a failed request moves it back one page. The
 * badge is filled from the host activity's stored count or, while that count is 0, from a server
 * request.
 */
package com.garlalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.adapter.MallListAdapter;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MallProductFragment extends BaseFragment implements XListView.IXListViewListener {
    private TextView shopping_car_num;
    private XListView product_list;
    /**
     * Zero-based index of the page last requested; it is changed before each request and moved
     * back if that request fails.
     */
    private int current_page;
    private MallListAdapter adapter;
    /**
     * Copy of the adapter's data, taken after each successful load; if it is non-empty when the
     * view is rebuilt, the list is shown again without a request.
     */
    private List<ProductListInfo> productList;
    private final int page_size = 10;
    @Override
    protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.mall_layout, container, false);
        // The host activity must be a FrameActivity; every later getCurrentActivity call depends
        // on this cast.
        this.setCurrentActivity((FrameActivity) getActivity());
        return v;
    }

    @Override
    protected void init(View v, Bundle savedInstanceState) {
        setPageTitle(R.string.shopping);
        setImageTitleBtnRight(R.drawable.shopping_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), ShoppingCarActivity.class);
                startActivity(intent);
            }
        });
        initView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is shown only for a positive count, so both 0 and the -1 marker set by
        // getShoppingCarCount hide it.
        if (getCurrentActivity().getShoppingCarNum() > 0) {
            shopping_car_num.setText(getCurrentActivity().getShoppingCarNum() + "");
            shopping_car_num.setVisibility(View.VISIBLE);
        } else {
            shopping_car_num.setText("" + 0);
            shopping_car_num.setVisibility(View.GONE);
        }
    }

    private void initView(View v) {
        shopping_car_num=(TextView)v.findViewById(R.id.shopping_car_num);
        // Only a count of exactly 0 triggers a server request; after the server reports an empty
        // cart the count is -1, so later view rebuilds skip both the badge and the request.
        if (getCurrentActivity().getShoppingCarNum() > 0) {
            shopping_car_num.setText(getCurrentActivity().getShoppingCarNum() + "");
            shopping_car_num.setVisibility(View.VISIBLE);
        } else if (getCurrentActivity().getShoppingCarNum() == 0) {
            getShoppingCarCount();
        }
        product_list=(XListView)v.findViewById(R.id.product_list);
        product_list.setPullRefreshEnable(true);
        product_list.setPullLoadEnable(false);
        product_list.setXListViewListener(this);
        adapter=new MallListAdapter(getCurrentActivity());
        product_list.setAdapter(adapter);
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's refresh header takes position 0
                ProductListInfo productListInfo=adapter.getItem(position-1);
                Intent intent=new Intent(getCurrentActivity(), ProductDetailsActivity.class);
                // The details screen receives the product's detail URL and goods id, read from the
                // item at the corrected adapter position.
                intent.putExtra("detail_url", productListInfo.getGoods_detail());
                intent.putExtra("goods_id", productListInfo.getGoods_id());
                startActivity(intent);
            }
        });
        // The refresh time is set to the current time here even though no request is made, because
        // the list comes from memory.
        if (productList != null && productList.size() > 0) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            product_list.setRefreshTime(date);
            adapter.setData(productList);
        } else {
            // Starting at page 0 makes the response replace the adapter's data instead of
            // appending to it.
            current_page=0;
            loadData(true);
        }
    }

    private void loadProductList(String fun, String jsonobject, boolean show) {
        // The page is captured when the request starts, so a later failure moves current_page back
        // only if no other refresh or load-more has changed it since.
        final int page = current_page;
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Both indicators are stopped for every response, whatever its content, so neither
                // spinner is left running.
                product_list.stopRefresh();
                product_list.stopLoadMore();
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String date = sDateFormat.format(new java.util.Date());
                product_list.setRefreshTime(date);
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    // A success value of 0 means the request worked; any other value shows the
                    // server's message as a toast.
                    if (success == 0) {
                        JSONArrayPoxy jsonArrayPoxy = jsonObjectProxy.getJSONArrayOrNull("data");
                        if (jsonArrayPoxy != null && jsonArrayPoxy.length() > 0) {
                            Gson gson = new Gson();
                            List<ProductListInfo> productLists = gson.fromJson(jsonArrayPoxy.toString(), new TypeToken<List<ProductListInfo>>() {
                            }.getType());
                            // Fewer than 10 items means the last page was reached, so load-more is
                            // turned off; for example, 7 items disable it, while exactly 10 leave
                            // it on even if no more exist.
                            if(productLists!=null&&productLists.size()>=10){
                                product_list.setPullLoadEnable(true);
                            }else{
                                product_list.setPullLoadEnable(false);
                            }
                            if (productLists != null && productLists.size() > 0) {
                                // This checks current_page when the response arrives, not the
                                // captured page, so a refresh started in between makes a late
                                // load-more response replace the data.
                                if (current_page==0) {
                                    adapter.setData(productLists);
                                } else {
                                    adapter.addData(productLists);
                                }
                                // productList is kept in step with the adapter so that a rebuilt
                                // view can reuse it.
                                productList=adapter.getData();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty or missing data array ends paging, but the shown items stay
                            // as they are.
                            product_list.setPullLoadEnable(false);
                        }
                    } else {
                        // For example, a load-more of page 2 that fails while current_page is
                        // still 2 sets it back to 1, so the next load-more asks for page 2 again.
                        if (page > 0 && current_page == page) current_page = page - 1;
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    product_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                product_list.stopLoadMore();
                product_list.stopRefresh();
                // The same page rollback as a server-reported failure, for transport errors; page
                // 0 is never rolled back.
                if (page > 0 && current_page == page) current_page = page - 1;
            }
        };
        httpTask.setShow_progressbar(show);
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId(fun);
        setting.setUrl("http://shop.example");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setJsonParams(jsonobject);
        setting.setHttp_type(2);
        httpTask.executes(setting);
    }

    private void loadData(boolean show) {
        // The range is end-exclusive in steps of 10; page 2 gives start 20 and end 30.
        int start=current_page*10;
        int end=(current_page+1)*10;
        QueryListInfo queryListInfo=new QueryListInfo();
        queryListInfo.setUser_id(getCurrentActivity().getUser_id());
        queryListInfo.setUser_name(getCurrentActivity().getPatient_id());
        queryListInfo.setToken(getCurrentActivity().getUser_token());
        queryListInfo.setValue(1);
        queryListInfo.setStart(start);
        queryListInfo.setEnd(end);
        Gson gson=new Gson();
        // The query object is serialized to JSON and sent as the request body by loadProductList.
        String jsonobject=gson.toJson(queryListInfo);
        loadProductList("/product/getProductListByCategoryId", jsonobject, show);
    }

    private void getShoppingCarCount() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        int product_count = jsonObjectProxy.getIntOrNull("data");
                        // A positive count is stored on the activity and shown at once; anything
                        // else is stored as -1 so the count is not requested again.
                        if (product_count > 0) {
                            getCurrentActivity().setShoppingCarNum(product_count);
                            shopping_car_num.setText(product_count + "");
                            shopping_car_num.setVisibility(View.VISIBLE);
                        } else {
                            getCurrentActivity().setShoppingCarNum(-1);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/"+getCurrentActivity().getUser_id());
        setting.setUrl("http://shop.example");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(2);
        setting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
        httpTask.executes(setting);
    }

    @Override
    public void onRefresh() {
        // Going back to page 0 makes onEnd replace the list instead of appending.
        current_page=0;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onEnd or onError moves it back if the load
        // fails.
        current_page++;
        loadData(false);
    }
}
