/*
 * Lists articles for one tag, given by the name Intent extra, in a pull-to-refresh scroll view,
 * and opens the tapped article's url in WebViewActivity. Each load, initial or pulled, requests
 * the tag's data array from a fixed endpoint and replaces the adapter contents with the parsed
 * list, with no paging. Both the error and end callbacks call onRefreshComplete, so the pull
 * indicator is released whether the request succeeds or fails.
 */
package com.garlalin.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.adapter.EssenceWritingAdapter;
import com.garlalin.bean.EssenceDetailsInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class EssenceArticalActivity extends BaseActivity{
	
	private PullToRefreshScrollView ptr_sc;//下拉刷新
	
	private MyListView listDetail;
	private List<EssenceDetailsInfo> data;
	private String name;
	private EssenceWritingAdapter writingAdapter;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_essence_artical);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The extra serves as both the title and the tag query value. When it is absent, the title
		// falls back to a fixed string, while string concatenation puts the text null into the tag
		// query.
		name=getIntent().getStringExtra("name");
		if(name!=null){
			setTitleText(name);
		}else{
			setTitle("糖尿病");
		}
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		data=new ArrayList<EssenceDetailsInfo>();
		listDetail=(MyListView) findViewById(R.id.list_detail);
		loadKnowledgeCircleData();
		writingAdapter=new EssenceWritingAdapter(getCurrentActivity());
		listDetail.setAdapter(writingAdapter);
		listDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The item is taken from the adapter by list position, and its url is passed to
				// WebViewActivity under the url extra.
				EssenceDetailsInfo info=writingAdapter.getItem(position);
				String url=info.getUrl();
				Intent intent=new Intent(getApplicationContext(),WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		ptr_sc=(PullToRefreshScrollView) findViewById(R.id.ptr_sc);
		// Only pulling down from the top starts a refresh.
		ptr_sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				refresh();
			}
			
			@Override
			public void onEnd() {
				ptr_sc.onRefreshComplete();
			}
		});
	}
	private void refresh(){
		loadKnowledgeCircleData();
	}



	private void loadKnowledgeCircleData(){
		HttpTask httpTask=new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int curSize, int allSize) {
			
			}
			
			@Override
			public void onError(HttpError exception) {
				if(exception != null){
					if(exception.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
				ptr_sc.onRefreshComplete();
			}
			
			@Override
			public void onEnd(HttpResult result) {
				
				if(result!=null&&result.getJsonObject()!=null){
					JSONObjectProxy jsonObject=result.getJsonObject();
					int success=jsonObject.getIntOrNull("success");
					String message=jsonObject.getStringOrNull("message");
					if(success==0){
						Object array=jsonObject.getJSONArrayOrNull("data");//判断data中是否有数据
						String typesString=array!=null?array.toString():null;
						if(typesString!=null){
							Gson gson=new Gson();
							List<EssenceDetailsInfo> list=gson.fromJson(typesString, new TypeToken<List<EssenceDetailsInfo>>(){}.getType());//完成对json的解析
							// setData replaces the whole list on every load, so a refresh shows
							// only the latest response.
							writingAdapter.setData(list);
						}
					}else{
						// A non-zero success value shows the server's message and keeps the
						// current list.
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				
				}
				ptr_sc.onRefreshComplete();
			}
		};
		HttpSetting setting=new HttpSetting();
		setting.setUrl("https://api.health-app.example/api/v4/");
        setting.setFunctionId("tweets/scream"+"?tag="+name);
		setting.setType(ConstHttpProp.TYPE_JSON);
		// The progress bar is off for every load from this screen, so the pull indicator is the
		// loading feedback during refreshes.
		httpTask.setShow_progressbar(false);
		httpTask.execute(setting);
	}
}
