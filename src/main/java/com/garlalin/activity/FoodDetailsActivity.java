/*
 * Shows the detail page for one food item. The item is fetched from the server by the id passed in
 * the launching intent. The response is bound into the title, image, glycemic values and nutrient
 * rows, and the user can toggle a favourite flag on the server. Sharing hides the favourite button
 * and reveals the header and footer, then, in a queued handler message, screenshots the scroll
 * view to a file, restores the layout and opens ShareActivity. A loaded page returns its list
 * index, type name and final favourite state to the caller on back.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.IngredientInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.tool.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailsActivity extends BaseActivity{
	
	/**
	 * Server id of the food; defaults to 0 when the launching intent carries no "food_id" extra.
	 */
	private int food_id;

	private LinearLayout protein_ly,fat_ly,carbohydrate_ly,insoluble_fibre_ly,cholesterol_ly,moisture_ly;

	private TextView collection_food, gi,gl_100G,grams1,food_title,calories,kilocalorie,
	protein,fat,carbohydrate,insoluble_fibre,cholesterol,moisture;
	
	private ImageView img;
	/**
	 * Path of the saved share screenshot; once set, later shares reuse this file instead of
	 * capturing again.
	 */
	private String image_local_url;
	private ScrollView scrollview;
	private LinearLayout food_detail_head_ly,food_detail_tail_ly, nutrient_element;
	/**
	 * 界面截图
	 */
	private Bitmap screenBitmap;
	private static final int MSG_ACTIVATE_SHARE = 111;
	/**
	 * 分享窗口弹出后，返回之前不能再次弹出
	 */
	private boolean can_share_to;//可以分享
	/**
	 * Text shown in place of a glycemic value that is zero or negative.
	 */
	private String zero = "---";
	/**
	 * true为网络请求成功、false为网络请求失败
	 */
	private boolean succeed = false;
	
	/**
	 * 记录是哪个食物被点击
	 */
	private int index;
	/**
	 * Passed through unchanged from the launching intent and handed back in the result intent.
	 */
	private String type_name;
	/**
	 * Favourite state as last confirmed by the server, either from the detail load or from a
	 * successful toggle.
	 */
	private boolean isCollection;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.food_details_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("食物详情");
		// Back-button path; it builds the same result as onKeyDown so both exits report
		// identically.
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			public void onClick(View v) {
				// The result is only set after a successful load; otherwise the caller receives no
				// index or favourite data.
				if(succeed){
					Intent intent = new Intent();
					intent.putExtra("index", index);
					intent.putExtra("type_name", type_name);
					intent.putExtra("is_collection", isCollection);
					setResult(RESULT_OK,intent);
				}
				finish();
			}
		});
		
		initExtra();
		// Must run after initExtra, because initView starts the detail request that reads food_id.
		initView();
		setImageTitleBtnRight(R.drawable.share, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activateShare();
			}
		});
	}
	private void initExtra(){
		food_id = getIntent().getIntExtra("food_id", 0);
		// -1 marks an unknown list position when the caller passes no index.
		index = getIntent().getIntExtra("index", -1);
		type_name = getIntent().getStringExtra("type_name");
	}
	private void initView() {
		collection_food = (TextView) findViewById(R.id.collection_food);
		protein_ly = (LinearLayout) findViewById(R.id.protein_ly);
		fat_ly = (LinearLayout) findViewById(R.id.fat_ly);
		carbohydrate_ly = (LinearLayout) findViewById(R.id.carbohydrate_ly);
		insoluble_fibre_ly = (LinearLayout) findViewById(R.id.insoluble_fibre_ly);
		cholesterol_ly = (LinearLayout) findViewById(R.id.cholesterol_ly);
		moisture_ly = (LinearLayout) findViewById(R.id.water_ly);
		gi = (TextView) findViewById(R.id.gi);
		gl_100G = (TextView) findViewById(R.id.gl_100G);
		grams1 = (TextView) findViewById(R.id.grams1);
		food_title = (TextView) findViewById(R.id.food_title);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		food_detail_head_ly = (LinearLayout) findViewById(R.id.food_detail_head_ly);
		food_detail_tail_ly = (LinearLayout) findViewById(R.id.food_detail_tail_ly);
		
		img = (ImageView) findViewById(R.id.img);
		nutrient_element = (LinearLayout) findViewById(R.id.nutrient_element);
		calories = (TextView) findViewById(R.id.calories);
		kilocalorie = (TextView) findViewById(R.id.kilocalorie);
		protein = (TextView) findViewById(R.id.protein);
		fat = (TextView) findViewById(R.id.fat);
		carbohydrate = (TextView) findViewById(R.id.carbohydrate);
		insoluble_fibre = (TextView) findViewById(R.id.insoluble_fibre);
		cholesterol = (TextView) findViewById(R.id.cholesterol);
		moisture = (TextView) findViewById(R.id.moisture);
		
		loadFoodDetails();
		// Sharing is enabled only once the views exist, since activateShare and the handler touch
		// several of them.
		can_share_to = true;
	}
	
	private void activateShare(){
		if(can_share_to){
			Message msg = new Message();
			msg.what = MSG_ACTIVATE_SHARE;
			// Cleared before the message is sent so repeated taps cannot stack several
			// ShareActivity launches; onActivityResult sets it again.
			can_share_to = false;
			//截图前显示头尾，隐藏收藏按钮
			food_detail_head_ly.setVisibility(View.VISIBLE);
			food_detail_tail_ly.setVisibility(View.VISIBLE);
			collection_food.setVisibility(View.GONE);
			// The screenshot is taken in a later message, not inline, so it runs after this click
			// callback has returned.
			handler.sendMessage(msg);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_ACTIVATE_SHARE:
				if(!isFinishing()){
					// A screenshot is captured and saved only on the first share (or if saving
					// left no path); later shares reuse the same image even if the page has
					// changed.
					if(screenBitmap==null || StringUtils.isEmpty(image_local_url)){
						screenBitmap = ScreenshotUtil.getViewBitmap(scrollview);
						image_local_url = FileService.saveBitmap(screenBitmap, "/diet/share", System.currentTimeMillis()+".jpeg");
					}
			    	// Restores the normal layout after the capture, undoing what activateShare
			    	// changed.
			    	food_detail_head_ly.setVisibility(View.GONE);
			    	food_detail_tail_ly.setVisibility(View.GONE);
			    	collection_food.setVisibility(View.VISIBLE);
					ShareMessage share_msg = new ShareMessage();
					share_msg.setImg_local_url(image_local_url);
					share_msg.setType(1);
					share_msg.setTitle("食材详情");
					share_msg.setDesc("食材详情");
					share_msg.setModel("diet_ingredients_share");
					
					Intent intent = new Intent(getCurrentActivity(), ShareActivity.class);
					intent.putExtra("SHARE_MSG", share_msg);
					// The request code is matched in onActivityResult to re-enable sharing when
					// this screen comes back.
					startActivityForResult(intent, ShareActivity.SHARE_REQUEST);
				}
				break;
			}
		}
	};
	
	/**
	 * 加载食物详情
	 */
	private void loadFoodDetails(){
		HttpTask httpTask= new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int progress_pos, int progress_all) {
				
			}
			
			@Override
			public void onError(HttpError error) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if(result!=null && result.getJsonObject()!=null){
					JSONObjectProxy json = result.getJsonObject();
					// A success value of 0 means the request succeeded; any other value is treated
					// as a failure whose message is shown.
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if(success==0){
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						// A success response without a data object leaves the page untouched and
						// succeed false, so back returns no result.
						if(data
								!=null){
							Gson gson = new Gson();
							IngredientInfo info = gson.fromJson(data.toString(), new TypeToken<IngredientInfo>(){}.getType());
							setView(info);
							// Set after setView so the back result only reports a page that was
							// actually bound.
							succeed = true;
						}
					}else{
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						// On a failed response the nutrient section is hidden rather than left
						// with layout defaults.
						nutrient_element.setVisibility(View.GONE);
					}
				}
			}
		};
		HttpSetting httpsetting = new HttpSetting();
		// The id and user id are sent as query parameters built into the function path.
		httpsetting.setFunctionId("ingredients/getIngredientDetailInfo"+"?id="+food_id+"&user_id="+getUser_id());
		httpsetting.setUrl("https://dev.app.example/");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpsetting);
	}
	
	/**
	 * 收藏或非收藏食材
	 * @param ingredients_id
	 * @param selectCollect
	 */
	private void collectOrNotFood(int ingredients_id, final boolean selectCollect){
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", getUser_id());
			obj.put("ingredients_id", ingredients_id);
			// The item id, type 0 and the current user id form the JSON body for both the add and
			// the delete endpoint.
			obj.put("ingredients_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask= new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int progress_pos, int progress_all) {
				
			}
			
			@Override
			public void onError(HttpError error) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if(result!=null && result.getJsonObject()!=null){
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if(success==0){
						// The local state changes only after the server confirms, so the button
						// never shows an unsaved toggle.
						isCollection = selectCollect;
						setCollectionView(isCollection);
					}else{
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// Runs without a progress bar, unlike the detail load.
		httpTask.setShow_progressbar(false);
		HttpSetting httpsetting = new HttpSetting();
		// True adds the food to the favourites and false removes it; the caller passes the
		// opposite of the current state.
		if(selectCollect){
			httpsetting.setFunctionId("dietrecord/addCollectionIngredient");
		}else{
			httpsetting.setFunctionId("dietrecord/deleteCollectionIngredient");
		}
		
		httpsetting.setUrl("https://dev.app.example/");
		httpsetting.setType(ConstHttpProp.TYPE_JSON);
		httpsetting.setHttp_type(2);
		httpsetting.setJsonParams(obj.toString());
		httpTask.executes(httpsetting);
	}
	
	/**
	 * 根据isCollected设置收藏按钮的选中状态
	 * @param isCollected
	 */
	private void setCollectionView(boolean isCollected){
		collection_food.setSelected(isCollected);
	}
	
	/**
	 * 绑定数据
	 * @param info
	 */
	private void setView(final IngredientInfo info){
		if(info!=null){
			nutrient_element.setVisibility(View.VISIBLE);
			Glide.with(getCurrentActivity()).load(info.getImg()).placeholder(R.drawable.default_diet).into(img);

			setTitleText(info.getName());
			food_title.setText(info.getName());
			// Binds the values as returned by the server without formatting them.
			grams1.setText(info.getGrams());
			calories.setText("热量："+info.getKilocalorie_grams());
			
			// Zero or negative values count as missing, so gi = 0 shows "血糖指数：---" while gi = 55
			// shows "血糖指数：55".
			if(info.getGi() > 0){
				gi.setText("血糖指数："+String.valueOf(info.getGi()));
			}else{
				gi.setText("血糖指数："+zero);
			}
			
			if(info.getGl_100G() > 0){
				gl_100G.setText("血糖负荷："+String.valueOf(info.getGl_100G()));
			}else{
				gl_100G.setText("血糖负荷："+zero);
			}
			
			kilocalorie.setText(info.getKilocalorie());
			// Each nutrient row is hidden when its value is empty and shown otherwise, so a reload
			// can hide or restore a row.
			if(StringUtils.isEmpty(info.getProtein())){
				protein_ly.setVisibility(View.GONE);
			}else{
				protein.setText(info.getProtein());
				protein_ly.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(info.getFat())){
				fat_ly.setVisibility(View.GONE);
			}else{
				fat.setText(info.getFat());
				fat_ly.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(info.getCarbohydrate())){
				carbohydrate_ly.setVisibility(View.GONE);
			}else{
				carbohydrate.setText(info.getCarbohydrate());
				carbohydrate_ly.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(info.getInsoluble_fibre())){
				insoluble_fibre_ly.setVisibility(View.GONE);
			}else{
				insoluble_fibre.setText(info.getInsoluble_fibre());
				insoluble_fibre_ly.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(info.getCholesterol())){
				cholesterol_ly.setVisibility(View.GONE);
			}else{
				cholesterol.setText(info.getCholesterol());
				cholesterol_ly.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(info.getMoisture())){
				moisture_ly.setVisibility(View.GONE);
			}else{
				moisture.setText(info.getMoisture());
				moisture_ly.setVisibility(View.VISIBLE);
			}
			
			isCollection = info.is_collect();
			setCollectionView(isCollection);
			
			collection_food.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isCollection is read when the button is clicked, not when the listener is
					// made, so each tap requests the reverse of the last confirmed state.
					collectOrNotFood(info.getId(), !isCollection);
				}
			});
		}else{
			// A null parse result hides the nutrient section, the same as a failed response.
			nutrient_element.setVisibility(View.GONE);
		}
		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Ignores auto-repeat events so holding the key does not finish the activity more than
	    // once.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if(succeed){
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("type_name", type_name);
				intent.putExtra("is_collection", isCollection);
				setResult(RESULT_OK,intent);
			}
	        finish();
	        // Consumes the key so the default back handling does not run after finish.
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ShareActivity.SHARE_REQUEST://从ShareActivity中返回，可以再分享了
			// Any return from the share screen re-enables sharing, whatever its result code.
			can_share_to = true;
			break;
		}
	}
	
}
