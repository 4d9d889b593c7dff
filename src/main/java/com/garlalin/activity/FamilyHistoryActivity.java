/*
 * Fetches a server-defined list of family-history fields, shows it through a ContentAdapter, and
 * saves the user's entries back to the same "/profiles/family" function. The adapter is the shared
 * state. loadData's callback appends rows to it, onActivityResult writes values from editor
 * screens into it by field name, and saveData validates it and sends it, closing the screen when
 * the reply's "success" is 0.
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

public class FamilyHistoryActivity extends BaseActivity{

	private ListView content_list;
	private ContentAdapter adapter;
	private Button save;
	
	@Override
	protected void setCurrentContentView() {
		// initView looks up content_list and save in this layout, so the layout must be in place
		// before those lookups.
		setContentView(R.layout.health_content_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.family_history);
		setTitleLeftBtn(R.string.back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initView();
	}
	
	private void initView(){
		content_list = (ListView) findViewById(R.id.content_list);
		// Created before loadData runs, so the response callback has an adapter to append to.
		adapter = new ContentAdapter(this);
		content_list.setAdapter(adapter);
		
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		loadData();
	}
	
	private void loadData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A missing response or body ends here and leaves the list as it was.
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy map = httpResult.getJsonObject();
				int error_code = map.getIntOrNull("success");
				if (error_code == 0) {
					// Reached only when "success" is 0. The "items" array under data becomes
					// ContentInfo rows, which addData appends.
					JSONObjectProxy data = map.getJSONObjectOrNull("data");
					if (data != null) {
						List<ContentInfo> list = ContentInfo.tolist(data.getJSONArrayOrNull("items"));
						adapter.addData(list);
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int curSize, int totalSize) {
			}

		};

		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/profiles/family");
		httpSetting.setUrl("https://work.health.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	
	/**
	 * Checks fields in list order and stops at the first failure with a "<title>不能为空" toast,
	 * sending nothing. Only fields with isPresence true are checked, and a null value fails. A
	 * "label" field is tested for blank text only when its validate is "string". Any other type
	 * fails when its trimmed value is empty. Example: a required label with validate "int" and
	 * value 3 passes, but a required text field holding "  " stops the save.
	 */
	private void saveData() {
		List<ContentInfo> con = adapter.getData();
		//先校验不能为空项
		if(con!=null && con.size()>0){
			for(ContentInfo i:con){
				if(i.isPresence()){
					if(i.getValue()==null){
						//toast title不能为空
						Toast.makeText(this, i.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
						return;
					}else{
						if(i.getType().equals("label")){
							if(i.getValidate().equals("string")){
								if(((String)i.getValue()).trim().equals("")){
									//提示toast title不能为空
									Toast.makeText(this, i.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}else{
							if(((String)i.getValue()).trim().equals("")){
								//提示toast title不能为空
								Toast.makeText(this, i.getTitle()+"不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
			}
		}
		// Builds {"profile_family": {name: value, ...}} from every field, required or not. A later
		// field with the same name overwrites an earlier one, and a null value leaves its key out.
		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();
		try {
			for(ContentInfo i:con){
				subjsonobject.put(i.getName(), i.getValue());
			}
			mainjsonobject.put("profile_family", subjsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy map = httpResult.getJsonObject();
				int error_code = map.getIntOrNull("success");
				if (error_code == 0) {
					finish();
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int curSize, int totalSize) {
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/profiles/family");
		httpSetting.setUrl("https://work.health.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(mainjsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied. The request code, one of ContentAdapter's REQUEST_
		// constants, tells which extra type holds the value, and "name" picks the field to update.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == ContentAdapter.REQUEST_INTEGER){
				String name = data.getStringExtra("name");
				// A missing extra yields 0 here, as it does for the double branch below.
				int value = data.getIntExtra("value", 0);
				adapter.updateValue(name, value);
			}else if(requestCode == ContentAdapter.REQUEST_FLOAT){
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				adapter.updateValue(name, value);
			}else if(requestCode == ContentAdapter.REQUEST_STRING){
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}else if(requestCode == ContentAdapter.REQUEST_DATE){
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				adapter.updateValue(name, value);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
