/*
 * Shows the user's complication profile as an editable list and saves it back. initView binds a
 * ContentAdapter and calls loadData, which fills it from /profiles/complication. Edit screens
 * return values through onActivityResult into the adapter. The save button runs saveData, which
 * checks required items, posts every value to the same function id and closes the screen when the
 * server reports success. The adapter holds the state these steps share.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplicationActivity extends BaseActivity {
	
	private ListView content_list;
	private ContentAdapter adapter;
	private Button save;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.health_content_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		setTitleText(R.string.complication);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		content_list = (ListView) findViewById(R.id.content_list);
		// The adapter must exist before loadData runs so that the response has somewhere to go.
		adapter = new ContentAdapter(this);
		content_list.setAdapter(adapter);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});

		// Loading starts once the views are bound, once per init call.
		loadData();
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A response without JSON, a non-zero success or no data object leaves the list as
				// it was. onError does nothing, so failures are silent.
				if (null != httpResult && null != httpResult.getJsonObject()) {

					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jsonObjectProxy.getJSONObjectOrNull("data");

						if (data != null) {
							// Items from data.items are appended to the adapter.
							List<ContentInfo> items = ContentInfo.tolist(data.getJSONArrayOrNull("items"));
							adapter.addData(items);
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onProgress(int progress, int flag) {
			}
		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/profiles/complication");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	
	private void saveData(){
		// The first required item that fails stops the save with a toast of its title plus "不能为空".
		// Later items are not checked and nothing is sent.
		List<ContentInfo> date = adapter.getData();
		if(date != null && date.size() > 0){
			for(ContentInfo info : date){
				if(info.isPresence()){//是否为必填
					if(info.getValue() == null){//值为null表示：未填写该数据
						Toast.makeText(ComplicationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// Label items are checked for blank text only when their validation is
						// "string". Other types are read as a String and must not be blank after
						// trimming. Example: a required text item holding " " trims to "" and
						// blocks the save.
						if(info.getType().equals("label")){
							if(info.getValidate().equals("string")){
								if(((String)info.getValue()).trim().equals("")){
									Toast.makeText(ComplicationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}else{
							if(((String)info.getValue()).trim().equals("")){
								Toast.makeText(ComplicationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						} 
					}
				}
			}
		}
		
		JSONObject mainjsonobject = new JSONObject();
	    JSONObject subjsonobject = new JSONObject();
	    
	    try {
			for(ContentInfo info : date){
				// Items with a null value leave no key, since org.json's put with null removes the
				// name.
				subjsonobject.put(info.getName(), info.getValue());
			}
	    	
	    	// The body has the form {"profile_complication": {name: value, ...}}. A JSONException
	    	// is only printed, and the request is still sent.
	    	mainjsonobject.put("profile_complication", subjsonobject);
		} catch (JSONException e){
			e.printStackTrace();
		}
	    
		HttpTask httpTask = new HttpTask(this) {	

			@Override
			public void onStart() {
				
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if(null != httpResult &&  null != httpResult.getJsonObject()){
					
					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					// Only success 0 closes the screen; other codes give no message and keep the
					// edits.
					if(success == 0){
						ComplicationActivity.this.finish();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				
			}

			@Override
			public void onProgress(int progress, int flag) {
				
			}
		};
		
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/profiles/complication");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		// Save reuses the load's function id and differs from it by the JSON body and http type 3.
		httpSetting.setJsonParams(mainjsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. The request code decides whether the value is read as int,
		// double or String, with 0 as the default for numbers and null for missing strings.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				int value = data.getIntExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_STRING) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_DATE) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}
		}
		// super runs after the adapter has received the new value.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
