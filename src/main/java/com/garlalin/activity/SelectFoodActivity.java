/*
 * Shows a paged, sortable list of foods fetched from a JSON HTTP service and lets the user pick
 * one. The type extra sets the mode: 1 and 2 hand the tapped food back to the caller as the
 * activity result, while 3 opens a details screen instead, and 2 also sends the user and sponsor
 * values in a JSON body to an exchange list. init reads the extras, initView wires the sort
 * buttons, search box and list, and loadData builds each request from the shared fields page,
 * sort_id, type and id. Sort taps, pull-to-refresh and load-more each change page or sort_id
 * before calling loadData, whose callbacks fill or extend the adapter.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AddMealListAdapter;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelectFoodActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView          listview_food;
    private AddMealListAdapter adapter;
    /**
     * One-based page number: reset to 1 for every fresh query, raised by onLoadMore and stepped
     * back when a load fails.
     */
    private int                page      = 1;
    /**
     * Sent as page_size for types 1 and 3, and used in onEnd for every type as the threshold that
     * decides whether load-more stays enabled.
     */
    private int                page_size = 10;
    /**
     * Screen mode from the launch intent (1, 2 or 3). It picks the request built in loadData,
     * whether search is shown and what an item tap does.
     */
    private int                type      = 1;
    /**
     * Category id placed in the request path for types 1 and 3.
     */
    private int                id;
    private int                sponsor_id, sponsor_weight;
    public int                 cat_id    = 0;
    public String              name      ="";
    
    private EditText           search;
    
    private RelativeLayout     list_title_ly;
    private RadioButton        default_sort, suitable_degree_sort;
    /**
     * Sort order appended as the sort query parameter: 0 from the default button, 1 or 2 from the
     * suitability button.
     */
    private int                sort_id   = 0;
    /**
     * Request code for the search screen started for a result; onActivityResult matches on it to
     * pass the chosen food on.
     */
    public static final int    REQUEST_SEARCH_FOOD    = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_select_food);
        
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        type = intent.getIntExtra("type", 1);
        sponsor_id = intent.getIntExtra("sponsor_id", 0);
        sponsor_weight = intent.getIntExtra("sponsor_weight", 0);
        cat_id = intent.getIntExtra("cat_id", 0);
        // When the name extra is empty, the generic food bank title is shown instead.
        name = intent.getStringExtra("name");
        if (StringUtils.isEmpty(name)) {
            setTitleText(R.string.food_bank);
        }
        else {
            setTitleText(name);
        }
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        loadData(true);
    }
    
    private void initView() {
        list_title_ly = (RelativeLayout) findViewById(R.id.list_title_ly);
    	default_sort=(RadioButton) findViewById(R.id.default_sort);
    	suitable_degree_sort=(RadioButton) findViewById(R.id.suitable_degree_sort);
		default_sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				default_sort.setChecked(true);
				Drawable drawablefq=getResources().getDrawable(R.drawable.arrow_gray);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// first; dividing by 1.3 shrinks it, e.g. a 26x26 arrow becomes 20x20.
				drawablefq.setBounds(0, 0, (int)(drawablefq.getIntrinsicWidth()/1.3),(int)(drawablefq.getIntrinsicHeight()/1.3));
				suitable_degree_sort.setCompoundDrawables(null, null, drawablefq, null);
				// Only a switch away from a suitability sort reloads; tapping default while it is
				// already active does nothing.
				if(sort_id!=0){
					sort_id=0;
					page=1;
					loadData(true);
				}
			}
		});
		suitable_degree_sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				suitable_degree_sort.setChecked(true);
				// Cycles the suitability sort between 1 (up arrow) and 2 (down arrow)
				if(sort_id==0){
					sort_id=1;
					Drawable drawablefq=getResources().getDrawable(R.drawable.arrow_up_line);
					drawablefq.setBounds(0, 0, (int)(drawablefq.getIntrinsicWidth()/1.3),(int)(drawablefq.getIntrinsicHeight()/1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, drawablefq, null);
				}else if(sort_id==1){
					sort_id=2;
					Drawable drawablefq=getResources().getDrawable(R.drawable.arrow_down_line);
					drawablefq.setBounds(0, 0, (int)(drawablefq.getIntrinsicWidth()/1.3),(int)(drawablefq.getIntrinsicHeight()/1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, drawablefq, null);
				}else if(sort_id==2){
					sort_id=1;
					Drawable drawablefq=getResources().getDrawable(R.drawable.arrow_up_line);
					drawablefq.setBounds(0, 0, (int)(drawablefq.getIntrinsicWidth()/1.3),(int)(drawablefq.getIntrinsicHeight()/1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, drawablefq, null);
				}
				// Every suitability tap changes the order, so the list always restarts from the
				// first page.
				page=1;
				loadData(true);
			}
		});
        // Starting state matches what the default-sort handler sets, but without loading, because
        // init calls loadData right after initView.
        default_sort.setChecked(true);
        sort_id=0;
        Drawable drawablefq=getResources().getDrawable(R.drawable.arrow_gray);
		drawablefq.setBounds(0, 0, (int)(drawablefq.getIntrinsicWidth()/1.3),(int)(drawablefq.getIntrinsicHeight()/1.3));
		suitable_degree_sort.setCompoundDrawables(null, null, drawablefq, null);
        search = (EditText) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent intent;
                // Type 3 opens the search home with startActivity, so nothing comes back here;
                // other modes wait for a result in onActivityResult.
                if (type==3) {
                    intent = new Intent(getCurrentActivity(), SearchFoodHomeActivity.class);
                    intent.putExtra("cat_id", cat_id);
                    intent.putExtra("type", FoodBankActivity.REQUEST_SEARCH_FOOD);
                    startActivity(intent);
                }
                else {
                    intent = new Intent(getCurrentActivity(), SearchFoodExchangeActivity.class);
                    if (type == 2) {
                        intent.putExtra("sponsor_id", sponsor_id);
                        intent.putExtra("sponsor_weight", sponsor_weight);
                    }
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, REQUEST_SEARCH_FOOD);
                }
            }
        });
        // Search is hidden in mode 1 and shown in modes 2 and 3.
        if(type!=1){
        	search.setVisibility(View.VISIBLE);
        }else{
        	search.setVisibility(View.GONE);
        }
        listview_food = (XListView) findViewById(R.id.listview_food);
        // Load-more stays off until onEnd receives a full page.
        listview_food.setPullLoadEnable(false);
        listview_food.setPullRefreshEnable(true);
        adapter = new AddMealListAdapter(getCurrentActivity());
        listview_food.setXListViewListener(this);
        listview_food.setAdapter(adapter);
        listview_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Position 0 is the list header
                if (position > 0) {
                    // The header takes position 0, so position 3 maps to adapter item 2.
                    IngredientSumInfo info = adapter.getItem(position - 1);
                    if (type == 1||type==2) {
                        Intent data = new Intent();
                        data.putExtra("food", info);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    else if (type == 3) {
                        Intent intent = new Intent(getCurrentActivity(), FoodDetailsActivity.class);
                        intent.putExtra("food_id", info.getId());
                        startActivity(intent);
                    }
                }
            }
        });
    }
    
    private void loadData(boolean isShow) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onEnd(HttpResult httpResult) {
                // Both indicators are stopped whichever gesture started the load.
                listview_food.stopLoadMore();
    			listview_food.stopRefresh();
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    
    				// A success value of 0 counts as success; any other value shows the server
    				// message and keeps the current list.
    				if(success==0){
    					JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
    					if (data != null) {  						
    						Gson gson = new Gson();
    						List<IngredientSumInfo> list = gson.fromJson(data.toString(),
    								new TypeToken<List<IngredientSumInfo>>() {
    								}.getType());
    						// The first page replaces the adapter contents and scrolls to the top;
    						// later pages are appended.
    						if (page == 1) {
                                adapter.setData(list);
                                if(list!=null&&list.size()>0){
                                	 listview_food.setSelection(0); 
                                }                               
    						} else {
    							adapter.addData(list);
    						}
    						// A full page suggests more data: with page_size 10, 10 items enable
    						// load-more and 7 disable it.
    						if (list != null && list.size() >= page_size) {
    							listview_food.setPullLoadEnable(true);
    						} else {
    							listview_food.setPullLoadEnable(false);
    						}
    					}else{
    						listview_food.setPullLoadEnable(false);
    					}
    				}else{
    					listview_food.stopLoadMore();
    					listview_food.stopRefresh();
    					// Rolling the page back lets the next load-more request the same page
    					// again, e.g. a failed move to page 3 leaves page at 2, so the next
    					// attempt asks for 3.
    					if (page > 1) {
    						page = page - 1;
    					}
    					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
    				}
                    
                }
            }
            
            @Override
            public void onError(HttpError httpError) {
                listview_food.stopLoadMore();
                listview_food.stopRefresh();
                if (page > 1) {
                    page = page - 1;
                }
                // A toast appears only for error code 101; other errors just stop the indicators.
                if (httpError != null && httpError.getErrorCode()==101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onProgress(int total, int current) {
                
            }
            
        };
        // The progress bar shows for the first load and sort changes; refresh and load-more pass
        // false because the list shows its own indicator.
        httpTask.setShow_progressbar(isShow);
        HttpSetting httpSetting = new HttpSetting();
        // For id 5, page 2 and sort 1 the path is
        // ingredients/getListByCategoryId/5?page=2&page_size=10&sort=1.
        if (type == 1) {
            httpSetting.setFunctionId(String.format(
                    "ingredients/getListByCategoryId/%d?page=%d&page_size=%d", id,page,page_size)+"&sort="+sort_id);
            httpSetting.setHttp_type(1);
        }
        else if (type == 2) {
            // Mode 2 sends user and sponsor values as a JSON body and puts only the page number in
            // the path, e.g. ingredients/foodExchangeList/2?sort=1.
            JSONObjectProxy object = new JSONObjectProxy();
            try {
                object.put("user_id", getUser_id());
                object.put("sponsor_id", sponsor_id);
                object.put("sponsor_weight", sponsor_weight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            httpSetting.setJsonParams(object.toString());
            httpSetting.setFunctionId(String.format(
                    "ingredients/foodExchangeList/%d", page)
                    +"?sort="+sort_id);
            httpSetting.setHttp_type(2);
        }
        else if(type == 3){
        	httpSetting.setFunctionId(String.format(
                    "ingredients/getListByCategoryId/%d?page=%d&page_size=%d", id,page,page_size)+"&sort="+sort_id);
            httpSetting.setHttp_type(1);
        }
        httpSetting.setUrl("https://dev.foodapp.example/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A food picked on the search screen is passed straight back to this screen's caller,
        // skipping this list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SEARCH_FOOD) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*
     * (non-Javadoc)
     * @see com.garlalin.view.xlistview.XListView.IXListViewListener#onRefresh()
     */
	@Override
	public void onRefresh() {
        // The label shows when the list was last refreshed, in the pattern given below.
        SimpleDateFormat formater = new SimpleDateFormat(
                "yyyy年MM月dd日 HH时mm分ss秒");
        String time = formater.format(new Date());
        listview_food.setRefreshTime(time);
		page = 1;
		loadData(false);		
	}
	
	 /*
     * (non-Javadoc)
     * @see com.garlalin.view.xlistview.XListView.IXListViewListener#onLoadMore()
     */
	@Override
	public void onLoadMore() {
		// Moving to the next page before loading; onEnd appends the results, and a failure rolls
		// the page back.
		page = page + 1;
		loadData(false);
	}
}
