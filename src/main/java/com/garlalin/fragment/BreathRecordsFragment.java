/*
 * Shows a paged list of sleep breath records for one monitor, fetched from a remote endpoint ten
 * at a time with pull-to-refresh and pull-to-load-more. init reads monitor_id from the host
 * activity's intent and loads the first page. onRefresh resets cur_page to 1 and onLoadMore
 * increments it before calling loadData. loadData's callbacks replace the adapter rows for page 1,
 * append them for later pages, and roll cur_page back on failure. Page 1 results also write the
 * first record, or an empty string, to the local monitor database through updateLastRecord, and an
 * "update" flag returned by the add or detail screens triggers a refresh.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.AddSleepBreathActivity;
import com.garlalin.activity.SleepBreathListActivity;
import com.garlalin.activity.SleepBreathRecordActivity;
import com.garlalin.adapter.SleepBreathAdapter;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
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

public class BreathRecordsFragment extends BreathBaseFragment implements XListView.IXListViewListener{
	
	private View view;
	private LinearLayout add_breath;
	private TextView error_text;
	private XListView listview;
	private SleepBreathAdapter adapter;
	/**
	 * 1-based page counter: onLoadMore raises it before the request, and onError or a non-zero
	 * success lowers it again so the same page is asked for next time, e.g. page 2 fails and the
	 * counter returns to 1.
	 */
	private int cur_page=1;
	private int monitor_id;
	private int page_size=10;
	private int REQUEST_ADD=1;
	private int REQUEST_DELETE=2;
	
	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		view=inflater.inflate(R.layout.fragment_breath_records,container,false);
		setCurrentActivity((SleepBreathListActivity)getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// Falls back to 0 when the extra is absent; it is used only as the key for
		// updateLastRecord.
		monitor_id=getCurrentActivity().getIntent().getIntExtra("monitor_id", 0);
		initView();
		// Only loads automatically while still on page 1; once paging has moved on, re-running
		// init keeps the existing adapter rows.
		if(cur_page==1)
			loadData();
	}
	
	private void initView(){
		add_breath=(LinearLayout)view.findViewById(R.id.add_breath);
		add_breath.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getCurrentActivity(),AddSleepBreathActivity.class);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
		
		error_text=(TextView)view.findViewById(R.id.error_text);
		
		listview=(XListView)view.findViewById(R.id.listview_sleep);
		listview.setPullRefreshEnable(true);
		// Load-more stays off until onEnd receives a full page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		// Reuses an existing adapter so rows already loaded survive a second init.
		if(adapter==null)
			adapter=new SleepBreathAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//因为上面还有一个空白头，所以这里减1
				Intent intent=new Intent(getCurrentActivity(),SleepBreathRecordActivity.class);
				intent.putExtra("sleep_breath", adapter.getItem(position-1));
				// The result comes back to onActivityResult, which refreshes only when the extra
				// "update" is true.
				startActivityForResult(intent, REQUEST_DELETE);
			}
		});
	}
	private void setEmptyView(){
		error_text.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}
	private void setDisEmptyView(){
		error_text.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
	/**
	 * 加载网络数据
	 * 初次进入时需要加载网络数据
	 */
	private void loadData() {
		HttpTask httpTask=new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int progress) {
				
			}
			
			
			@Override
			public void onError(HttpError error) {
				listview.stopRefresh();
				listview.stopLoadMore();
				// Undoes the increment from onLoadMore; page 1 never drops below 1.
				if(cur_page>1)
					cur_page--;
				// Only error code 101 shows a toast; other errors just stop the spinners.
				if(error!=null && error.getErrorCode()==101)
				{
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onEnd(HttpResult result) {
				listview.stopRefresh();
				listview.stopLoadMore();
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				// The refresh-time label is set on every response, including ones whose success
				// flag is non-zero.
				listview.setRefreshTime(date);
				if(result!=null && result.getJsonObject()!=null)
				{
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					String message=json.getStringOrNull("message");
					// A success value of 0 is the good case; any other value rolls the page back
					// and shows the server message.
					if(success==0)
					{
						JSONArrayPoxy array=json.getJSONArrayOrNull("data");
						if(array!=null)
						{
							Gson gson=new Gson();
							List<SleepBreathRecord> new_datas=gson.fromJson(array.toString(),new TypeToken< List<SleepBreathRecord>>(){}.getType());
							//判断是否需要下拉加载
							if(new_datas.size()>=page_size)
								listview.setPullLoadEnable(true);
							else
								listview.setPullLoadEnable(false);
							if(new_datas!=null && new_datas.size()>0)
							{
								// Page 1 replaces the rows and stores its first element locally;
								// later pages only append.
								if(cur_page==1)
								{
									adapter.setData(new_datas);
									//更新本地监测数据库
									updateLastRecord(new_datas.get(0));
									setDisEmptyView();
								}
								else
									adapter.addData(new_datas);
							}
							else
							{
								//如果是下来刷新的时候
									if(cur_page==1)
									{
										adapter.setData(new_datas);
										///把本地监测数据清空
										updateLastRecord(null);
										setEmptyView();
									}
							}
						}
						else
						{
							if(cur_page==1)
							{
								setEmptyView();
							}
						}
					}
					else
					{
						if(cur_page>1)
							cur_page--;
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting setting=new HttpSetting();
		// The query is built from the counters, e.g. page 3 gives
		// "respirators/records?page=3&limit=10".
		setting.setFunctionId("respirators/records?page="+cur_page+"&limit="+page_size);
		setting.setUrl("https://api.health.example/api/v4/");
		setting.setHttp_type(1);
		setting.setType(ConstHttpProp.TYPE_JSON);
		// Page-1 requests, pull-to-refresh included, show the progress bar; load-more requests run
		// without it.
		if(cur_page==1)
			httpTask.setShow_progressbar(true);
		else
			httpTask.setShow_progressbar(false);
		httpTask.execute(setting);
		
	}
	@Override
	public void onRefresh() {
		// Restarting at page 1 makes onEnd replace the rows instead of appending.
		cur_page=1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		cur_page++;
		loadData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK)
		{
			// Adding and opening a record share one rule: refresh only when the returned intent
			// carries update=true.
			if(requestCode==REQUEST_DELETE || requestCode==REQUEST_ADD)
			{
				if(data!=null)
				{
					boolean update=data.getBooleanExtra("update", false);
					if(update)
					{
						onRefresh();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 更新本地监测数据
	 * @param record
	 */
	private void updateLastRecord(SleepBreathRecord record)
	{
		if(record!=null)
		{
			GsonBuilder gb=new GsonBuilder();
			// Keeps characters such as <, > and & literal in the stored JSON instead of escaping
			// them.
			gb.disableHtmlEscaping();
			Gson gson=gb.create();
			String record_str= gson.toJson(record);
			MonitorDBHelper.updateMeasureValue(getCurrentActivity().getPatient_id(),monitor_id,record_str,getCurrentActivity());
		}
		else
		{
			// An empty string is stored when page 1 came back with no records.
			MonitorDBHelper.updateMeasureValue(getCurrentActivity().getPatient_id(),monitor_id,"",getCurrentActivity());
		}
	}
	
}
