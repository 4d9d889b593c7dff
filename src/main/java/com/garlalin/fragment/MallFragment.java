/*
 * Shows the mall's product categories in a paged list and a badge with the user's shopping cart
 * count. getNextList turns current_page into a start/end window, loadCatList posts it and appends
 * each returned page to the adapter, and onLoadMore advances the page. The cart count is cached on
 * the hosting activity: a positive value is shown, 0 means not yet fetched, and -1 means fetched
 * but empty. Tapping a category opens its product list, and the title button opens the cart.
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
import com.garlalin.activity.mall.MallProductListActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.adapter.CatAdapter;
import com.garlalin.bean.CategoryInfo;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

// 商城
public class MallFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView cat_list;
	private CatAdapter adapter;
	/**
	 * Holds only the most recently returned page. When the view is rebuilt while this instance
	 * keeps the list, initData re-adds it to the new adapter instead of requesting again.
	 */
	private List<CategoryInfo> cat_data_list;
	/**
	 * Zero-based page index. It is advanced before a load-more request and stepped back on
	 * failure, so the next attempt asks for the same page.
	 */
	private int current_page;
	private final int cat_id = 26;
	private final int page_size = 10;
	private TextView shopping_car_num;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View v = inflater.inflate(R.layout.cat_layout, container, false);
		setCurrentActivity((FrameActivity) getActivity());
		return v;
	}

	@Override
	protected void init(View root, Bundle savedInstanceState) {
		setPageTitle(R.string.shopping);

		setImageTitleBtnRight(R.drawable.shopping_cart, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), ShoppingCarActivity.class);
				startActivity(intent);
			}
		});
		
		initView(root);
	}

	private void initView(View root) {
		shopping_car_num = (TextView)root.findViewById(R.id.shopping_car_num);

		// A cached count of 0 triggers a fetch. A negative cached count, stored when the server
		// reports an empty cart, leaves the badge hidden without fetching again.
		if(getCurrentActivity().getShoppingCarNum()>0){
			shopping_car_num.setText(getCurrentActivity().getShoppingCarNum()+"");
			shopping_car_num.setVisibility(View.VISIBLE);
		}else if(getCurrentActivity().getShoppingCarNum()==0){
			getShoppingCarCount();
		}
		
		
		cat_list = (XListView) root.findViewById(R.id.cat_list);
		// Pull-to-refresh stays off and onRefresh is empty; load-more is turned on only once a
		// page comes back full.
		cat_list.setPullRefreshEnable(false);
		cat_list.setPullLoadEnable(false);
		cat_list.setXListViewListener(this);
		adapter = new CatAdapter(getActivity());
		cat_list.setAdapter(adapter);
		cat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first category.
				CategoryInfo info = adapter.getItem(position - 1);
				Intent intent = new Intent(getCurrentActivity(),
						MallProductListActivity.class);
				intent.putExtra("cat_id", info.getCat_id());
				startActivity(intent);
			}
		});
		initData();
	}

	private void initData() {
		if (cat_data_list != null && cat_data_list.size() > 0) {
			// A page shorter than page_size means there are no more pages, so load-more is
			// switched off; a full page keeps it on.
			if (cat_data_list.size() < page_size) {
				cat_list.setPullLoadEnable(false);
			} else {
				cat_list.setPullLoadEnable(true);
			}
			adapter.addData(cat_data_list);
			adapter.notifyDataSetChanged();
		} else {
			this.current_page = 0;
			getNextList();
		}
	}

	private void loadCatList(String fun, String jsonobject) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				cat_list.stopLoadMore();
				// Stepping back never goes below 0, so a failed first page leaves current_page at
				// 0.
				if (current_page > 0) current_page--;
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						// 请求列表成功
						JSONArrayPoxy array = json.getJSONArrayOrNull("data");
						if (array != null) {

							Gson gson = new Gson();
							cat_data_list = gson.fromJson(
									array.toString(),
									new TypeToken<List<CategoryInfo>>() {
									}.getType());
							cat_list.stopLoadMore();

							if (cat_data_list != null
									&& cat_data_list.size() >= page_size) {
								cat_list.setPullLoadEnable(true);
							} else {
								cat_list.setPullLoadEnable(false);
							}
							if (cat_data_list != null
									&& cat_data_list.size() > 0) {
								adapter.addData(cat_data_list);
								adapter.notifyDataSetChanged();
							}

						}
					} else {
						cat_list.stopLoadMore();
						if (current_page > 0) current_page--;
						// 失败给出提示
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// With no parsed response, paging is switched off, and stopLoadMore is not
					// called on this path.
					cat_list.setPullLoadEnable(false);
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(fun);
		httpSetting.setUrl("http://mall.healthapp.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(jsonobject);
		httpSetting.setHttp_type(2);
		httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(httpSetting);

	}
	
	
	private void getShoppingCarCount(){
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int progress, int max) {
				
			}
			
			@Override
			public void onError(HttpError error) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					if (success == 0) {
						
						int data = json.getIntOrNull("data");
						// A count of 0 or less is stored as -1, so initView will not fetch again
						// while the activity keeps that value.
						if(data>0){
							getCurrentActivity().setShoppingCarNum(data);
							shopping_car_num.setText(data+"");
							shopping_car_num.setVisibility(View.VISIBLE);
						}else{
							getCurrentActivity().setShoppingCarNum(-1);
						}
						
						
					}
				}
				
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/shoppingCar/getShoppingCarCountByUser/"+getCurrentActivity().getUser_id());
		httpSetting.setUrl("http://mall.healthapp.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request, and onError or a failed response undoes the
		// increment.
		this.current_page++;
		getNextList();
	}

	private void getNextList() {
		// For example, page 2 with page_size 10 sends start 20 and end 30, with cat_id as the
		// value.
		int start = current_page * page_size;
		int end = (current_page + 1) * page_size;
		QueryListInfo info = new QueryListInfo();
		info.setValue(cat_id);
		info.setStart(start);
		info.setEnd(end);
		Gson gson = new Gson();
		String jsonobject = gson.toJson(info);
		loadCatList("/product/getCategoryList", jsonobject);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The badge follows the activity's cached count each time the fragment resumes; 0 or -1
		// hides it.
		if(getCurrentActivity().getShoppingCarNum()>0){
			shopping_car_num.setText(getCurrentActivity().getShoppingCarNum()+"");
			shopping_car_num.setVisibility(View.VISIBLE);
		}else{
			shopping_car_num.setText("0");
			shopping_car_num.setVisibility(View.GONE);
		}
		
	}
}
