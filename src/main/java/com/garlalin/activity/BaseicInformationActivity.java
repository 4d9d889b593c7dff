/*
 * Shows the user's basic profile as an editable list and writes it back to the server. initView
 * binds a ContentAdapter to the list and calls loadData, which fetches items from /profiles/base
 * into the adapter. Edit screens return values through onActivityResult into the same adapter. The
 * save button runs saveData, which checks required items, sends every item's value to the same
 * function id and closes the screen on success. The adapter holds the state that all these steps
 * share.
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

public class BaseicInformationActivity extends BaseActivity {
	
	private ListView content_list;
	private ContentAdapter adapter;
	private Button save;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.health_content_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		setTitleText(R.string.basic_information);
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
		// The adapter is created before loadData runs so that the response callback and the save
		// button have a target.
		adapter = new ContentAdapter(this);
		content_list.setAdapter(adapter);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});

		// Loading starts as soon as the views exist, once per init call.
		loadData();
	}

	private void loadData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A response without JSON, a non-zero success or a missing data object leaves the
				// list unchanged. onError is empty, so network failures are silent too.
				if (null != httpResult && null != httpResult.getJsonObject()) {

					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jsonObjectProxy.getJSONObjectOrNull("data");

						if (data != null) {
							// Items from the data.items array are appended to what the adapter
							// already holds.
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
		httpSetting.setFunctionId("/profiles/base");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	
	private void saveData(){
		// Validation walks the items in order and stops at the first failure with a toast of the
		// item title plus "不能为空". In that case nothing is sent.
		List<ContentInfo> date = adapter.getData();
		if(date != null && date.size() > 0){
			for(ContentInfo info : date){
				if(info.isPresence()){//是否为必填
					if(info.getValue() == null){//值为null表示：未填写该数据
						Toast.makeText(BaseicInformationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// For "label" items, blank text is checked only when the validation is
						// "string", so a label with any other validation passes with any non-null
						// value. Every other type is read as a String and must not be blank after
						// trimming. Example: a required label with validation "string" and value "
						// " trims to "" and stops the save.
						if(info.getType().equals("label")){
							if(info.getValidate().equals("string")){
								if(((String)info.getValue()).trim().equals("")){
									Toast.makeText(BaseicInformationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}else{
							if(((String)info.getValue()).trim().equals("")){
								Toast.makeText(BaseicInformationActivity.this, info.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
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
				// Each item's name becomes a key holding its value. org.json's put with a null
				// value removes the name, so unfilled optional items are left out of the body.
				subjsonobject.put(info.getName(), info.getValue());
			}
	    	
	    	// The body has the form {"profile_base": {name: value, ...}}. A JSONException is only
	    	// printed, and the request still goes out with whatever was built.
	    	mainjsonobject.put("profile_base", subjsonobject);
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
					String message = jsonObjectProxy.getStringOrNull("message");
					// Success 0 closes the screen; any other code shows the server's message and
					// keeps the edits on screen.
					if(success == 0){
						BaseicInformationActivity.this.finish();
					}
					else{
						Toast.makeText(BaseicInformationActivity.this, message,
								Toast.LENGTH_SHORT).show();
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
		httpSetting.setFunctionId("/profiles/base");
		httpSetting.setUrl("http://server.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		// Uses the same function id as the load, told apart by the JSON body and the http type 3
		// setting.
		httpSetting.setJsonParams(mainjsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Each request code picks how the value extra is read
		// before it is handed to the adapter with the item name.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				// Missing int or double extras fall back to 0, while missing string extras arrive
				// as null.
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
		// super is called after the adapter update for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
