/*
 * Shows a paged list of notifications, fetched as JSON from a fixed endpoint, in a
 * DynamicMessageAdapter. The page field is shared by onRefresh, onLoadMore and the request
 * callbacks. Refresh resets it to 1, load-more increments it before loading, and an error or a
 * rejected response rolls it back. A data array holding a full pageSize page turns pull-to-load
 * on, while shorter or empty pages turn it off.
 */
package com.garlalin.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DynamicMessageAdapter;
import com.garlalin.bean.DynamicMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class DynamicMessageActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listview_message;
	private DynamicMessageAdapter adapter;
	/**
	 * Page number counted from 1 and placed in the request query; it is changed before a request
	 * is built and undone if that request fails.
	 */
	private int page=1;
	/**
	 * A page with at least this many items is taken to mean more pages may follow.
	 */
	private int pageSize=10;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_my_dynamic);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("消息列表");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DynamicMessageActivity.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		listview_message=(XListView) findViewById(R.id.listview_dynamic);
		 // Pull-to-load starts disabled and is enabled only after a full page arrives.
		 listview_message.setPullLoadEnable(false);
		 listview_message.setPullRefreshEnable(false);
		 listview_message.setXListViewListener(this);
		 adapter=new DynamicMessageAdapter(getCurrentActivity());
		 listview_message.setAdapter(adapter);
		// Only this first load passes true to show the progress bar.
		loadData(true);
	}

	@Override
	public void onRefresh() {
		page=1;
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadData(false);
	}
	private void loadData(boolean show_progressbar){
		HttpTask httpTask=new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int curSize, int allSize) {
			
			}
			
			@Override
			public void onError(HttpError exception) {
				listview_message.stopLoadMore();
				listview_message.stopRefresh();
				// Undoes the increment from onLoadMore so the next attempt asks for the same page.
				// For example, a failed page 3 leaves page at 2; page 1 is never decremented.
				if(page>1){
					page--;
				}
				if(exception != null){
					if(exception.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onEnd(HttpResult HttpResult) {
				listview_message.stopLoadMore();
				listview_message.stopRefresh();
				if(HttpResult!=null&&HttpResult.getJsonObject()!=null){
					JSONObjectProxy jsonObject=HttpResult.getJsonObject();
					int success=jsonObject.getIntOrNull("success");
					String message=jsonObject.getStringOrNull("message");
					// A success value of 0 marks an accepted response; any other value rolls back
					// the page and shows the server's message.
					if(success==0){
						Object array=jsonObject.getJSONArrayOrNull("data");//判断data中是否有数据
						String typesString=array!=null?array.toString():null;
						if(typesString!=null){
							Gson gson=new Gson();
							List<DynamicMessage> list=gson.fromJson(typesString, new TypeToken<List<DynamicMessage>>(){}.getType());//完成对json的解析
							if(list!=null&&list.size()>0){
								// Page 1 replaces the adapter contents, and later pages append to
								// them.
								if(page==1){
									adapter.setData(list);
								}else{
									adapter.addData(list);
								}
								// With pageSize 10, a page of 10 items keeps load-more enabled and
								// a page of 7 disables it.
								if(list.size()>=pageSize){
									listview_message.setPullLoadEnable(true);
								}else{
								 listview_message.setPullLoadEnable(false);
										}
							}else{
								listview_message.setPullLoadEnable(false);
							}
						}else{
							listview_message.setPullLoadEnable(false);
							Toast.makeText(getCurrentActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
								
					}else{
						if(page>1){
							page--;
						}
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				
				}
			}
		};
		httpTask.setShow_progressbar(show_progressbar);
		HttpSetting setting=new HttpSetting();
		 // The page is read when the request is built, which is why onRefresh and onLoadMore set
		 // it before calling loadData.
		 setting.setFunctionId("tweets/notifications"+"?page="+page);
         setting.setUrl("https://api.health-app.example/api/v4/");
         setting.setType(ConstHttpProp.TYPE_JSON);
         setting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
         httpTask.executes(setting);
	}
}
